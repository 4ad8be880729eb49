/*
 * All three hooks do nothing by default, so a subclass overrides only those it needs; errors
 * arrive as the same response type.
 */
package ru.renritec.rutubeapi.network.executor;

import ru.renritec.rutubeapi.network.request.base.BaseResponse;

/**
 * Result callbacks of one request, called on the main thread: onSuccess or onError, then
 * onAfterRequest.
 */
public abstract class AbstractRequestListener<E extends BaseResponse> {

    public void onSuccess(E response) {
    }

    public void onError(E response) {
    }

    public void onAfterRequest(E response) {
    }
}
