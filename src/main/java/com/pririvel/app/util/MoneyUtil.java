/*
 * Converts a fen amount to yuan at two decimals, for example 12345 to 123.45, and null to 0 at
 * scale 0.
 */
package com.pririvel.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtil {

	public static BigDecimal convertFenToYuan(Integer priceFen){
		BigDecimal priceBd = priceFen != null 
				? new BigDecimal(priceFen).divide(new BigDecimal(100)).setScale(2, RoundingMode.DOWN)
				: new BigDecimal(0);
		return priceBd;
				
	}
}
