package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The pulsing circle of ProgressDialogFragment: three rings in the first, second and third colour,
 * sized by circleScale, the property its animator changes.
 */
public class CircleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth;
    private int[] colors = new int[3];
    private float circleScale = 0.75f;

    public float getCircleScale() {
        return circleScale;
    }

    public void setCircleScale(float circleScale) {
        this.circleScale = circleScale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * circleScale - strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - i * strokeWidth * 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final CircleDrawable drawable = new CircleDrawable();

        public Builder setStrokeWidth(int strokeWidth) {
            drawable.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setFirstColor(int color) {
            drawable.colors[0] = color;
            return this;
        }

        public Builder setSecondColor(int color) {
            drawable.colors[1] = color;
            return this;
        }

        public Builder setThirdColor(int color) {
            drawable.colors[2] = color;
            return this;
        }

        public CircleDrawable build() {
            return drawable;
        }
    }
}
