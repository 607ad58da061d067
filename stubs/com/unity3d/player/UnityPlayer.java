/*
 * Stand-in for the Unity engine (not served): prints each message Unity would receive,
 * one line each, to standard output.
 */
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + " " + message);
    }
}
