// Stand-in for httpclientandroidlib's HttpEntity (ch.boye.httpclientandroidlib.HttpEntity), backed by httpmime 4.5.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Only these two; the library's HttpEntity also has getContent, getContentLength and more.
 */
public interface HttpEntity
{
    Header getContentType();

    void writeTo(OutputStream out) throws IOException;
}
