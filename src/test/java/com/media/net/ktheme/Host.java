/*
 * Plays the Android system for tests that move across several activities. start resolves an intent
 * against the manifest and builds the activity. The activity goes on the host's own stack,
 * together with the request code and caller it was started for. settle repeatedly idles the main
 * looper and calls step. Each step handles one pending event in a fixed order: a started service,
 * an unanswered permission request, an activity started for result, then a finishing activity,
 * whose result goes back to its caller. stack, requestCodes and callers stay index-aligned,
 * because start appends to all three and the finish branch removes the same index from all three.
 */
package com.media.net.ktheme;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, as a phone would play it under Robolectric: a device with mounted storage and a
 * Google account, the launcher intent of the manifest, the activities the app starts (resolved
 * from the manifest), their results, and the user's "allow" on a permission request.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    final List<Integer> requestCodes = new ArrayList<Integer>();
    final List<Activity> callers = new ArrayList<Activity>();
    /**
     * When false, step leaves permission requests unanswered.
     */
    public boolean allowPermissions = true;
    /**
     * getLastRequestedPermission keeps returning the same request object, so remembering it stops
     * one request being granted on every step.
     */
    ShadowActivity.PermissionsRequest answered;
    /**
     * Keyed by class name, so each service is created once and later starts reuse it.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Increases across all services, so each onStartCommand gets a new start id.
     */
    int startId;

    public Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
    }

    public Activity launch() {
        // Request code -1 and a null caller mean that finishing the launcher activity delivers no
        // result.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    void start(Intent intent, int requestCode, Activity caller) {
        try {
            // The intent must resolve, or resolveActivity returns null and this line throws; step
            // checks this before calling.
            String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The previous top is paused and stopped before the new activity is built. setup
                // then creates, starts and resumes the new one.
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
            callers.add(caller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with time for background work, until the app stops moving. */
    public Activity settle() {
        int quiet = 0;
        // Stops after five rounds in a row in which step found nothing to do; any step that does
        // something resets the count. The shortest call therefore advances the looper clock 2.5 s
        // and sleeps 0.5 s of real time, which lets background threads post results.
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = step() ? 0 : quiet + 1;
        }
        return top();
    }

    /** One move of the host; false when there was nothing to do. */
    boolean step() {
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            // a started service: created once, then each start is one more onStartCommand
            String name = service.getComponent().getClassName();
            try {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The intent is attached before each start, so the service sees the intent of this
            // start.
            services.get(name).withIntent(service).startCommand(0, ++startId);
            return true;
        }
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // A request that was already answered, or any request while allowPermissions is false,
        // falls through to the next check.
        if (request != null && request != answered && allowPermissions) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            // Permissions are granted in the shadow application first, so later permission checks
            // agree with the results reported.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            // the caller: the topmost activity that is not on its way out
            Activity caller = null;
            for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
                // Finishing activities are skipped. With a stack of [main, popup that is
                // finishing], the started activity reports back to main.
                caller = stack.get(i).get().isFinishing() ? null : stack.get(i).get();
            }
            // An intent no manifest activity matches is dropped, and this still counts as a step.
            // This leaves nothing on the stack for it.
            if (app.getPackageManager().resolveActivity(next.intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                start(next.intent, next.requestCode, caller);
            }
            return true;
        }
        // Scans from the top, and only the first finishing activity found is removed per step.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity finishing = stack.get(i).get();
            if (finishing.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                int requestCode = requestCodes.remove(i);
                Activity caller = callers.remove(i);
                // Only a real request code and a live caller get onActivityResult, using the
                // result code and intent the finishing activity set.
                if (requestCode >= 0 && caller != null && !caller.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(finishing);
                    shadowOf(caller).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    // Only when the removed activity was the top does the one now on top get
                    // restarted and resumed.
                    stack.get(stack.size() - 1).restart().resume();
                }
                return true;
            }
        }
        return false;
    }
}
