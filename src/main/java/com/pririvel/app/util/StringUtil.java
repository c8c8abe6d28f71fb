/*
 * Validation, masking and joining helpers for strings. Every boolean check accepts null: isBlank
 * treats it as blank, and the others answer false. The masking and joining methods dereference
 * their argument and need it non-null.
 */
package com.pririvel.app.util;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {
    // 中国大陆11位手机号
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // Relies on isWhitespace returning true for "", so empty and all-space strings both count
        // as blank.
        return str == null || isWhitespace(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 只含空白字符(空串也算), null返回false
     */
    public static boolean isWhitespace(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否含有空白字符
     */
    public static boolean containsWhitespace(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否全部由同一个字符组成, 如111111
     */
    public static boolean isSameChars(String str) {
        // Empty input is false, while a single character is trivially true.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != str.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMobileNo(String str) {
        // Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9, e.g.
        // 13812345678. Spaces or a +86 prefix make it fail.
        return str != null && MOBILE_NO.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * 隐藏手机号中间4位, 如138****1234
     */
    public static String hideMobileNo(String mobileNo) {
        // Masks every run of 11 consecutive digits, so 13812341234 becomes 138****1234. Text with
        // fewer consecutive digits comes back unchanged.
        return mobileNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 隐藏邮箱用户名, 只留首字符, 如a****@163.com
     */
    public static String hideEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "****" + email.substring(at);
    }

    /**
     * 用顿号连接列表, 如"地点A、地点B"
     */
    public static String convertListToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            // The separator is added only once something has been written, so a leading empty
            // element adds none: ["", "B"] gives "B". A null element is appended as "null".
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
