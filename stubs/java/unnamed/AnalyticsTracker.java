// Stand-in for the analytics SDK (not served): records nothing. Its queue runs the attribution store's writes.
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Every tracking call ignores its arguments and does nothing; the shared queue's enqueue ignores
 * its store and runs the task on the calling thread.
 */
public class AnalyticsTracker {

    public static final WorkQueue queue = new WorkQueue();

    public AnalyticsTracker(Context context) {
    }

    public void initialize() {
    }

    public void open() {
    }

    public void close() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void startSession() {
    }

    public void endSession() {
    }

    public void logEvent(String name) {
    }

    public void logEventWithProperties(String name, Map<String, Object> properties) {
    }

    public void logScreen(String name) {
    }

    public void trackEvent(String name) {
    }

    public void trackEvent(String name, Map<String, Object> params) {
    }

    public void trackEventWithParams(String name, Map<String, Object> params) {
    }

    public void trackScreen(String name) {
    }

    public void sendEvent(String name) {
    }

    public void sendEventData(String name, Map<String, Object> data) {
    }

    public void sendScreen(String name) {
    }

    public void tagEvent(String name) {
    }

    public void tagScreen(String name) {
    }

    public static class WorkQueue {

        // Runs each task at once, one at a time.
        public synchronized void enqueue(AttributionStore store, Runnable task) {
            task.run();
        }
    }
}
