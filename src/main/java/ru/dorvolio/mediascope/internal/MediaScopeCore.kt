package ru.dorvolio.mediascope.internal

import android.net.Uri
import ru.dorvolio.httpclient.HttpClient
import ru.dorvolio.mediascope.MediaScopeDeviceType
import ru.dorvolio.mediascope.internal.domain.data.MediaScopeReportArgs
import timber.log.Timber

internal object MediaScopeCore {
    private var appId: String? = null
    private var deviceType: MediaScopeDeviceType? = null
    private var gadId: String? = null

    fun init(appId: String, deviceType: MediaScopeDeviceType, gadId: String?) {
        this.appId = appId
        this.deviceType = deviceType
        this.gadId = gadId
    }

    /** One GET per report; the server is a setting, "mediascope.url", this machine by default. */
    fun sendReport(args: MediaScopeReportArgs) {
        val appId = appId ?: return Timber.tag("MediaScope").w("Skip report: MediaScope.init was not called")
        val builder = Uri.parse(System.getProperty("mediascope.url", "http://127.0.0.1:8080/mediascope/")).buildUpon()
            .appendQueryParameter("apid", appId)
            .appendQueryParameter("dvtp", deviceType?.code)
            .appendQueryParameter("catid", args.catId)
            .appendQueryParameter("vcid", args.vcId)
            .appendQueryParameter("vcver", args.vcVersion)
            .appendQueryParameter("fts", args.fts)
            .appendQueryParameter("vts", args.vts)
            .appendQueryParameter("evtp", args.eventType)
            .appendQueryParameter("accnt", args.accountName)
            .appendQueryParameter("tmsec", args.tmsec)
        gadId?.let { builder.appendQueryParameter("advid", it) }
        HttpClient.sendRequestAsync(builder.build().toString(), null)
    }
}
