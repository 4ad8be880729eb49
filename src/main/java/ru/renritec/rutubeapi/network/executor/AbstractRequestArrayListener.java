/*
 * Batch callback: each request object is mapped to its response, so results are found by the
 * request that produced them.
 */
package ru.renritec.rutubeapi.network.executor;

import java.util.Map;

import ru.renritec.rutubeapi.network.request.base.BaseRequest;
import ru.renritec.rutubeapi.network.request.base.BaseResponse;

/**
 * Called once every request of RtNetworkExecutor.executeList has finished, with each one's response.
 */
public abstract class AbstractRequestArrayListener {

    public abstract void onFinish(Map<BaseRequest<? extends BaseResponse>, BaseResponse> responses);
}
