/*
 * Holds the emoticon table in a lazily created singleton. init fills faceMap with bracketed codes
 * mapped to string resource ids, and getFaceMap returns that same map, so init must run before the
 * map is read or it is empty.
 */
package com.pririvel.app.chat;

import com.pririvel.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天本地数据(表情表)
 */
public class ChatLocalData {

    private static ChatLocalData instance;

    /**
     * 表情编码(如"[微笑]") -> 表情文件路径的字符串资源
     */
    private Map<String, Integer> faceMap = new LinkedHashMap<>();

    private ChatLocalData() {
    }

    public synchronized static ChatLocalData getInstance() {
        if (instance == null) {
            instance = new ChatLocalData();
        }
        return instance;
    }

    /**
     * 加载表情表
     */
    public void init() {
        // The LinkedHashMap keeps this insertion order for anyone iterating the map, and calling
        // init again overwrites the same keys without duplicating them.
        faceMap.put("[微笑]", R.string.face_f000);
        faceMap.put("[撇嘴]", R.string.face_f001);
        faceMap.put("[色]", R.string.face_f002);
        faceMap.put("[发呆]", R.string.face_f003);
        faceMap.put("[得意]", R.string.face_f004);
        faceMap.put("[流泪]", R.string.face_f005);
        faceMap.put("[害羞]", R.string.face_f006);
        faceMap.put("[闭嘴]", R.string.face_f007);
    }

    public Map<String, Integer> getFaceMap() {
        return faceMap;
    }
}
