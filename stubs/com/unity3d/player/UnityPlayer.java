// Stand-in for Unity's UnityPlayer: a message to a Unity object is logged under the tag UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + arg + ")");
    }
}
