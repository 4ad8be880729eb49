/*
 * Keeps the values given at init and sends each report as one GET to the tracking service.
 * sendReport moves the work to an IO thread, where the service location is looked up. The query is
 * then built from the stored values and the report's fields. A missing init or a missing location
 * drops the report with a warning.
 */
package ru.dorvolio.mediascope.internal

import android.net.Uri
import io.reactivex.schedulers.Schedulers
import ru.cn.api.ServiceLocator
import ru.cn.api.registry.replies.Service
import ru.dorvolio.httpclient.HttpClient
import ru.dorvolio.mediascope.MediaScopeDeviceType
import ru.dorvolio.mediascope.internal.domain.data.MediaScopeReportArgs
import timber.log.Timber

internal object MediaScopeCore {
    /**
     * Null until init runs; reports are dropped while it stays null.
     */
    private var appId: String? = null
    private var deviceType: MediaScopeDeviceType? = null
    private var gadId: String? = null

    fun init(appId: String, deviceType: MediaScopeDeviceType, gadId: String?) {
        this.appId = appId
        this.deviceType = deviceType
        this.gadId = gadId
    }

    /**
     * One GET per report, under the tracking service, whose location comes from the registry; the
     * look-up may need the network, so the report is built off the caller's thread.
     */
    fun sendReport(args: MediaScopeReportArgs) {
        val appId = appId ?: return Timber.tag("MediaScope").w("Skip report: MediaScope.init was not called")
        // appId is passed as read now, so the scheduled task does not read the field again.
        Schedulers.io().scheduleDirect { sendReport(appId, args) }
    }

    private fun sendReport(appId: String, args: MediaScopeReportArgs) {
        val location = ServiceLocator.location(Service.Type.tracking)
            ?: return Timber.tag("MediaScope").w("Skip report: the tracking service is not known")
        // For appId "a" the URL reads location + "mediascope/?apid=a&dvtp=android&catid=...", and
        // the builder encodes each value.
        val builder = Uri.parse(location + "mediascope/").buildUpon()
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
        // advid is added only when a gadId was given at init.
        gadId?.let { builder.appendQueryParameter("advid", it) }
        HttpClient.sendRequestAsync(builder.build().toString(), null)
    }
}
