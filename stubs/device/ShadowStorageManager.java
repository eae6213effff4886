// Stand-in for the device's OBB mount service; it answers at once.
package device;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StorageManager.class)
public class ShadowStorageManager {
    private final Set<File> mounted = new HashSet<>();

    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        File obb = new File("/", rawPath);
        // Unlike Android, nothing is really mounted: the key is ignored and mount state lives only
        // in this set.
        listener.onObbStateChange(rawPath, !obb.exists() ? OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT
                : mounted.add(obb) ? OnObbStateChangeListener.MOUNTED : OnObbStateChangeListener.ERROR_ALREADY_MOUNTED);
        return true;
    }
}
