/*
 * Draws a translucent black shade over itself everywhere except a full-width horizontal band that
 * lines up with the highlighted view's vertical position and height.
 */
package com.lanronex.amazonfresh.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaskOverlayView extends View {

    private final Paint paint = new Paint();
    /**
     * Black at alpha 100 out of 255, so the shaded area stays partly see-through.
     */
    private final int maskColor = Color.argb(100, 0, 0, 0);
    private View targetView;

    public MaskOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int[] maskViewCoordinates = new int[2];
        this.getLocationInWindow(maskViewCoordinates);
        final int[] targetCoordinates = new int[2];
        // targetView must be set through setHighlight before the first draw.
        targetView.getLocationInWindow(targetCoordinates);
        // Both positions are window coordinates, so subtracting gives the target's top inside this
        // view; e.g. target at y 300 and overlay at y 100 give top 200, and a target 80 tall gives
        // bottom 280.
        final int top = targetCoordinates[1] - maskViewCoordinates[1];
        final int bottom = top + targetView.getHeight();
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, canvas.getWidth(), top, paint);
        canvas.drawRect(0, bottom, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public void setHighlight(View highlight) {
        targetView = highlight;
    }

}
