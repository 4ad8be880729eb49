/*
 * Parent type that JSON response classes extend and that BaseJsonRequest requires for its T.
 */
package ru.renritec.rutubeapi.network.request.base

import java.io.Serializable

open class BaseJsonResponse : BaseResponse(), Serializable
