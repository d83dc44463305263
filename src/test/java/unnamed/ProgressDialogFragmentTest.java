/*
 * Tests ProgressDialogFragment shown over a bare AppCompatActivity. The first test checks that the
 * back key leaves the dialog open and that setting MainApplication.isBusy to true closes it. The
 * second reads the fragment's private watcher thread by reflection and checks that it ends once
 * the activity is destroyed.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.media.net.ktheme.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The build's progress dialog: the back key doesn't close it; the end of the build (isBusy) does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    @Test
    public void closesOnlyWhenTheBuildIsOver() throws Exception {
        // frames only as the test moves the clock: the pulse loops for as long as the dialog shows
        ShadowChoreographer.setPaused(true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.show(activity.getSupportFragmentManager(), "fragment_dialog_test");
        // Runs the show transaction now, so getDialog() returns the dialog being shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = progress.getDialog();
        // A down and up pair, as the framework delivers a back press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());

        // ThemeActivity.onBuildResult
        MainApplication.isBusy = true;
        // Polls for at most about 5 s, 50 rounds of 100 ms. Each round sleeps for real, giving the
        // watcher thread time, then advances the looper so its posted dismissal runs.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itsWatcherEndsWithTheScreen() throws Exception {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.show(screen.get().getSupportFragmentManager(), "fragment_dialog_test");
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // ReflectionHelpers reads the private field, so this line fails if the field is renamed.
        Thread watcher = ReflectionHelpers.getField(progress, "watcher");

        screen.pause().stop().destroy();
        // Waits at most 3 s for the thread to end, then asserts that it has.
        watcher.join(3000);
        assertFalse(watcher.isAlive());
    }
}
