/*
 * Declares one static native method that passes an AssetManager to native code.
 */
package com.tencent.tmgp.qqx5;

import android.content.res.AssetManager;

public class NativeAssetLoader {
    public native static void InitAssetManager(AssetManager mgr);
}
