/*
 * Extends the Unity player activity with public helpers for three jobs: forwarding
 * runtime-permission results, querying external storage space, and mounting the app's main OBB
 * expansion file. Permission outcomes go back through UnitySendMessage to the
 * AndroidPermissionManager GameObject, and a successful mount goes to InstallManager. Each storage
 * query builds a new StatFs on the external storage root, so it reflects free space at the time of
 * the call.
 */
package com.obterex.aniland.libandroidplugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class OverrideUnityActivity extends UnityPlayerActivity {

    /**
     * Handles only request code 0, the value of Constant.PERMISSION_REQUEST, and judges the result
     * by the first permission alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Constant.PERMISSION_REQUEST
            case 0 : {
                // Both arrays are length-checked because an interrupted request can return them
                // empty; that case reaches OnError with an empty permission string.
                if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SendRequestResultToUnity("OnAllow", permissions[0]);
                } else if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // A denial for which the system would still show a rationale can be asked
                    // again, so it is a plain deny; otherwise it is treated as never-ask-again.
                    SendRequestResultToUnity("OnDeny", permissions[0]);
                } else if (permissions.length > 0) {
                    SendRequestResultToUnity("OnDenyAndNeverAskAgain", permissions[0]);
                } else {
                    SendRequestResultToUnity("OnError","");
                }
                break;
            }
        }
    }

    /**
     * The callback string is used as the method name on the AndroidPermissionManager GameObject,
     * and the permission name is passed as its argument.
     */
    public void SendRequestResultToUnity(String callback, String permissionStr) {
        UnityPlayer.UnitySendMessage("AndroidPermissionManager", callback, permissionStr);
    }


    /**
     * Size in bytes of one filesystem block on external storage.
     */
    public long GetSDCardBlockSize()
    {
        StatFs statFs =  new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockSizeLong();
    }

    /**
     * Total number of blocks on external storage, whether used or free.
     */
    public long GetSDCardBlockCount()
    {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockCountLong();
    }

    /**
     * Number of blocks that are free and usable by the app.
     */
    public long GetSDCardAvailableBlockCount()
    {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong();
    }

    public boolean SDCardHasEnoughSpace(long size)
    {
        StatFs statFs =  new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlock = statFs.getAvailableBlocksLong();

        // Free bytes are block size times free blocks; for example, 4096-byte blocks with 1000
        // free give 4,096,000, so a size of 5,000,000 returns false.
        long availableSize = blockSize * availableBlock;
        return size <= availableSize;
    }

    public void MountExpansionFile() {

        final StorageManager storageManager = (StorageManager)getSystemService(STORAGE_SERVICE);

        String external_root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String obb_path = external_root_path + "/Android/obb";
        String package_name = this.getPackageName();
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(package_name, 0);
            int version_code = pi.versionCode;
            // Builds <root>/Android/obb/<package>/main.<versionCode>.<package>.obb, so the file
            // found depends on the installed version code, e.g. main.7.<package>.obb for version
            // 7.
            String path = obb_path + "/" + package_name + "/main." + version_code + "." + package_name + ".obb";

            Log.e("Unity","Mount obb file " + path + "...");
            // The leading slash is removed before mountObb receives the path, so /storage/x
            // becomes storage/x.
            if(path.startsWith("/")) {
                path = path.substring(1);
            }
            // Mounting runs asynchronously with a null key, and the result arrives only through
            // this listener.
            storageManager.mountObb(path, null, new OnObbStateChangeListener() {
                @Override
                public void onObbStateChange(String path, int state) {
                    super.onObbStateChange(path, state);
                    // An already mounted file is ready too. Any other state is logged as a failure
                    // and Unity is not notified.
                    if (state != OnObbStateChangeListener.MOUNTED && state != OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
                        Log.e("Unity", "Mount obb file failed! state = " + state);
                    } else {
                        UnityPlayer.UnitySendMessage("InstallManager", "OnInstallObbSucceed", null);
                        Log.e("Unity", "Mount obb file succeed!");
                    }
                }
            });
        }
        catch(PackageManager.NameNotFoundException e) {
            // Reached if the app's own package info cannot be read; the error is logged and Unity
            // is never notified.
            Log.e("Unity", e.getMessage());
            e.printStackTrace();
        }
    }
}
