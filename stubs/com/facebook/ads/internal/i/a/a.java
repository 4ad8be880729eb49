// Stand-in for the Audience Network SDK's HTTP client: posts form parameters with HttpURLConnection.
package com.facebook.ads.internal.i.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    public n b(String url, p params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(params.form().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int r; (r = in.read(buf)) > 0; ) body.write(buf, 0, r);
                in.close();
            }
            return new n(status, body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
