/*
 * Reports a crash only when the stack trace text from ag.a mentions "com.facebook.ads". The report
 * holds the values from g.b() and g.c() plus the trace, and o.a sends it with the application
 * context. After that the exception is always handed on, so the normal crash handling still runs.
 */
package com.facebook.ads.internal.d;

import android.content.Context;
import android.os.Process;

import com.facebook.ads.internal.f.g;
import com.facebook.ads.internal.f.j;
import com.facebook.ads.internal.event.p;
import com.facebook.ads.internal.util.ag;
import com.facebook.ads.internal.util.n;
import com.facebook.ads.internal.util.o;

/**
 * An {@link Thread.UncaughtExceptionHandler} that reports uncaught exceptions
 * coming from the ads SDK and then hands them on to the previous handler.
 */
public class b implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler a;

    private final Context b;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String stack = ag.a(e);

        // A null trace, or one without the SDK package name, skips reporting.
        if (stack != null && stack.contains("com.facebook.ads")) {
            n crashData = new n(stack, j.f);

            double reportNumber = g.b();
            String reportText = g.c();
            p errorReport = new p(
                    reportNumber,
                    reportText,
                    crashData);

            o.a(errorReport, b);
        }

        a(t, e);
    }

    public b(Thread.UncaughtExceptionHandler defaultHandler, Context
            context) {
        this.a = defaultHandler;

        // The context is required because reports are sent with it.
        if (context == null) {
            throw new IllegalArgumentException("Missing Context");
        }

        // The application context is kept because it lasts as long as the process, unlike a single
        // component's context.
        this.b = context.getApplicationContext();
    }

    private void a(Thread thread, Throwable exception) {
        if (a != null) {
            a.uncaughtException(thread, exception);
        } else {
            // With no previous handler, the process is ended here instead. Each attempt is wrapped
            // so that a failure cannot throw out of the handler.
            try {
                Process.killProcess(Process.myPid());

            } catch (Throwable inner) {
            }
            try {
                // This runs only if killProcess returned without ending the process.
                System.exit(10);

            } catch (Throwable inner) {
            }
        }
    }

}
