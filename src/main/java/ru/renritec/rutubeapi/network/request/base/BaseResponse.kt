/*
 * Holds the status code, exception, headers and source request common to all responses; isSuccess
 * and wasCancelled derive from code and exception.
 */
package ru.renritec.rutubeapi.network.request.base

import java.io.Serializable
import ru.renritec.rutubeapi.network.executor.exception.RequestCancelledException

open class BaseResponse : Serializable {


    var code: Int? = null

    /** Исключение если из-за него был запрос некорректно завершен  */
    var exception: Exception? = null

    /**
     * Transient, so serializing a response leaves out the request.
     */
    @Transient
    var request: BaseRequest<out BaseResponse>? = null

    /** Заголовки ответа */
    var headers: Map<String, List<String>>? = null


    /** не обязательный флаг, но используемый при некоторых нестандартных условиях */
    var responseIsNull: Boolean? = null


    /**
     * Example: code 204 without an exception is success; 205, a null code or any exception is not.
     */
    open val isSuccess: Boolean
        get() = code != null && code in 200..204 && exception == null


    fun wasCancelled(): Boolean = exception is RequestCancelledException


}
