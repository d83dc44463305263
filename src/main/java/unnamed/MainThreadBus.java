package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Replacement for the {@link Bus} class from Otto that will automatically
 * marshall events to the main thread if they are posted from a background
 * thread
 */
public final class MainThreadBus extends Bus {

    private static MainThreadBus sInstance;

    /**
     * Get the app's primary Event bus
     */
    public static synchronized MainThreadBus getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadBus();
        }
        return sInstance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        // Events posted on the main thread are delivered at once; any other thread queues the
        // event on the main looper, so subscribers always run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInstance().post(event);
                }
            });
        }
    }

}
