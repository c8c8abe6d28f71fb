/*
 * Pins the code look-ups of four enums: a known code maps to its constant or description, and an
 * unmatched code such as "ZZ" or "00" gives null rather than an exception.
 */
package com.pririvel.app.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The code look-ups that the handlers and screens branch on. */
public class EnumLookupTest
{
    @Test
    public void codesMapToTheirEnumsAndUnknownCodesToNull()
    {
        assertEquals(ResponseCode.SIGN_KEY_NOTEXIST, ResponseCode.getEnumByCode("RSA01"));
        assertEquals(ResponseCode.USER_TOKEN_ERROR, ResponseCode.getEnumByCode("08"));
        assertNull(ResponseCode.getEnumByCode("ZZ"));
        assertEquals("已解散", EventStatus.getDescByCode("96"));
        assertNull(EventStatus.getDescByCode("00"));
        assertEquals(DeepLinkHost.活动详情, DeepLinkHost.getEnumByCode("eventDetail"));
        // ChatMessageContentType is looked up by an int code, unlike the String codes above.
        assertEquals(ChatMessageContentType.录音, ChatMessageContentType.getEnumByCode(3));
    }
}
