/*
 * Checks fen-to-yuan conversion, with null taken as zero, and the deep or light series test on hex
 * colour strings.
 */
package com.pririvel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoneyColorUtilTest
{
    @Test
    public void fenIsShownAsYuanAndNullAsZero()
    {
        assertEquals("19.99", MoneyUtil.convertFenToYuan(1999).toPlainString());
        // 5 fen is 0.05 yuan, and toPlainString keeps both decimals without exponent notation.
        assertEquals("0.05", MoneyUtil.convertFenToYuan(5).toPlainString());
        assertEquals(0, MoneyUtil.convertFenToYuan(null).intValue());
    }

    @Test
    public void colourSeriesFollowsTheFirstHexDigit()
    {
        assertTrue(ColorUtil.isDeepSeries("#3a3a3a"));
        assertFalse(ColorUtil.isLightSeries("#3a3a3a"));
        assertTrue(ColorUtil.isLightSeries("#ffeeee"));
        // Without the leading # the same kind of string is not taken as deep.
        assertFalse(ColorUtil.isDeepSeries("ffeeee"));
    }
}
