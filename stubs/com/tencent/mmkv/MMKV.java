// Stand-in for the MMKV key-value store (com.tencent:mmkv, a native library not served here). It has only the
// members the app calls: initialize(Context) sets the store folder under the app's files dir, mmkvWithID opens
// one store, kept in a file of that folder.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MMKV {

    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;

    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;

    private MMKV(File file) {
        this.file = file;
    }

    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID));
            try {
                kv.file.createNewFile();
            } catch (java.io.IOException ignored) {
            }
            instances.put(mmapID, kv);
        }
        return kv;
    }
}
