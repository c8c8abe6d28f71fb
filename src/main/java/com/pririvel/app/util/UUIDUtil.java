/*
 * Builds an 8-character alphanumeric id from the hex digits of a random UUID.
 */
package com.pririvel.app.util;

import java.util.UUID;

/**
 * UUID工具类
 */
public class UUIDUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 8位短UUID: 把32位UUID分成8组, 每组4位16进制数对62取模映射到字母数字
     */
    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            // Each 4-hex-digit group is 0..65535 and CHARS has 62 entries. For example, "ffff" is
            // 65535, and 65535 % 62 = 1 gives 'b'.
            sb.append(CHARS.charAt(x % 62));
        }
        return sb.toString();
    }
}
