/*
 * Lets Unity request one runtime permission at a time. A permission that is already held is
 * answered OnAllow at once; otherwise the system prompt is shown, and its outcome arrives in
 * OverrideUnityActivity.onRequestPermissionsResult.
 */
package com.obterex.aniland.libandroidplugin;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    public static void requestPermission(String permissionStr) {
        // The cast throws ClassCastException unless the current Unity activity is an
        // OverrideUnityActivity.
        OverrideUnityActivity act = (OverrideUnityActivity)UnityPlayer.currentActivity;

        if (hasPermission(permissionStr)) {
            act.SendRequestResultToUnity("OnAllow", permissionStr);
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[] {permissionStr},
                    Constant.PERMISSION_REQUEST
            );
        }
    }

    public static boolean hasPermission(String permissionStr) {
        boolean bRet = true;
        // Below API 23 permissions are granted at install time, so this always returns true there.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionStr)
                    != PackageManager.PERMISSION_GRANTED) {
                bRet = false;
            }
        }
        return bRet;
    }
}
