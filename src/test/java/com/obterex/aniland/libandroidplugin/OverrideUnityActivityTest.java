/*
 * Robolectric tests for OverrideUnityActivity and PermissionManager: each test gets a freshly
 * created activity from start(), calls into it, and checks what reached Unity by reading the lines
 * the UnityPlayer stub logs under the tag "UnitySendMessage". They cover the launch entry in the
 * manifest, the permission dialog flow, the storage space checks and OBB mounting.
 */
package com.obterex.aniland.libandroidplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.*;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class OverrideUnityActivityTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private OverrideUnityActivity act;

    @Before
    public void start() {
        act = Robolectric.setupActivity(OverrideUnityActivity.class);
    }

    /**
     * Joins every message logged under tag with a ";" after each, so "a" then "b" gives "a;b;",
     * and nothing logged gives "", which the OBB test relies on.
     */
    private static String logs(String tag) {
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs += item.msg + ";";
        }
        return logs;
    }

    @Test
    public void manifestMakesItTheActivityThatUnityStarts() throws Exception {
        PackageManager pm = act.getPackageManager();
        // GET_META_DATA is needed here, or metaData would not be filled in for the check below.
        ActivityInfo main = pm.resolveActivity(pm.getLaunchIntentForPackage(act.getPackageName()), PackageManager.GET_META_DATA).activityInfo;
        assertEquals(OverrideUnityActivity.class.getName(), main.name);
        assertTrue(main.metaData.getBoolean("unityplayer.UnityActivity"));
        // currentActivity has to point at the very activity built in start().
        assertSame(act, UnityPlayer.currentActivity);
    }

    @Test
    public void permissionIsAskedOnceAndEachAnswerSent() {
        // A fresh app holds no CAMERA grant, so the request below opens the system dialog.
        assertFalse(PermissionManager.hasPermission(CAMERA));
        PermissionManager.requestPermission(CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        int code = request.requestCode;
        assertEquals(Constant.PERMISSION_REQUEST, code);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        ShadowPackageManager pm = shadowOf(act.getPackageManager());
        // A denial while a rationale should be shown gives OnDeny; the same denial with the
        // rationale off gives OnDenyAndNeverAskAgain.
        pm.setShouldShowRequestPermissionRationale(CAMERA, true);
        act.onRequestPermissionsResult(code, request.requestedPermissions, denied);
        pm.setShouldShowRequestPermissionRationale(CAMERA, false);
        act.onRequestPermissionsResult(code, request.requestedPermissions, denied);
        // Empty arrays, as from a dismissed dialog, give OnError() with no permission name.
        act.onRequestPermissionsResult(code, new String[0], new int[0]);
        act.onRequestPermissionsResult(code, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionManager.hasPermission(CAMERA));
        // Once the permission is granted, no new dialog is requested (the last request stays the
        // same object), but OnAllow is still sent, which is the fifth message expected below.
        PermissionManager.requestPermission(CAMERA);
        assertSame(request, shadowOf(act).getLastRequestedPermission());
        String sent = "AndroidPermissionManager.On";
        assertEquals(sent + "Deny(" + CAMERA + ");" + sent + "DenyAndNeverAskAgain(" + CAMERA + ");" + sent + "Error();"
                + sent + "Allow(" + CAMERA + ");" + sent + "Allow(" + CAMERA + ");", logs("UnitySendMessage"));
    }

    @Test
    public void externalStorageSpaceIsBlockSizeTimesAvailableBlocks() {
        // Block count 100, free 10, available 8. ShadowStatFs uses a fixed 4096-byte block, and
        // only the available count feeds the space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 8);
        assertEquals(4096, act.GetSDCardBlockSize());
        assertEquals(100, act.GetSDCardBlockCount());
        assertEquals(8, act.GetSDCardAvailableBlockCount());
        // 8 × 4096 = 32768 bytes fits exactly and one byte more does not, so the comparison
        // includes the boundary.
        assertTrue(act.SDCardHasEnoughSpace(8 * 4096));
        assertFalse(act.SDCardHasEnoughSpace(8 * 4096 + 1));
    }

    @Test
    public void mountsTheExpansionFileOfTheInstalledVersion() throws Exception {
        String name = act.getPackageName();
        // With versionCode 12, the expected file is main.12.<package>.obb.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(name).versionCode = 12;
        act.MountExpansionFile();
        // With no file, the mount fails with state 21, which is logged under "Unity", and nothing
        // is sent to Unity.
        assertTrue(logs("Unity").endsWith("Mount obb file failed! state = 21;"));
        assertEquals("", logs("UnitySendMessage"));

        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + name + "/main.12." + name + ".obb");
        assertTrue(obb.getParentFile().mkdirs() && obb.createNewFile());
        // The second mount gets ERROR_ALREADY_MOUNTED from the storage shadow, yet it is still
        // reported as success, so OnInstallObbSucceed(null) is sent twice.
        act.MountExpansionFile();
        act.MountExpansionFile();
        String sent = "InstallManager.OnInstallObbSucceed(null);";
        assertEquals(sent + sent, logs("UnitySendMessage"));
    }
}
