// Stand-in for the phone SDK (not available here): an Android file descriptor for a shipped asset.
package com.herocraft.sdk.android;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.net.URL;

public class c {
    /** The asset's descriptor, or null when it is absent. */
    public static AssetFileDescriptor e(String name) {
        URL url = a.class.getClassLoader().getResource(a.resourceName(name));
        if (url == null || !"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            File file = new File(url.toURI());
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (Exception e) {
            return null;
        }
    }
}
