/*
 * Both config and data paths resolve to the app's internal files folder, as an absolute path.
 */
package com.milevio.storage;

import android.content.Context;

public class StoragePaths {

    public static String getConfigDir(Context context) {
        return getDataDir(context);
    }

    public static String getDataDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
