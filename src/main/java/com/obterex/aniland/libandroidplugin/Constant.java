package com.obterex.aniland.libandroidplugin;

public class Constant {
    /**
     * Request code for permission dialogs; OverrideUnityActivity matches it as a literal 0.
     */
    public static int PERMISSION_REQUEST = 0;
}
