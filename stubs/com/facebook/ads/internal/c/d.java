// Stand-in for the Audience Network SDK's data cache: downloads a URL into the app's cache folder.
package com.facebook.ads.internal.c;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class d {
    private static d instance;
    private final File dir;

    d(File dir) {
        this.dir = dir;
    }

    public static synchronized d a(Context context) {
        if (instance == null) instance = new d(new File(context.getCacheDir(), "fan_data"));
        return instance;
    }

    File file(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void a(String url) {
        File target = file(url);
        if (target.exists()) return;
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != 200) return;
                File part = new File(dir, target.getName() + ".part");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
                out.close();
                in.close();
                part.renameTo(target);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.e("d", "Download failed: " + url, e);
        }
    }

    /** The cached copy's file URL, or null when the URL is not cached. */
    public String b(String url) {
        File target = file(url);
        return target.exists() ? Uri.fromFile(target).toString() : null;
    }
}
