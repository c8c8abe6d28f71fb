/*
 * Classifies a "#..." color by the first character after '#': a digit counts as deep and a letter
 * as light.
 */
package com.pririvel.app.util;

public class ColorUtil {

	public static boolean isDeepSeries(String color){
		boolean result=false;
		// Null, empty or "#"-only input throws inside the try, so the result is false.
		try{
			if(color.charAt(0)=='#'){
				String regExp="[0-9]";
				result=color.substring(1,2).matches(regExp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isLightSeries(String color){
		boolean result=false;
		try{
			if(color.charAt(0)=='#'){
				String regExp="[a-zA-Z]";
				result=color.substring(1,2).matches(regExp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
