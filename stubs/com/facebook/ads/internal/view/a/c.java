// Stand-in for the Audience Network SDK's browser title block: the page title over its address.
package com.facebook.ads.internal.view.a;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c extends LinearLayout {
    private final TextView title;
    private final TextView subtitle;

    public c(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setSingleLine();
        subtitle = new TextView(context);
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(title);
        addView(subtitle);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
