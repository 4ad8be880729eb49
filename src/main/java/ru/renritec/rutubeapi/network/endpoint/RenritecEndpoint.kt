/*
 * Endpoint variant that defaults to plain HTTP and asks every request to send an Accept header for
 * JSON.
 */
package ru.renritec.rutubeapi.network.endpoint

import ru.renritec.rutubeapi.network.common.SCHEME

internal class RenritecEndpoint(host:String, path:String,scheme: SCHEME = SCHEME.http) : Endpoint(host, path,scheme) {

    override fun getRequiredHeaders(): ArrayList<Pair<String, String>> {

        return arrayListOf(Pair("Accept", "application/json"))

    }

}
