// Stand-in for mediarouter-v7's MediaRouteVolumeSlider (not served): a seek bar whose thumb and track take the given colour.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;

public class MediaRouteVolumeSlider extends AppCompatSeekBar {

    private int color;

    public MediaRouteVolumeSlider(Context context) {
        super(context);
    }

    public MediaRouteVolumeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The filter is tinted here at once and never dimmed, unlike the library slider, which tints
     * in drawableStateChanged and dims when disabled.
     */
    public void setColor(int color) {
        if (this.color == color) {
            return;
        }
        if (Color.alpha(color) != 0xFF) {
            Log.e("MediaRouteVolumeSlider", "Volume slider color cannot be translucent: #" + Integer.toHexString(color));
        }
        this.color = color;
        Drawable thumb = getThumb();
        if (thumb != null) {
            thumb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        Drawable progress = getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
