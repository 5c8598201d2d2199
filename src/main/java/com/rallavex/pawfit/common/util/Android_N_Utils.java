/*
 * Turns a file into a Uri for sharing: a content Uri from FileProvider under the fixed AUTHORITY
 * on API 24 and later, and a plain file Uri before that.
 */
package com.rallavex.pawfit.common.util;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.rallavex.pawfit.ext.AppExtKt;

import java.io.File;

public class Android_N_Utils {
    /**
     * FileProvider.getUriForFile throws if no provider registered with this authority covers the
     * file's directory.
     */
    public static final String AUTHORITY = "cn.rallavex.pawfit.fileprovider";

    public static Uri getFileUri(File filePath) {
        Uri photoURI;
        if (Build.VERSION.SDK_INT > 23) {
            photoURI = FileProvider.getUriForFile(AppExtKt.getAppContext(),
                    AUTHORITY, filePath);
        } else {
            photoURI = Uri.fromFile(filePath);
        }

        return photoURI;
    }

    public static Uri getLegacyFileUri(File filePath) {
        return Uri.fromFile(filePath);
    }
}
