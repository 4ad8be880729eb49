package ru.cn.tv.mobile.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import ru.cn.tv.WebviewFragment;
import ru.cn.tv.billing.BillingFragment;
import ru.cn.tv.billing.BillingListener;
import ru.cn.tv.mobile.Routable;
import ru.onlain.tv.mobile.moe.R;

/**
 * Hosts the billing page in main_fragment_layout: a channel's purchase for Routable.ACTION_PURCHASE,
 * the no-ads one for ACTION_PURCHASE_NO_ADS, and the promo codes when started without an action.
 * The page's stop or its callback closes it.
 */
public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            BillingFragment page = Routable.ACTION_PURCHASE.equals(intent.getAction())
                    ? BillingFragment.newInstance(intent.getLongExtra("contractorId", 0), intent.getLongExtra("channelId", 0), 0)
                    : Routable.ACTION_PURCHASE_NO_ADS.equals(intent.getAction())
                    ? BillingFragment.newInstancePeersTVPlus() : BillingFragment.newInstancePromoCodes();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_layout, page).commitNow();
        }
        BillingFragment page = (BillingFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
        page.setListener(new BillingListener(page, this::finish));
        // The page's callback (BillingFragment's http://close/) closes it, as on the set-top box.
        page.addHandledUrl("http://close/");
        page.setListener(new WebviewFragment.WebviewFragmentListener() {
            public void onReceivedTitle(String title) {}
            public void onError(int errorCode, String description) {}
            public void onPageFinishLoading(WebView webView) {}
            public void handleUrl(String url) { finish(); }
        });
    }
}
