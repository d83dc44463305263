/*
 * A progress dialog that pulses a CircleDrawable until MainApplication.isBusy is set, and cannot
 * be cancelled by the user. onCreateView styles the dialog, clears isBusy and starts a
 * WatcherThread. onResume builds the drawable and pulse animator, and setupListeners attaches an
 * end listener that restarts the animator while the watcher runs. The watcher checks isBusy every
 * second; once it is true, it posts stopAndDismiss to the main-thread Handler, which stops the
 * watcher, cancels the animation and dismisses. onDismiss forwards the dismissal to an activity
 * that listens for it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.media.net.ktheme.MainApplication;
import com.media.net.ktheme.R;

public class ProgressDialogFragment extends DialogFragment {
    View rootView;
    LinearLayout panel;
    ImageView progressImage;
    Animator pulseAnimator;
    CircleDrawable circleDrawable;

    /**
     * Created in onCreateView on the main thread, so the stopAndDismiss posted by the watcher runs
     * there.
     */
    private Handler handler;
    private WatcherThread watcher;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.progress_dialog_fragment, container);

        // Window features must be requested before content is set, which the dialog does only
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back-key events keeps the back button from cancelling the dialog;
                // other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().setCanceledOnTouchOutside(false);

        // Cleared before the watcher starts, so a value left true earlier does not close this
        // dialog at the first check.
        MainApplication.isBusy = false;

        handler = new Handler();
        watcher = new WatcherThread();
        watcher.start();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up on every resume, and a new drawable and animator replace the
        // previous ones each time.
        panel = (LinearLayout) rootView.findViewById(R.id.panel);
        progressImage = (ImageView) rootView.findViewById(R.id.progress_image);

        // Create the circle drawable and set it as the progress image.
        int strokeWidthInPx = getResources().getDimensionPixelSize(R.dimen.progress_stroke_width);

        circleDrawable = new CircleDrawable.Builder()
                .setStrokeWidth(strokeWidthInPx)
                .setFirstColor(getResources().getColor(android.R.color.darker_gray))
                .setSecondColor(getResources().getColor(android.R.color.holo_green_light))
                .setThirdColor(getResources().getColor(android.R.color.holo_blue_dark))
                .build();
        progressImage.setImageDrawable(circleDrawable);

        // Create and start the animation.
        pulseAnimator = createPulseAnimator();
        pulseAnimator.start();
        setupListeners();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }

            // A click on the btn_close view sets isBusy, so the watcher closes the dialog
            // on its next one-second check. A click on the panel restarts the existing animator.
            // Any other view gets a fresh one.
            switch (view.getId()) {
                case R.id.btn_close:
                    MainApplication.isBusy = true;
                    break;
                case R.id.panel:
                    break;
                default:
                    // A new animator takes the drawable's current circleScale as its first step's
                    // start value.
                    pulseAnimator = ProgressDialogFragment.this.createPulseAnimator();
                    break;
            }

            try {
                // The animator starts before its listeners are replaced, so the listener added by
                // setupListeners no longer applies to it.
                pulseAnimator.start();
                // One end listener per animator, however often the panel is clicked.
                pulseAnimator.removeAllListeners();
                pulseAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // The restart happens only while the watcher runs, so the loop ends
                            // once stopWatching has been called; restart errors are ignored.
                            if (watcher.running)
                                pulseAnimator.start();
                        } catch (Exception ex) { }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } catch (Exception ex) {}
        }
    };

    private void setupListeners() {
        panel.setOnClickListener(clickListener);
        progressImage.setOnClickListener(clickListener);

        // Restarting on every end makes the pulse loop continuously until the watcher stops.
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (watcher.running)
                        pulseAnimator.start();
                } catch (Exception ex) { }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void stopAndDismiss() {
        try {
            // The watcher stops first because cancelling an animator also reports its end, and the
            // end listeners restart it only while the watcher runs.
            watcher.stopWatching();
            pulseAnimator.cancel();
            pulseAnimator = null;
            dismiss();
        } catch (Exception ex) { }
    }

    @Override
    public void onDestroyView() {
        // The watcher started in onCreateView ends with the view.
        watcher.stopWatching();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Notify the parent activity.
        FragmentActivity activity = getActivity();
        // Only an activity implementing DialogInterface.OnDismissListener is told; any other host
        // is skipped.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Create the pulse animation: three ObjectAnimator steps on the drawable's "circleScale"
     * property, each lasting 300 ms with a single-cycle interpolator, played one after another.
     *
     * @return AnimatorSet The complete animation.
     */
    private Animator createPulseAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Scale up animation.
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(circleDrawable, "circleScale",
                circleDrawable.getCircleScale(), 0.88f);

        // CycleInterpolator(1) follows one sine period, so each step returns to its start value.
        // scaleDown runs 0.75, 0.83, 0.75, 0.67, 0.75 over 300 ms.
        scaleUp.setDuration(300);
        scaleUp.setInterpolator(new CycleInterpolator(1));

        // 사이즈를 줄이는 애니메이션
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(circleDrawable, "circleScale",
                0.75f, 0.83f);
        scaleDown.setDuration(300);
        scaleDown.setInterpolator(new CycleInterpolator(1));

        ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(circleDrawable, "circleScale",
                0.75f, 0.80f);

        scaleDown2.setDuration(300);
        scaleDown2.setInterpolator(new CycleInterpolator(1));

        // Play scale up & down in sequence.
        animatorSet.playSequentially(scaleUp, scaleDown, scaleDown2);

        return animatorSet;
    }

    // Polls once a second and dismisses the dialog once MainApplication.isBusy is set.
    class WatcherThread extends Thread {
        /**
         * Volatile because the main thread clears it while the watcher thread reads it. The
         * constructor sets it true so the loop runs once started.
         */
        private volatile boolean running = false;

        public WatcherThread() { running = true; }

        public void stopWatching() { running = false; }

        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    // Interruptions of the sleep are ignored; the loop ends only when running is
                    // cleared.
                    Thread.sleep(1000);
                } catch (Exception ex) {}

                // While isBusy stays true, another stopAndDismiss is posted after each sleep until
                // the loop sees running cleared.
                if (MainApplication.isBusy) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopAndDismiss();
                        }
                    });
                }
            }
        }
    }
}
