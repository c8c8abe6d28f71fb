/*
 * Three hooks for a request's lifecycle: begin, end, and resp, which receives the resulting
 * ServerResponse.
 */
package com.pririvel.app.server;

import com.pririvel.app.server.bean.ServerResponse;

public interface CommonCallback
{
	void begin();
	void end();
	void resp(ServerResponse resp);
}
