/*
 * Shows a single button inside the ad container and opens its target URI in an external viewer
 * when it is tapped; the caption and URI are read from a metadata item. show builds the button
 * lazily and re-adds it on each call. hide removes the button and drops the reference, so the next
 * show rebuilds it from the item.
 */
package ru.cn.ad.metadata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import ru.dorvolio.player.metadata.MetadataItem;
import ru.onlain.tv.mobile.moe.R;

/**
 * Тут показывается кнопка по метаданным, ведущая на внешний ресурс
 */
public class MetadataAdPresenter {
    private final ViewGroup adContainer;
    private Button metadataView;
    public final MetadataItem item;

    public MetadataAdPresenter(ViewGroup adContainer, MetadataItem item) {
        this.adContainer = adContainer;
        this.item = item;
    }

    /**
     * A button that has a title but no URI stays clickable and simply does nothing.
     */
    private void openUri(Context context, String uri) {
        if (uri == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
        context.startActivity(i);
    }

    public void hide() {
        if (metadataView != null) {
            adContainer.removeView(metadataView);
            metadataView = null;
        }
    }

    public View presentingView() {
        return metadataView;
    }

    public void show() {
        Context context = adContainer.getContext();
        // Removing the button first keeps repeated show calls from adding the same button twice;
        // an existing button is reused rather than rebuilt.
        if (metadataView != null) {
            adContainer.removeView(metadataView);
        }
        if (metadataView == null) {
            String title = item.stringValue("X-TV-PEERS-BUTTON-TITLE");
            String uri = item.stringValue("X-TV-PEERS-BUTTON-URI");
            // Either value alone is enough to build the button; nothing is shown only when both
            // are missing.
            if (title == null && uri == null) {
                return;
            }
            metadataView = (Button) LayoutInflater.from(context).inflate(R.layout.layout_7f0c004a, null);
            metadataView.setText(title);
            metadataView.setOnClickListener((view) -> openUri(context, uri));
        }
        // -2 is WRAP_CONTENT, and gravity 81 is Gravity.BOTTOM (80) combined with
        // CENTER_HORIZONTAL (1), which pins the button to the bottom centre of the container.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = 81;
        adContainer.addView(metadataView, lp);
    }
}
