// Stand-in for the Audience Network SDK's image cache: downloads images into their own cache folder.
package com.facebook.ads.internal.c;

import android.content.Context;

import java.io.File;

public class c {
    private static c instance;
    private final d files;

    private c(File dir) {
        this.files = new d(dir);
    }

    public static synchronized c a(Context context) {
        if (instance == null) instance = new c(new File(context.getCacheDir(), "fan_images"));
        return instance;
    }

    public void a(String url) {
        files.a(url);
    }
}
