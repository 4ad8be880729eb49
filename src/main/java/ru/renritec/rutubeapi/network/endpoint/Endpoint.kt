/*
 * Holds a scheme, host and path for requests; getUrl joins them with a slash, so an empty path
 * still leaves a trailing slash.
 */
package ru.renritec.rutubeapi.network.endpoint

import ru.renritec.rutubeapi.network.common.SCHEME

open class Endpoint(
		val host: String,
		val path: String = "",
		val scheme : SCHEME = SCHEME.https
) {


	open fun getAdditionalGetParameters(): HashMap<String, String> {
		return HashMap()
	}


	open fun getRequiredHeaders(): ArrayList<Pair<String, String>> {
		return arrayListOf()
	}

	open fun getUrl(): String {
		return scheme.name + "://" + host + "/" + path
	}
}
