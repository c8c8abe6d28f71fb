/*
 * Pins StringUtil's validation and display rules with boundary cases: mobile numbers, e-mail
 * addresses, account masking, whitespace and repeated-character checks, and list joining.
 */
package com.pririvel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest
{
    @Test
    public void mobileNoMustBeElevenDigitsStartingWith13To19()
    {
        assertTrue(StringUtil.isMobileNo("13812345678"));
        assertTrue(StringUtil.isMobileNo("19912345678"));
        // A second digit of 2 is outside 3 to 9; the next lines test ten digits, twelve digits and
        // a letter.
        assertFalse(StringUtil.isMobileNo("12812345678"));
        assertFalse(StringUtil.isMobileNo("1381234567"));
        assertFalse(StringUtil.isMobileNo("138123456789"));
        assertFalse(StringUtil.isMobileNo("1381234567a"));
    }

    @Test
    public void emailNeedsLocalPartAndDottedDomain()
    {
        assertTrue(StringUtil.isEmail("zhang.san+1@mail.example.com"));
        // The domain needs a dot; a missing local part, a space or a missing @ also fail.
        assertFalse(StringUtil.isEmail("zhangsan@example"));
        assertFalse(StringUtil.isEmail("@example.com"));
        assertFalse(StringUtil.isEmail("zhang san@example.com"));
        assertFalse(StringUtil.isEmail("zhangsan.example.com"));
    }

    @Test
    public void accountIsShownMasked()
    {
        // A mobile number keeps its first three and last four digits; an e-mail keeps only its
        // first character and the domain. Both put four stars between.
        assertEquals("138****5678", StringUtil.hideMobileNo("13812345678"));
        assertEquals("z****@163.com", StringUtil.hideEmail("zhangsan@163.com"));
    }

    @Test
    public void passwordAndNicknameRules()
    {
        assertTrue(StringUtil.containsWhitespace("abc def"));
        assertFalse(StringUtil.containsWhitespace("abcdef"));
        assertTrue(StringUtil.isSameChars("111111"));
        assertFalse(StringUtil.isSameChars("111112"));
        // 全角空格也算空白
        assertTrue(StringUtil.isWhitespace(" \u3000 "));
        assertFalse(StringUtil.isWhitespace(" a "));
        assertTrue(StringUtil.isBlank(null));
        // Items are joined with the Chinese enumeration comma, with none after the last item.
        assertEquals("A、B", StringUtil.convertListToString(Arrays.asList("A", "B")));
    }
}
