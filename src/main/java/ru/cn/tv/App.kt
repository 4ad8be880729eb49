/*
 * Application class that sets up process-wide services before any component runs.
 * attachBaseContext opens the Toothpick scope and installs the shared modules and the auth client.
 * onCreate then starts utilities, HTTP, restrictions, analytics and media measurement, adds TV or
 * mobile setup, and plants the logging trees last. The scope field is shared by both callbacks, so
 * the platform running attachBaseContext before onCreate is what has it set when onCreate installs
 * StbModule.
 */
package ru.cn.tv

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.support.multidex.MultiDex
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import ru.cn.di.ApplicationModule
import ru.cn.di.CatalogueModule
import ru.cn.di.StbModule
import ru.cn.domain.PurchaseManager
import ru.cn.domain.statistics.AnalyticsManager
import ru.cn.timbertree.CrashlyticsTree
import ru.cn.timbertree.PlayerTrackerTree
import ru.cn.tv.mobile.reminder.MobileReminderIntentFactory
import ru.cn.tv.mobile.reminder.MobileRemindersConfig
import ru.cn.utils.Utils
import ru.cn.utils.customization.Config
import ru.dorvolio.auth.Auth
import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.httpclient.HttpClient
import ru.dorvolio.mediascope.MediaScope
import ru.dorvolio.mediascope.MediaScopeDeviceType
import ru.dorvolio.networkchange.NetworkChangeReceiver
import ru.dorvolio.reminder.Reminders
import timber.log.Timber
import toothpick.Scope
import toothpick.Toothpick
import toothpick.configuration.Configuration

class App : Application() {

    private lateinit var scope: Scope

    /**
     * Returns the Base64 SHA digest of the first signing certificate, without line wrapping. It
     * returns null when there are no signatures, the package is not found or the algorithm is
     * missing; later signatures are ignored.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getSignature(context: Context): String? {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            if (packageInfo.signatures.isNullOrEmpty()) return null
            val signature = packageInfo.signatures!![0]
            val digest = MessageDigest.getInstance("SHA")
            digest.update(signature.toByteArray())
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
        return null
    }

    private fun mediaScopeInit() = MediaScope.init(
        "ru.cn.tv",
        MediaScopeDeviceType.ANDROID, Utils.getGadId(this)
    )

    override fun onCreate() {
        super.onCreate()
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            Timber.i("Application started, version %s", packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        Utils.init(this)
        clearCacheOnNetworkChanges()
        HttpClient.initialize(
            this,
            Utils.getOSString(),
            Utils.getDeviceTypeString(this),
            Utils.getDeviceString()
        )
        Config.setupRestrictions(this)
        // Purchases are set up only in the main process, and analytics is told which kind of
        // process this is.
        val isMainProcess = isMainProcess()
        if (isMainProcess)
            PurchaseManager.Init(this)
        AnalyticsManager.initialize(this, isMainProcess, false)
        mediaScopeInit()
        // TV devices add StbModule to the scope opened in attachBaseContext; other devices set up
        // reminders instead.
        if (Utils.isTV()) {
            scope.installModules(StbModule())
        } else {
            Reminders.init(
                this,
                MobileRemindersConfig.create(this),
                MobileReminderIntentFactory()
            )
        }

        // The trees are planted at the end, so earlier Timber calls in onCreate, such as the
        // version line, do not reach these two trees.
        Timber.plant(CrashlyticsTree())
        Timber.plant(PlayerTrackerTree())
    }

    /**
     * Asks the provider under the ru.cn.api.tw authority to drop its cache by deleting on its
     * clear_cache path; the provider decides what is removed.
     */
    private fun clearCache(context: Context) {
        val clearCacheUri = Uri.Builder()
            .scheme("content")
            .authority("ru.cn.api.tw")
            .appendPath("clear_cache").build()

        context.contentResolver.delete(clearCacheUri, null, null)
    }

    private fun clearCacheOnNetworkChanges() = NetworkChangeReceiver.addListener {
        Timber.i("Clear cache on network change!")
        clearCache(it)
    }

    /**
     * Looks up this pid among the running processes. If no entry matches, the name stays the
     * package name, so the check still reports the main process.
     */
    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        var processName = packageName

        val mActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager

        mActivityManager.runningAppProcesses
            .find { pid == it.pid }
            ?.let { processName = it.processName }

        return processName == packageName
    }


    /**
     * MultiDex is installed first so later calls can load classes from secondary dex files. The
     * production configuration is set before the scope is opened, and its modules are installed
     * before onCreate uses the scope.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        Toothpick.setConfiguration(Configuration.forProduction())
        scope = Toothpick.openScope(this)
        scope.installModules(ApplicationModule(this))
        scope.installModules(CatalogueModule())
        Auth.init(
            this,
            AuthClient(clientId = "YOUR_VK_CLIENT_ID", clientSecret = "YOUR_VK_CLIENT_SECRET", applicationFingerprint = getSignature(base))
        )
    }
}
