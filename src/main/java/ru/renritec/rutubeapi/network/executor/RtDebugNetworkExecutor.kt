/*
 * Serves requests from bundled asset files whenever the request URL matches a configured mock, and
 * otherwise hands them to the parent executor. The init block turns each key and asset pair into a
 * substring pattern in urlMocks. execRequestSync builds the full URL, asks mockUrl for the first
 * matching asset path, waits the request's debug delay, then reads the asset and builds a response
 * from its text. Because the first match wins, the order in which mocks are added decides which
 * asset serves a URL.
 */
package ru.renritec.rutubeapi.network.executor

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.request.base.BaseRequest
import ru.renritec.rutubeapi.network.request.base.BaseResponse
import ru.renritec.rutubeapi.network.utils.Functions
import ru.renritec.rutubeapi.network.utils.addParametersToUrl

/**
 * Network executor that serves matching requests from local asset mocks.
 */
class RtDebugNetworkExecutor(
    context: Context, endpoint: Endpoint,
    loggingEnabled: Boolean = true,
    authDelegate: RtAuthDelegate?
) : RtNetworkExecutor(context, endpoint, loggingEnabled, authDelegate) {
    /**
     * Ordered pairs of pattern and asset name; this initializer runs before the init block below,
     * since property initializers and init blocks execute in declaration order.
     */
    private var urlMocks: MutableList<Pair<Pattern, String>> = ArrayList()

    override fun <E : BaseResponse, T : BaseRequest<out E>> execRequestSync(request: T): E {
        val url = request.getUrl(endpoint)
        val fullUrl = url.trim().addParametersToUrl(endpoint.getAdditionalGetParameters())
        // The lookup uses the URL with the endpoint's extra GET parameters appended, so a key can
        // match text in those parameters as well as in the path.
        val mockUrl = mockUrl(fullUrl!!)
        if (mockUrl == null) {
            return super.execRequestSync(request)
        }
        if (debugLogEnabled) {
            Functions.log(tag, "Debug request: $fullUrl")
        }
        // Blocks the calling thread for the request's own debug delay before the asset is read.
        Thread.sleep(request.debugDelayMillis())
        val assetStr = loadAssetTextAsString(context, mockUrl)
        // A readable asset gives status 200, even an empty one read as an empty string; a missing
        // or unreadable asset gives null text and status 404.
        return createResponseFromString(request, assetStr, if (assetStr !== null) 200 else 404, null)
    }

    /**
     * Rejoins the asset's lines with single newlines, so CRLF endings become LF and any trailing
     * newline is dropped; returns null after logging if opening or reading fails.
     */
    private fun loadAssetTextAsString(context: Context, name: String): String? {
        var `in`: BufferedReader? = null
        try {
            `in` = BufferedReader(InputStreamReader(context.assets.open(name)))
            var str: String?
            var isFirst = true
            val buf = StringBuilder()
            while (`in`.readLine().also { str = it } != null) {
                if (isFirst) isFirst = false else buf.append('\n')
                buf.append(str)
            }
            return buf.toString()
        } catch (e: IOException) {
            Log.e(tag, "Error opening asset $name")
        } finally {
            // Stays null when assets.open threw, so only an opened reader is closed; a failed
            // close is logged and the text already built is still returned.
            if (`in` != null) {
                try {
                    `in`.close()
                } catch (e: IOException) {
                    Log.e(tag, "Error closing asset $name")
                }
            }
        }
        return null
    }

    /**
     * matches() must cover the whole input, hence the leading and trailing .* added to every
     * pattern in init.
     */
    private fun matches(regexp: Pattern, test: String): Boolean {
        val matcher = regexp.matcher(test)
        return matcher.matches()
    }

    /**
     * Returns the first matching asset in list order with the test/network/ prefix, e.g. a URL
     * containing VAST/DEBUG_EVENT gives test/network/vast/empty.xml; null means no mock applies.
     */
    private fun mockUrl(url: String): String? {
        for ((first, second) in urlMocks) {
            if (matches(first, url)) {
                return DEBUG_URL_PREFIX + second
            }
        }
        return null
    }

    /********** Dev debug mocks  ********************************************************************************/
    companion object {
        private const val DEBUG_URL_PREFIX = "test/network/"
        /**
         * Ids containing DEBUG_ line up with the mock keys below; the other ids contain no key of
         * their own. A URL ending in options/DEBUG_ matches only the catch-all options/DEBUG_
         * entry.
         */
        val testVideos: ArrayList<TestVideo> = arrayListOf(
            TestVideo(
                "Moana trailer [RENRITEC]",
                "31b8b34f080f218064d3358775a4f59f"
            ),
            TestVideo("Dash DRM [LOCAL]", "DEBUG_DASH_DRM"),
            TestVideo("Vpaid JS preroll", "DEBUG_VPAID_JS"),
            TestVideo("MRAID JS preroll", "DEBUG_MRAID_JS"),
            TestVideo(
                "Preroll, current test [LOCAL]",
                "DEBUG_CLICKABLE_ROLL"
            ),
            TestVideo(
                "Pausebanner, start 10, delay 5, count 3 [LOCAL]",
                "DEBUG_PAUSEBANNER"
            ),
            TestVideo(
                "Preroll, double media file [LOCAL]",
                "DEBUG_DOUBLE_MEDIA_FILE"
            ),
            TestVideo(
                "Pauseroll and pauserollblock",
                "DEBUG_PAUSEROLLS"
            ),
            TestVideo("3 prerolls: all clickable [LOCAL]", "DEBUG_TRIPLE_PREROLL"),
            TestVideo("Preroll, clickable [LOCAL]", "DEBUG_"),
            TestVideo("Postroll [LOCAL]", "DEBUG_POSTROLL"),
            TestVideo("Preroll. not clickable [LOCAL]", "DEBUG_PREROLL_NOCLICK"),
            TestVideo(
                "Midroll, cuepoint at 5 sec [LOCAL]",
                "DEBUG_CUEPOINT_5_sec"
            ),
            TestVideo("Midroll, at 10 sec [LOCAL]", "DEBUG_MIDROLL"),
            TestVideo(
                "Midroll, at 10 sec, count = 2 [LOCAL]",
                "DEBUG_MIDROLL_COUNT_2"
            ),
            TestVideo(
                "3 midrolls, at 10 sec [LOCAL]",
                "DEBUG_TRIPLE_MIDROLL"
            ),
            TestVideo("Video 18+ [RENRITEC]", "da100ee5d0c5c215c3e0d8bd51b761db"),
            TestVideo(
                "ТНТ. Best, Полчаса юмора про коррупцию [RENRITEC]",
                "e6e4176cde05acca02c9dee846e0b05e"
            ),
            TestVideo(
                "ТНТ. Best, Полчаса юмора про актёров [RENRITEC]",
                "c33c1c22d34327d864ad9e62bd536052"
            ),
            TestVideo(
                "Live stream without DVR [RENRITEC]",
                "546602986e6a424d74d594876ddb3f04"
            ),
            TestVideo(
                "Live stream with DVR [RENRITEC]",
                "42a58f895935bbf495089a2e1fe15e46"
            )
        )
    }

    /**
     * Keys are plain substrings of the request URL, and mockUrl stops at the first match, so a key
     * that is a prefix of another must be added after it.
     */
    init {
        val webMocks = ArrayList<Pair<String, String>>()

        //vast mocks
        webMocks.add(Pair("VAST/DEBUG_VPAID_JS", "vast/vpaid_js.xml"))
        webMocks.add(Pair("VAST/DEBUG_MRAID_JS", "vast/mraid_js.xml"))
        webMocks.add(Pair("VAST/DEBUG_NOBANNER", "vast/nobanner.xml"))
        webMocks.add(Pair("VAST/DEBUG_CURRENT_TEST", "vast/current_test.xml"))
        webMocks.add(
            Pair(
                "VAST/DEBUG_DOUBLE_MEDIA_FILE",
                "vast/roll_double_media_file.xml"
            )
        )
        webMocks.add(
            Pair(
                "VAST/DEBUG_CLICKABLE_ROLL",
                "vast/default_roll.xml"
            )
        )
        webMocks.add(
            Pair(
                "VAST/DEBUG_WRAPPER_DEFAULT_ROLL",
                "vast/wrapper_default_roll.xml"
            )
        )

        webMocks.add(Pair("VAST/DEBUG_NOCLICK_ROLL", "vast/non_clickable_roll.xml"))
        webMocks.add(Pair("VAST/DEBUG_EVENT", "vast/empty.xml"))

        //options
        webMocks.add(Pair("options/DEBUG_DASH_DRM", "options/options_dash_drm.json"))
        webMocks.add(
            Pair(
                "options/DEBUG_PREROLL_CURRENT_TEXT",
                "options/options_preroll_skip_test.json"
            )
        )
        webMocks.add(Pair("options/DEBUG_VPAID_JS", "options/vpaid_js.json"))
        webMocks.add(Pair("options/DEBUG_MRAID_JS", "options/mraid_js.json"))
        webMocks.add(Pair("options/DEBUG_TRIPLE_PREROLL", "options/triple_preroll.json"))
        webMocks.add(
            Pair(
                "options/DEBUG_DOUBLE_MEDIA_FILE",
                "options/preroll_double_media_file.json"
            )
        )
        // Added before options/DEBUG_MIDROLL, which as a substring would also match a URL
        // containing options/DEBUG_MIDROLL_COUNT_2 and serve midroll.json instead.
        webMocks.add(Pair("options/DEBUG_MIDROLL_COUNT_2", "options/midroll_count_2.json"))
        webMocks.add(Pair("options/DEBUG_MIDROLL", "options/midroll.json"))
        webMocks.add(
            Pair(
                "options/DEBUG_WRAPPER_DEFAULT_ROLL",
                "options/preroll_wrapper.json"
            )
        )
        webMocks.add(Pair("options/DEBUG_POSTROLL", "options/postroll.json"))
        webMocks.add(
            Pair(
                "options/DEBUG_PAUSEROLLS",
                "options/pauseroll_and_pauserollblock.json"
            )
        )
        webMocks.add(
            Pair(
                "options/DEBUG_PAUSEBANNER",
                "options/pausebanner.json"
            )
        )
        webMocks.add(Pair("options/DEBUG_TRIPLE_MIDROLL", "options/triple_midroll.json"))
        // Reuses midroll.json; this id also has its own trackinfo entry below.
        webMocks.add(Pair("options/DEBUG_CUEPOINT_5_sec", "options/midroll.json"))
        webMocks.add(
            Pair(
                "options/DEBUG_PREROLL_NOCLICK",
                "options/options_preroll_not_clickable.json"
            )
        )
        // Catch-all for any options URL containing DEBUG_, so it has to stay last among the
        // options entries; options/DEBUG_CLICKABLE_ROLL has no specific entry and ends up here.
        webMocks.add(
            Pair(
                "options/DEBUG_",
                "options/options_preroll_clickable.json"
            )
        )

        //trackinfo
        webMocks.add(
            Pair(
                "trackinfo/DEBUG_CUEPOINT_5_sec",
                "trackinfo/trackinfo_cuepoints.json"
            )
        )
        webMocks.add(
            Pair(
                "trackinfo/DEBUG_",
                "trackinfo/default_trackinfo.json"
            )
        )
        // Key characters are read as regex syntax; the current keys hold only letters, digits,
        // underscores and slashes, so each matches literally.
        for (webMock in webMocks) {
            urlMocks.add(
                Pair(
                    Pattern.compile(".*" + webMock.first + ".*", Pattern.MULTILINE),
                    webMock.second
                )
            )
        }
    }
}
