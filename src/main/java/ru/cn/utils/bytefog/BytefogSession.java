/*
 * Wraps the Bytefog streaming library so a magnet URI can be played through a local HLS playlist
 * address. The constructor initializes the library once per process and installs a BytefogWrapper
 * as the instance listener. start() delivers the converted address at once when the service is
 * ready, or starts the service and waits for its ready callback. Failures reach the
 * OnErrorListener as negative codes, so set it before start() to hear about conversion failures.
 * stop() switches to a listener that ignores all events and then cancels every request.
 */
package ru.cn.utils.bytefog;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import ru.cn.utils.Utils;
import ru.dorvolio.bytefog.service.Bytefog;
import ru.dorvolio.bytefog.service.BytefogConfig;
import ru.dorvolio.bytefog.service.Instance;
import ru.dorvolio.bytefog.service.InstanceListener;

public class BytefogSession {

	/**
	 * Static, so only the first session in the process configures the library with the device
	 * UUID; later sessions reuse that setup.
	 */
	private static boolean initialized = false;
	private BytefogWrapper bytefogWrapper;

	public BytefogSession(Context context, Uri magnetUri) {
		if (!initialized) {
			final BytefogConfig config = new BytefogConfig();
			final String uuid = Utils.getUUID(context);
			config.setUid(uuid);

			// Hands the library the application context rather than the caller's context.
			Bytefog.initialize(context.getApplicationContext(), config);

			initialized = true;
		}
		bytefogWrapper = new BytefogWrapper(magnetUri);
		// The instance holds one listener, so each new session replaces the previous session's
		// wrapper.
		Bytefog.instance().setListener(bytefogWrapper);
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		bytefogWrapper.setOnErrorListener(errorListener);
	}

	public void start(OnReadyListener listener) {
		bytefogWrapper.waitReady(listener);
	}

	public void stop() {
		final Instance bf = Bytefog.instance();
		// Swapping the listener before cancelling keeps any later events from reaching this
		// session's error and ready listeners.
		bf.setListener(noRestartListener);
		bf.cancelAllRequests();
	}

	public interface OnErrorListener {
		void onError(int errorCode);
	}

	public interface OnReadyListener {
		void onReady(String localAddr);
	}

	/**
	 * Ignores stream errors and ready events and answers false when the service goes down.
	 */
	private final InstanceListener noRestartListener = new InstanceListener() {
		@Override
		public void onStreamError(int code) {

		}

		@Override
		public boolean onBytefogServiceDown() {
			return false;
		}

		@Override
		public void onBytefogServiceReady() {

		}
	};

	/**
	 * Holds the magnet URI and the two caller listeners, and turns library callbacks into onReady
	 * and onError calls.
	 */
	private static final class BytefogWrapper implements InstanceListener {
		private final Handler eventHandler = new Handler();
		private Uri magnetUri;
		private OnReadyListener readyListener;
		private OnErrorListener errorListener;

		public BytefogWrapper(Uri magnetUri) {
			this.magnetUri = magnetUri;
		}

		private String getLocalUri() {
			final String result = Bytefog.instance().convertBytefogMagnetToHlsPlaylistUri(magnetUri.toString());
			// On a null result the caller gets -18002, and callers of getLocalUri then skip
			// onReady without any further error.
			if (result == null && errorListener != null) {
				errorListener.onError(-18002);
			}
			return result;
		}

		@Override
		public boolean onBytefogServiceDown() {
			if(errorListener != null) {
				errorListener.onError(-18001);
			}
			return false;
		}

		@Override
		public void onBytefogServiceReady() {
			// readyListener is set only when waitReady found the service not ready. It is cleared
			// after a successful delivery so repeated ready events fire once, but a failed
			// conversion leaves it set so the next ready event tries again.
			if (readyListener != null) {
				final String locaAddr = getLocalUri();
				if (locaAddr == null) return;

				readyListener.onReady(locaAddr);
				readyListener = null;
			}
		}

		@Override
		public void onStreamError(final int code) {
			// Posted to the Handler created on the thread that built the wrapper, so the error
			// listener runs there; the down and ready callbacks call their listeners directly
			// instead.
			eventHandler.post(new Runnable() {
				@Override
				public void run() {
					if(errorListener != null) {
						// The stream code is folded into the same negative range, e.g. code 5
						// becomes -18005.
						errorListener.onError(-18000 - code);
					}
				}
			});
		}

		void setOnErrorListener(OnErrorListener listener) {
			errorListener = listener;
		}

		void waitReady(OnReadyListener listener) {
			// When already ready the listener is called synchronously and never stored; otherwise
			// it waits for onBytefogServiceReady.
			if(Bytefog.instance().isReady()) {
				final String locaAddr = getLocalUri();
				if (locaAddr == null) return;
				listener.onReady(locaAddr);
			} else {
				readyListener = listener;
				Bytefog.instance().start();
			}
		}
	}
}
