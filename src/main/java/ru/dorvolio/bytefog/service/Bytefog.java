/*
 * Holds one service proxy for the whole process. initialize must run first, or instance returns
 * null.
 */
package ru.dorvolio.bytefog.service;

import android.content.Context;

/**
 * The process-wide Bytefog instance: a proxy to the bound BytefogService.
 */
public final class Bytefog {
    private static Instance instance;

    private Bytefog() {
    }

    /** Only the first call has an effect. */
    public static synchronized void initialize(Context context, BytefogConfig config) {
        if (instance == null) {
            instance = new ServiceProxy(context, config);
        }
    }

    /**
     * Synchronized together with initialize, so a caller sees the proxy once it has been set.
     */
    public static synchronized Instance instance() {
        return instance;
    }
}
