/*
 * Lets the user drag an image with one finger and pinch-zoom and twist it with two, by rewriting
 * the view's image matrix. At the start of each gesture, currentMatrix is copied into savedMatrix.
 * Every move rebuilds currentMatrix from savedMatrix plus the change since that start, so
 * transforms do not pile up per event. touchMode chooses between translating and scaling, and a
 * non-null pointerCoords adds rotation.
 */
package com.media.net.ktheme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MCTSourceView extends ImageView {
    private static final String TAG = MCTSourceView.class.getSimpleName();

    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states

    private int touchMode = 0;
    private static final int MOVE_MODE = 1;
    private static final int SCALE_MODE = 2;


    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    private float startDistance = 1f;
    private float startRotation = 0f;
    private float currentRotation = 0f;

    private float[] pointerCoords = null;


    public MCTSourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(Color.parseColor("#FF23282e"));
    }

    public MCTSourceView(Context context) {
        this(context, null, 0);
    }

    public MCTSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Shifts the image by half the given width and height: (0, 0, 400, 300) moves it by (200,
     * 150), and repeated calls add up because postTranslate composes onto currentMatrix.
     */
    public void centerImage(int left, int top, int right, int bottom){
        int width = right - left;
        int height = bottom - top;
        try{
            if( width != 0 )
                width = width / 2;
            if( height != 0 )
                height = height / 2;
            currentMatrix.postTranslate(width, height);
            this.setImageMatrix(currentMatrix);
        }catch(Exception e){

        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = MOVE_MODE;
                pointerCoords = null;
                break;

            // With fingers 10 px apart or closer the mode is left as it was, so a one-finger drag
            // goes on following the first pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = spacing(event);

                if (startDistance > 10f) {
                    savedMatrix.set(currentMatrix);
                    midPoint(midPoint, event);
                    touchMode = SCALE_MODE;
                }

                // Only whether this array is null is read; it marks that a rotation baseline
                // exists.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                startRotation = calculateRotation(event);
                break;

            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and the remaining finger does nothing until a
            // finger touches down again.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE_MODE) {
                    currentMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy =  event.getY() - startPoint.y;
                    currentMatrix.postTranslate(dx, dy);
                } else if (touchMode == SCALE_MODE) {
                    float currentDistance = spacing(event);
                    if (currentDistance > 10f) {
                        currentMatrix.set(savedMatrix);
                        // Scale is relative to the gesture start: fingers 100 px apart at first
                        // and 150 px now give 1.5 around the starting midpoint.
                        float scale = currentDistance / startDistance;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    if (pointerCoords != null) {
                        currentRotation = calculateRotation(event);
                        // Rotation is also measured from the start, so 10° then 40° turns the
                        // image by 30°; a jump across ±180° differs by 360°, which draws the same.
                        float deltaRotation = currentRotation - startRotation;
                        currentMatrix.postRotate(deltaRotation, midPoint.x, midPoint.y);
                    }
                }
                break;
        }

        // Perform the transformation
        MCTSourceView.this.setImageMatrix(currentMatrix);

        // Consuming every event keeps the move and up events coming to this view.
        return true; // indicate event was handled
    }

    /**
     * Distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first, from -180 to 180.
     */
    private float calculateRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));

        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }


}
