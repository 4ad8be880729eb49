package ru.cn.domain.statistics;

import java.util.Random;

import ru.dorvolio.httpclient.HttpClient;

public class TnsCounter {

    private final String uuid;

    public TnsCounter(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Every occurrence of "uuid" in the URL template is replaced. A random integer is appended to
     * each request.
     */
    public void report() {
        Random random = new Random();
        int randomInt = random.nextInt();

        // The counter host is a setting: "tns.url", this machine's tracking service by default.
        String url = System.getProperty("tns.url", "http://127.0.0.1:8080/tns/uuid?r=");
        url = url.replaceAll("uuid", uuid);
        url = url + randomInt;

        HttpClient.sendRequestAsync(url, null);
    }
}
