/*
 * Each content Uri is copied in full to a new cache file named by the current time and always
 * ending in .jpg; the file is left for the caller, and nothing here deletes it.
 */
package com.dallavan.trade.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a file path the uploads can read. A file Uri gives its own path;
 * a content Uri is copied into the cache folder, since its provider need not expose a file.
 * Returns null when the content cannot be read.
 */
public class UriPathUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        // Try-with-resources closes both streams on every path, including the early null return;
        // the output file is created before the input is checked.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
