// Stand-in for the Audience Network SDK's event logger interface.
package com.facebook.ads.internal.event;

import java.util.Map;

public interface f {
    void a(String url);

    void a(String token, Map<String, String> data);

    void b(String token, Map<String, String> data);

    void c(String token, Map<String, String> data);

    void d(String token, Map<String, String> data);

    void e(String token, Map<String, String> data);
}
