/*
 * Builds a support e-mail intent whose body is a block of diagnostic text covering app version,
 * device, network location, time, identifiers, current playback and the signed-in account. Callers
 * chain the setters on an instance from create(), then call build() for an ACTION_SEND intent or
 * buildInfo() for the text alone. setContext must be called first, because both paths read
 * resources and identifiers through the context. Playback fields left unset stay at 0 or null, and
 * their lines are left out.
 */
package ru.cn.domain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cn.api.ServiceLocator;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.registry.replies.Territory;
import ru.cn.api.registry.replies.WhereAmI;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.cn.utils.Utils;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.auth.ContractorAuth;
import ru.dorvolio.auth.data.Account;
import ru.onlain.tv.mobile.moe.R;

final public class FeedbackBuilder {
    private Context context;
    private SimplePlayerFragment.PlaybackMode playbackMode;
    private String channelTitle;
    private long channelId;
    private long telecastId;
    private long contractorId;

    /**
     * Builds the text as "Key: value" lines, each ending in a newline. Whole sections are
     * optional: location lines need a successful WhereAmI lookup, playback lines need a playback
     * mode, and account lines need an auth account.
     */
    private String generateInfo() {
        String info = "";
        WhereAmI whereAmI = null;
        try {
            // A failed lookup is only logged; whereAmI stays null and the IP, provider and
            // territory lines are skipped.
            whereAmI = ServiceLocator.getWhereAmI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String buildName = Utils.getAppVersionName(context);

        String os = Utils.getOSString();

        info += "Version: " + buildName + " " + os + "\n";

        String deviceModel = Utils.getDeviceString();

        String deviceType = Utils.getDeviceTypeString(context);

        info += "Device: " + deviceModel + " " + deviceType + "\n";

        if (whereAmI != null) {
            // This localized fallback replaces a null IP, provider name or territory title, so
            // those lines are still written.
            String unknown = context.getString(R.string.string_7f0f010f);
            String ipAddress = notNull(whereAmI.ipAddress, unknown);
            info += "IP: " + ipAddress + "\n";

            if (whereAmI.contractor != null) {
                String provider = notNull(whereAmI.contractor.name, unknown);
                info += "Provider: " + provider + "\n";
            }

            Territory territory = whereAmI.getTerritory();
            if (territory != null) {
                String city = notNull(territory.title, unknown);
                info += "Territory: " + city + "\n";
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z", Locale.getDefault());
        Date now = new Date();
        String date = formatter.format(now);
        info += "Date: " + date + "\n";

        String uidHash = Utils.getUUID(context);
        info += "Uid: " + uidHash + "\n";

        String duid = DorvolioTracker.getDuid(context);
        info += "Duid: " + duid + "\n";

        if (playbackMode != null) {
            info += "PlaybackMode: " + playbackMode.name() + "\n";

            // Ids of 0 or below count as unset; for example, a channelId of 0 adds no "ChannelId"
            // line even when a playback mode is set.
            if (contractorId > 0) {
                info += "Contractor: " + contractorId + "\n";
            }

            if (!TextUtils.isEmpty(channelTitle)) {
                info += "Channel: " + channelTitle + "\n";
            }

            if (channelId > 0) {
                info += "ChannelId: " + channelId + "\n";
            }

            if (telecastId > 0) {
                info += "Telecast: " + telecastId + "\n";
            }
        }

        try {
            long authContractorId = 0;
            // The contractor id is passed only when one was set, otherwise null. If no auth
            // service is found, authContractorId stays 0 and is still passed to getContractorAuth.
            Service authService = ServiceLocator.getRegistryService(
                    Service.Type.auth,
                    contractorId > 0 ? Long.valueOf(contractorId) : null
            );

            if (authService != null) {
                authContractorId = authService.getContractorId();
            }

            ContractorAuth auth = Auth.INSTANCE.getContractorAuth(authContractorId);
            if (auth != null) {
                Account account = auth.currentAccountOrNull();
                if (account != null) {
                    // Login and Account ID are written only for personal accounts, while the Token
                    // line is written for any account type.
                    if (account instanceof Account.Personal) {
                        info += "Login: " + ((Account.Personal) account).getUsername() + "\n";
                    }
                    info += "Token: " + account.getToken().getAccessToken() + "\n";

                    if (account instanceof Account.Personal) {
                        if (((Account.Personal) account).getAccountId() != null) {
                            info += "Account ID: " + ((Account.Personal) account).getAccountId() + "\n";
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return info;
    }

    private String generateTitle() {
        String device = Utils.getUUID(context);
        // The subject is the device UUID in square brackets followed by a localized title.
        return "[" + device + "] " + context.getString(R.string.string_7f0f010e);
    }

    private String generateBody() {
        return context.getString(R.string.string_7f0f010a) + "\n" + generateInfo();
    }

    private Intent generateIntent() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type directs the chooser to e-mail apps; the single recipient
        // address comes from resources.
        sendIntent.setType("message/rfc822");
        String[] emails = {context.getString(R.string.string_7f0f010d)};
        sendIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, generateTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, generateBody());
        return sendIntent;
    }

    /**
     * Returns defaultStr for null, and otherwise the String.valueOf form of the object.
     */
    private static <T> String notNull(T obj, String defaultStr) {
        if (obj == null) {
            return defaultStr;
        }
        return String.valueOf(obj);
    }

    public static FeedbackBuilder create() {
        return new FeedbackBuilder();
    }

    private FeedbackBuilder() {
    }

    /**
     * Only build checks the context; buildInfo goes straight to generateInfo, so setContext must
     * come before it too.
     */
    public Intent build() {
        if (context == null) {
            throw new IllegalStateException("Context must not be null");
        }
        return generateIntent();
    }

    public String buildInfo() {
        return generateInfo();
    }

    public FeedbackBuilder setChanelId(long channelId) {
        this.channelId = channelId;
        return this;
    }

    public FeedbackBuilder setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    public FeedbackBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public FeedbackBuilder setContractorId(long contractorId) {
        this.contractorId = contractorId;
        return this;
    }

    public FeedbackBuilder setPlaybackMode(SimplePlayerFragment.PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
        return this;
    }

    public FeedbackBuilder setTelecastId(long telecastId) {
        this.telecastId = telecastId;
        return this;
    }
}
