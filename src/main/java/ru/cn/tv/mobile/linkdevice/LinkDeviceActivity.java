/*
 * Hosts LinkDeviceFragment, a web page flow, under a toolbar, and returns its outcome as the
 * activity result. The result is RESULT_OK when the page navigates to the app's callback URL and
 * -2 on a load error, and the page title becomes the toolbar title.
 */
package ru.cn.tv.mobile.linkdevice;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import ru.cn.tv.WebviewFragment;
import ru.onlain.tv.mobile.moe.R;

public class LinkDeviceActivity extends AppCompatActivity implements WebviewFragment.WebviewFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_7f0c00ad);

        Toolbar toolbar = findViewById(R.id.id_7f090296);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        LinkDeviceFragment fragment;

        if (savedInstanceState == null) {

            fragment = new LinkDeviceFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.replace(R.id.id_7f090096, fragment, "fragment");
            transaction.commit();

        } else {
            // After recreation the fragment manager restores the fragment, found by the tag used
            // in the transaction above. The listener is not restored with it, so it is set again
            // below.
            fragment = (LinkDeviceFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        }

        fragment.setListener(this);
    }

    @Override
    public void onPageFinishLoading(WebView webView) {
    }

    @Override
    public void onReceivedTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onError(int errorCode, String description) {

        setResult(-2);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home) {

            // The up arrow behaves like back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleUrl(String url) {

        // Any URL with this prefix counts as success, and other URLs are ignored here.
        if(url.startsWith("ptv29783051://callback")) {

            setResult(AppCompatActivity.RESULT_OK);
            finish();
        }
    }
}
