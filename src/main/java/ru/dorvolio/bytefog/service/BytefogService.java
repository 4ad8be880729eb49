/*
 * Android bound service that creates one BytefogEngine on first bind from the EXTRA_UID intent
 * extra. It hands out a binder whose calls go straight to that engine. The client's listener is
 * stored through the binder and receives the engine's stream errors, and onDestroy shuts the
 * engine down.
 */
package ru.dorvolio.bytefog.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import ru.dorvolio.bytefog.engine.BytefogEngine;

/**
 * Runs the P2P engine and lets clients bind to it: a magnet URI is turned into a local HLS playlist
 * URL, and the engine's stream errors go to the client's listener.
 */
public class BytefogService extends Service {
    private static final String TAG = "BytefogService";

    private BytefogEngine engine;
    private IServiceListener listener;

    private final IService.Stub binder = new IService.Stub() {
        @Override
        public void setListener(IServiceListener serviceListener) {
            listener = serviceListener;
        }

        @Override
        public String convertBytefogMagnetToHlsPlaylistUri(String magnetUri) {
            // Returns null when the engine failed to start, so a client may get no URL.
            return engine != null ? engine.hlsPlaylistUri(magnetUri) : null;
        }

        @Override
        public void cancelAllRequests() {
            if (engine != null) {
                engine.cancelAll();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The first bind that constructs an engine successfully keeps it, and later binds reuse it
        // and ignore their EXTRA_UID. If construction throws, engine stays null and the next bind
        // tries again.
        if (engine == null) {
            try {
                engine = new BytefogEngine(intent.getStringExtra("EXTRA_UID"));
                engine.setErrorCallback(this::onStreamError);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start the engine", e);
            }
        }
        return binder;
    }

    private void onStreamError(int code) {
        // The field is read once into a local, so a concurrent setListener cannot make the null
        // check and the call see different listeners.
        IServiceListener current = listener;
        if (current == null) {
            return;
        }
        try {
            current.hlsErrorCallback(code);
        } catch (RemoteException e) {
            Log.d(TAG, "Client is gone", e);
        }
    }

    @Override
    public void onDestroy() {
        if (engine != null) {
            engine.shutdown();
            engine = null;
        }
        super.onDestroy();
    }
}
