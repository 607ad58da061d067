/*
 * Serializes each result as a JSON map and passes it through UnitySendMessage to the Unity method
 * with the same name as the Java method. data is added as a string, so any JSON payload in it
 * arrives quoted, with escaped quotes, inside the outer JSON.
 */
package com.lordavio.lib.utils;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

/**
 * Java 到 Unity 的回调：每次一条消息，发给 Unity 场景中的 JavaCSharpBridge 对象
 */
public class JavaCSharpBridge {
    private static final String GAME_OBJECT = "JavaCSharpBridge";

    public static void CallUnityCallback(int type, int result, String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "CallUnityCallback",
                JSON.toJSONString(new HashMapBuilder().put("type", type).put("result", result).put("data", data).build()));
    }

    public static void UpdateProgress(int downloaded, int total) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "UpdateProgress",
                JSON.toJSONString(new HashMapBuilder().put("downloaded", downloaded).put("total", total).build()));
    }
}
