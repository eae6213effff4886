/*
 * Runs a single scripted session against OverrideUnityActivity and prints what happens. System
 * properties choose the permission and the user's answer, the StatFs numbers, and whether an OBB
 * file exists, and each part runs only when its property is set. Messages bound for Unity appear
 * on stdout through the logging stub.
 */
package com.obterex.aniland.libandroidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The start: Unity and the game's C#, on input from system properties (README.md). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Sends all Log output, including the UnitySendMessage lines, to the console.
        ShadowLog.stream = System.out;
        OverrideUnityActivity act = Robolectric.setupActivity(OverrideUnityActivity.class);
        System.out.println("UnityPlayer.currentActivity = " + UnityPlayer.currentActivity);

        String name = System.getProperty("permission", "android.permission.CAMERA");
        // Leaving the answer empty skips the whole permission part.
        String answer = System.getProperty("answer", "");
        if (!answer.isEmpty()) {
            // "granted" grants before asking, so no dialog is requested and request below stays
            // null.
            if (answer.equals("granted")) {
                shadowOf(act.getApplication()).grantPermissions(name);
            }
            System.out.println("hasPermission(" + name + ") = " + PermissionManager.hasPermission(name));
            PermissionManager.requestPermission(name);
            ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
            if (request != null) {
                // Only "allow" grants, so checkSelfPermission reports GRANTED; every other answer
                // feeds back DENIED.
                if (answer.equals("allow")) {
                    shadowOf(act.getApplication()).grantPermissions(name);
                }
                // The rationale is on only for "deny", which gives OnDeny; any other denying
                // answer gives OnDenyAndNeverAskAgain.
                shadowOf(act.getPackageManager()).setShouldShowRequestPermissionRationale(name, answer.equals("deny"));
                // "cancel" sends empty arrays, as a dismissed dialog does, which gives OnError.
                boolean cancel = answer.equals("cancel");
                act.onRequestPermissionsResult(request.requestCode, cancel ? new String[0] : request.requestedPermissions,
                        cancel ? new int[0] : new int[] {act.checkSelfPermission(name)});
            }
        }

        if (System.getProperty("blocks") != null) {
            // The properties "available" and "size" must be set along with "blocks". For example,
            // blocks=100, available=8 and size=32768 prints "4096 x 8 of 100 blocks free, enough
            // for 32768: true".
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), Integer.getInteger("blocks"), 0, Integer.getInteger("available"));
            long size = Long.getLong("size");
            System.out.println(act.GetSDCardBlockSize() + " x " + act.GetSDCardAvailableBlockCount() + " of " + act.GetSDCardBlockCount()
                    + " blocks free, enough for " + size + ": " + act.SDCardHasEnoughSpace(size));
        }

        if (System.getProperty("obb") != null) {
            name = act.getPackageName();
            File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main."
                    + act.getPackageManager().getPackageInfo(name, 0).versionCode + "." + name + ".obb");
            // The file is created only when obb is "true" (any case); any other value leaves it
            // absent, so the mount failure is logged.
            if (Boolean.getBoolean("obb")) {
                obb.getParentFile().mkdirs();
                obb.createNewFile();
            }
            act.MountExpansionFile();
        }
    }
}
