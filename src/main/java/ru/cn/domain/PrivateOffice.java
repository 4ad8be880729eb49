/*
 * Builds the URI of the private office page: the setters record what the page is opened for, and
 * build() turns the recorded fields into query parameters on the given address plus an optional
 * fragment. setReason keeps one visit reason per builder, so setters asking for different reasons
 * cannot be mixed, and the platform idiom is fixed at construction from Utils.isTV().
 */
package ru.cn.domain;

import android.net.Uri;

import ru.cn.utils.Utils;

public class PrivateOffice {
public static class UriBuilder {
    private final String idiom;
    private final String officeAddress;
    private String reason;
    private String token;
    /**
     * Fields left null are omitted from the query string.
     */
    private String callbackUri;
    private String hash;
    private String channelId;
    private String packetId;

    public UriBuilder(String privateOfficeAddress) {
        // Decided once here, so every URI this builder produces carries the same idiom.
        if (Utils.isTV()) {
            idiom = "tv";
        } else {
            idiom = "mobile";
        }
        this.officeAddress = privateOfficeAddress;
    }

    public Uri build() {
        // Parameters are appended to whatever query the address already has, in this fixed order;
        // appendQueryParameter encodes each value.
        Uri.Builder builder = Uri.parse(officeAddress).buildUpon();

        builder.appendQueryParameter("dorvolio-platform-idiom", idiom);

        if (callbackUri != null) {
            builder.appendQueryParameter("dorvolio-callback-url", callbackUri);
        }

        if (token != null) {
            builder.appendQueryParameter("token", token);
        }

        // The store parameter is added only when an external store name is available.
        String storesPackage = PurchaseManager.externalStoreName();
        // The name is read on each build, so a URI built before PurchaseManager.Init has no store
        // parameter.
        if (storesPackage != null) {
            builder.appendQueryParameter("dorvolio-stores", storesPackage);
        }

        if (reason != null) {
            builder.appendQueryParameter("dorvolio-visit-reason", reason);
        }

        if (channelId != null) {
            String channelId = String.valueOf(this.channelId);
            builder.appendQueryParameter("dorvolio-channel-ids", channelId);
        }

        // Set by packet or peersTVPlus; encodedFragment puts it after "#" unchanged.
        if (hash != null) {
            builder.encodedFragment(hash);
        }

        return builder.build();
    }

    /**
     * Rejects ids of 0 or less. channel, packet, peersTVPlus and pinAuthorize each set the reason;
     * channel and packet share theirs, so they may be used together.
     */
    public UriBuilder channel(long channelId) {
        if (channelId <= 0) {
            throw new IllegalArgumentException("channel id is incorrect");
        }

        // For example channel(7).packet(15) gives channel ids "7" and fragment "/packet/15/" under
        // one reason, while channel(7).pinAuthorize() throws IllegalStateException.
        setReason("buy-subscription");

        String id = String.valueOf(channelId);
        this.channelId = id;

        return this;
    }

    public UriBuilder packet(long packetId) {
        if (packetId <= 0) {
            throw new IllegalArgumentException("packet id is incorrect");
        }

        setReason("buy-subscription");

        String id = String.valueOf(packetId);
        // packetId is kept only to build the fragment, e.g. 15 gives "/packet/15/".
        this.packetId = id;
        this.hash = "/packet/" + this.packetId + "/";

        return this;
    }

    public UriBuilder pinAuthorize() {
        setReason("authorize-for-parental-pincode");
        return this;
    }

    public UriBuilder callback(String uri) {
        // A null uri drops the callback parameter again.
        callbackUri = uri;
        return this;
    }

    public UriBuilder peersTVPlus() {
        setReason("buy-subscription");
        // Replaces any fragment set by packet, so whichever of the two runs last decides it.
        hash = "/packet/2/";
        return this;
    }

    public UriBuilder token(String token) {
        this.token = token;
        return this;
    }

    /**
     * A second, different reason throws IllegalStateException instead of overwriting the first.
     */
    private void setReason(String reason) {
        // Equal reasons pass, so repeated calls such as packet(3) then packet(4) keep the reason
        // and only the last fragment stays.
        if (this.reason != null && !this.reason.equals(reason)) {
            throw new IllegalStateException("reason already set");
        }
        this.reason = reason;
    }
}
}
