// Stand-in for the Audience Network SDK's HTTP request parameters: form fields in the order added.
package com.facebook.ads.internal.i.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class p {
    private final StringBuilder form = new StringBuilder();

    public void a(String name, String value) {
        try {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String form() {
        return form.toString();
    }
}
