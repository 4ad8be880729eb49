/*
 * Binds to BytefogService, passing the configured uid as an intent extra, and keeps the binding
 * state in two fields: isStarting while a bind is pending and mService once connected. When the
 * connection comes up it registers a remote listener and tells the InstanceListener that the
 * service is ready; stream errors from the service are passed to that listener too. When the
 * connection drops it clears the state, queues a crash dump upload and posts a rebind unless the
 * listener declines. The constructor queues a crash dump upload and starts the first bind.
 */
package ru.dorvolio.bytefog.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

class ServiceProxy implements Instance {

    private static final String TAG = "ServiceProxy";
    private BytefogConfig bytefogConfig;
    private IService mService;
    /**
     * True from just before bindService until a connection callback or a failed bind, so repeated
     * start calls cannot stack up pending binds.
     */
    private boolean isStarting;
    private Context context;
    private InstanceListener listener;
    /**
     * A one-thread pool runs upload jobs one after another, away from the caller's thread.
     */
    private Executor crashDumpUpdloadExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * The no-argument Handler is tied to the Looper of the thread that builds this proxy, so
     * restarts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Binding starts here, before any listener can be set, so a caller that sets the listener
     * afterwards should check isReady() in case the connection has already been made.
     */
    public ServiceProxy(Context context, BytefogConfig bytefogConfig) {
        this.context = context;
        this.bytefogConfig = bytefogConfig;
        scheduleCrashDumpsUpload();
        startService();
    }

    @Override
    public boolean isStarting() {
        return isStarting;
    }

    @Override
    public boolean isReady() {
        return mService != null;
    }

    @Override
    public void setListener(InstanceListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        startService();
    }

    public void startService() {
        // Does nothing if already connected or while a bind is pending, so start() and the restart
        // runnable never start a second bind.
        if (!isReady() && !isStarting) {
            Intent intent = new Intent(context, BytefogService.class);
            intent.putExtra("EXTRA_UID", bytefogConfig.getUid());
            isStarting = true;
            // A false return means the bind was refused; clearing the flag lets a later start()
            // try again.
            if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                isStarting = false;
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            String processName = ProcessUtils.myProcessName(context);
            Log.d(TAG, "Bytefog service is connected [" + processName + "]");
            // mService is set before isStarting is cleared, so isReady() turns true before
            // isStarting() turns false.
            mService = IService.Stub.asInterface(service);
            isStarting = false;
            // A failed listener registration is only logged, and the ready event is still sent.
            try {
                mService.setListener(serviceListener);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException in BytefogService.setListener()", e);
            }
            if (listener != null) {
                listener.onBytefogServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            String processName = ProcessUtils.myProcessName(context);
            Log.d(TAG, "Bytefog service is disconnected [" + processName + "]");
            mService = null;
            isStarting = false;
            scheduleCrashDumpsUpload();
            // Without a listener the service is always rebound; with one, its return value
            // decides.
            boolean needRestart = true;
            if (listener != null) {
                needRestart = listener.onBytefogServiceDown();
            }
            if (needRestart) {
                scheduleServiceRestart();
            }
        }
    };

    IServiceListener.Stub serviceListener = new IServiceListener.Stub() {
        @Override
        public void onUpdateResult(UpdateInfo UpdateInfo) throws RemoteException {

        }

        // Forwards the HLS error code unchanged to the current listener, if any.
        @Override
        public void hlsErrorCallback(int hlsErrorCode) throws RemoteException {
            if (listener != null) {
                listener.onStreamError(hlsErrorCode);
            }
        }
    };

    @Override
    public String convertBytefogMagnetToHlsPlaylistUri(String magnetUri) {
        try {
            // Returns null when the service is not ready; remote failures also return null.
            IService service = mService;
            if (service == null) {
                return null;
            }
            return service.convertBytefogMagnetToHlsPlaylistUri(magnetUri);
        } catch (RemoteException e) {
            Log.d(TAG, "Magnet conversion error", e);
            return null;
        }
    }

    @Override
    public void cancelAllRequests() {
        // Nothing is sent when not connected, and remote failures are ignored.
        if (isReady()) {
            try {
                mService.cancelAllRequests();
            } catch (RemoteException ignored) {
            }
        }
    }

    private void scheduleServiceRestart() {
        Log.i(TAG, "Scheduling bytefog service restart...");
        // Removing any pending copy first keeps at most one restart queued.
        handler.removeCallbacks(restartServiceRunnable);
        handler.post(restartServiceRunnable);
    }

    private final Runnable restartServiceRunnable = new Runnable() {
        @Override
        public void run() {
            startService();
        }
    };

    public void scheduleCrashDumpsUpload() {
        // Each call makes a new uploader from the uid and the app's data directory.
        CrashDumpUploader crashDumpUploader = new CrashDumpUploader(
                bytefogConfig.getUid(),
                context.getApplicationInfo().dataDir
        );
        crashDumpUpdloadExecutor.execute(crashDumpUploader);
    }

}
