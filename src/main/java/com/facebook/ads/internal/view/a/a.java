/*
 * Builds a horizontal bar with three children, added in this order: a close button that calls the
 * registered a_2 listener, a weighted title/subtitle view f, and a button that sends the stored
 * URL i to an external app. The constructor lays these out and picks the external button's icon
 * from the apps that can view a web URL. That button does nothing until setUrl stores a usable i
 * and enables it.
 */
package com.facebook.ads.internal.view.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.internal.util.s;
import com.facebook.ads.internal.util.v;

import java.util.List;

/**
 * Toolbar of the in-app browser: a close button, the page title and URL,
 * and a button that opens the current URL in an external browser.
 */
@TargetApi(19)
public class a extends LinearLayout {

    /**
     * Grey applied with SRC_IN to tint the external-browser icon while there is no usable URL.
     */
    private static final int a_4 = Color.rgb(224, 224, 224);

    /**
     * Sample web URL used only to ask the package manager which apps can view web pages.
     */
    private static final Uri b = Uri.parse("http://www.facebook.com");

    /**
     * Both buttons share this listener: it darkens a button on press and clears it on release.
     * Returning false leaves the event unconsumed, so the click listeners still fire.
     */
    private static final View.OnTouchListener c = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(d);
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }

            return false;
        }
    };

    /**
     * The listener reads this only during a touch, after the class has been set up.
     */
    private static final int d = Color.argb(34, 0, 0, 0);

    private ImageView g;

    private ImageView e;

    private a_2 h;

    private c f;

    private String i;

    public a(Context context) {
        super(context);

        a(context);
    }

    private void a(Context context) {
        // Sizes are given in dp and converted to pixels. At density 2.0, each button is 100 px
        // square and f gets 8 px of vertical padding. This local d hides the static tint d.
        float d = getResources().getDisplayMetrics().density;
        int size = (int) (50f * d);
        int padding = (int) (d * 4f);

        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);

        // =========== Close button
        e = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(size, size);
        e.setScaleType(ImageView.ScaleType.CENTER);
        e.setImageBitmap(
                v.a(context, s.BROWSER_CLOSE));
        e.setOnTouchListener(c);
        e.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; without one, tapping close does nothing.
                if (h != null) {
                    h.a();
                }
            }
        });
        addView(e, layoutParams);

        // ============ Title/subtitle view
        f = new c(context);
        // Zero width with weight 1 lets f fill whatever space the two fixed-size buttons leave.
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        f.setPadding(0, padding, 0, padding);
        addView(f, layoutParams);

        // ============ Open real browser
        g = new ImageView(context);
        layoutParams = new LayoutParams(size, size);
        g.setScaleType(ImageView.ScaleType.CENTER);
        g.setOnTouchListener(c);
        g.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkedUrl = i;
                // Same rule as setUrl: nothing opens while i is null, empty or about:blank.
                if (!TextUtils.isEmpty(checkedUrl)) {
                    String comparedUrl = i;
                    if (!"about:blank".equals(comparedUrl)) {
                        String openedUrl = i;
                        Uri parsedUrl = Uri.parse(openedUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUrl);
                        // getContext() is not guaranteed to be an Activity, and starting an
                        // activity from a non-activity context requires this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        addView(g, layoutParams);
        // Must run after g is created, since it sets g's image and visibility.
        setupDefaultNativeBrowser(context);
    }

    private void setupDefaultNativeBrowser(Context context) {
        Intent resolverIntent = new Intent(Intent.ACTION_VIEW, b);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                resolverIntent,
                PackageManager.MATCH_DEFAULT_ONLY
        );

        Bitmap bitmap = null;
        // With no handler, g is hidden and its image is set to null.
        if (resolveInfoList.size() == 0) {
            // No browser installed so we need to hide our button
            g.setVisibility(GONE);
        } else {
            // Chrome's icon is used only when Chrome is the sole handler. For example, Chrome plus
            // one other browser gives two entries, so the native icon is chosen.
            s icon = resolveInfoList.size() == 1 &&
                    "com.android.chrome".equals(resolveInfoList.get(0).activityInfo.packageName)
                    ? s.BROWSER_LAUNCH_CHROME
                    : s.BROWSER_LAUNCH_NATIVE;
            bitmap = v.a(context, icon);
        }

        g.setImageBitmap(bitmap);
    }

    public void setListener(a_2 listener) {
        this.h = listener;
    }

    public void setTitle(String title) {
        f.setTitle(title);
    }

    public void setUrl(String url) {
        this.i = url;
        // Enabled state and tint are set on every call, so a later valid URL re-enables the button
        // and clears the filter.
        if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
            f.setSubtitle(null);
            g.setEnabled(false);
            g.setColorFilter(new PorterDuffColorFilter(a_4, PorterDuff.Mode.SRC_IN));
        } else {
            f.setSubtitle(url);
            g.setEnabled(true);
            g.setColorFilter(null);
        }
    }

    /**
     * Callback for the close button, registered through setListener.
     */
    public static interface a_2 {

        void a();
    }
}
