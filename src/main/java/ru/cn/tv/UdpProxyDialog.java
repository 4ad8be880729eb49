/*
 * Builds its form in code from the stored UDPProxySettings. The positive button writes all three
 * values back and asks for the channels URI to be updated; the negative button only dismisses.
 */
package ru.cn.tv;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.UDPProxySettings;
import ru.cn.mvvm.RxLoader;
import ru.onlain.tv.mobile.moe.R;

/** Edits the UDP proxy: on or off, its address and port; OK saves them. */
public class UdpProxyDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UDPProxySettings settings = new UDPProxySettings(getActivity());

        CheckBox enabled = new CheckBox(getActivity());
        enabled.setText(R.string.udp_proxy_enabled);
        enabled.setChecked(settings.isEnabled());

        EditText address = new EditText(getActivity());
        address.setHint(R.string.udp_proxy_address);
        address.setText(settings.getAddress());

        EditText port = new EditText(getActivity());
        port.setHint(R.string.udp_proxy_port);
        port.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A stored port of 0 or below leaves the field empty, so the hint shows.
        if (settings.getPort() > 0)
            port.setText(String.valueOf(settings.getPort()));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(enabled);
        layout.addView(address);
        layout.addView(port);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.udp_proxy)
                .setView(layout)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // A port that is no number up to 65535 counts as none: save keeps the stored one.
                    String portText = port.getText().toString();
                    // Examples: 8080 gives 8080; 70000 matches five digits, parses to 70000 and
                    // becomes 0 on the next line; 123456, abc and an empty field all give 0.
                    // Allowing at most five digits keeps parseInt from overflowing.
                    int portNumber = portText.matches("\\d{1,5}") ? Integer.parseInt(portText) : 0;
                    // The address is trimmed, so an address of spaces alone is saved as empty; the
                    // checkbox state is saved as it is, even when address or port is empty.
                    settings.enabled(enabled.isChecked())
                            .address(address.getText().toString().trim())
                            .port(portNumber <= 65535 ? portNumber : 0)
                            .save(getActivity());
                    // The proxy decides whether multicast locations are kept: the channels load again.
                    new RxLoader(getActivity()).update(TvContentProviderContract.channels(), null, null);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
