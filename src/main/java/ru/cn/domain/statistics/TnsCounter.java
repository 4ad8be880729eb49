package ru.cn.domain.statistics;

import java.util.Random;

import io.reactivex.schedulers.Schedulers;
import ru.cn.api.ServiceLocator;
import ru.cn.api.registry.replies.Service;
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

        // The counter is reached under the tracking service, whose location comes from the
        // registry; the look-up may need the network, so it runs off the caller's thread.
        Schedulers.io().scheduleDirect(() -> {
            String location = ServiceLocator.location(Service.Type.tracking);
            if (location == null) {
                return;
            }
            String url = location + "tns/uuid?r=";
            url = url.replaceAll("uuid", uuid);
            url = url + randomInt;

            HttpClient.sendRequestAsync(url, null);
        });
    }
}
