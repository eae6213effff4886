// Stand-in for the device's OBB mount service: mountObb resolves the path against '/' and answers at once.
package device;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StorageManager.class)
public class ShadowStorageManager {
    @Implementation
    protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
        listener.onObbStateChange(rawPath, new File("/", rawPath).exists()
                ? OnObbStateChangeListener.MOUNTED : OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT);
        return true;
    }
}
