/*
 * Stateless singleton Function that forwards each Map.Entry it gets to AdEventReporter's static
 * error-report helper.
 */
package ru.cn.ad;

import com.annimon.stream.function.Function;

import java.util.Map;

public final class _$$Lambda$AdEventReporter$oIr9yirfN3rWPBx4VbF___XEARg implements Function {
    public static final _$$Lambda$AdEventReporter$oIr9yirfN3rWPBx4VbF___XEARg INSTANCE = new _$$Lambda$AdEventReporter$oIr9yirfN3rWPBx4VbF___XEARg();

    private _$$Lambda$AdEventReporter$oIr9yirfN3rWPBx4VbF___XEARg() {
    }

    /**
     * Casts its input, so anything that is not a Map.Entry throws ClassCastException.
     */
    @Override
    public final Object apply(Object obj) {
        return AdEventReporter._lambda$reportError$0((Map.Entry) obj);
    }
}
