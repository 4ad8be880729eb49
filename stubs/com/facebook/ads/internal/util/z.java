// Stand-in for the Audience Network SDK's tracking-URL pinger: a GET for each URL, off the main thread.
package com.facebook.ads.internal.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class z extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.getResponseCode();
                conn.disconnect();
            } catch (IOException e) {
            }
        }
        return null;
    }
}
