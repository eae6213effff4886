// Stand-in for Unity's UnityPlayer: messages to Unity objects are logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // Only logs the call, where Unity delivers it to the named GameObject.
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + arg + ")");
    }
}
