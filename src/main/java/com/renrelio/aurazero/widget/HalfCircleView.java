/*
 * A square dial view: a red disc with a blue triangular knob at its rim, which the user drags
 * through a 270-degree arc. Each move adds the finger's signed angle change around the center to
 * currentAngle, clamped to the arc, and onDraw then places the knob from that angle. measureWidth
 * sets centerX, centerY and radius, so angles and drawing only make sense after measurement.
 */
package com.renrelio.aurazero.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HalfCircleView extends View {

    private float radius;

    private float centerY;

    private float centerX;

    /**
     * Knob angle in radians. Screen y points down, so larger angles turn clockwise.
     */
    private double currentAngle;

    private double lastAngle;

    private final String TAG = "Circle";

    /**
     * −5π/4 points down-left and π/4 down-right, so the 3π/2 arc passes over the top and leaves
     * the bottom quarter open.
     */
    private final double minAngle = -5 * Math.PI / 4;

    private final double maxAngle = 1 * Math.PI / 4;

    private float knobRadius = 30;

    private float knobX = 0;
    private float knobY = 0;

    public float getProgress() {
        // Linear map onto 0..1. The default −7π/8 gives (−7π/8 + 10π/8) / (12π/8) = 0.25.
        float value = (float) ((this.currentAngle - minAngle) / (maxAngle - minAngle));
        return value;
    }

    public void setProgress(float per) {
        // Inverse of getProgress. It does not invalidate, so the change shows only on the next
        // redraw.
        this.currentAngle = 3 * per * Math.PI / 2 - 5 * Math.PI / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeX1Y1(this.currentAngle);

        Paint b = new Paint();
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        b.setColor(Color.RED);
        canvas.drawCircle(centerX, centerY, radius, b);

        // The base corners lie π/8 either side of the direction back toward the center, so the tip
        // touches the rim and the base sits inside the disc.
        double leftAngle = this.currentAngle - Math.PI + Math.PI / 8;
        double rightAngle = this.currentAngle - Math.PI - Math.PI / 8;

        float radius_knob = (float) (radius * 0.2);
        float leftX = (float) (radius_knob * Math.cos(leftAngle) + knobX);
        float leftY = (float) (radius_knob * Math.sin(leftAngle) + knobY);
        float rightX = (float) (radius_knob * Math.cos(rightAngle) + knobX);
        float rightY = (float) (radius_knob * Math.sin(rightAngle) + knobY);

        Path path = new Path();
        path.moveTo(knobX, knobY); // 此点为多边形的起点
        path.lineTo(leftX, leftY);
        path.lineTo(rightX, rightY);
        path.lineTo(knobX, knobY); // 此点为多边形的最后一个点
        canvas.drawPath(path, p);
        Log.i(TAG, "progress = " + getProgress());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = width;
        setMeasuredDimension(width, height);
    }


    // Return angle1 - angle2
    public static double getInclinedAngle(double angle1, double angle2) {
        double tmp = 0;
        // Pairs straddling zero on the right half subtract directly. Other pairs are shifted into
        // [0, 2π) so that a step across the ±π seam stays small, e.g. 3.0 and −3.0 give 3.0 −
        // 3.283 = −0.283.
        if ((angle1 >= 0 && angle1 < (Math.PI / 2)) && (angle2 < 0 && angle2 > (- Math.PI / 2))) {
            tmp = angle1 - angle2;
        } else {
            tmp = (angle1 < 0 ? angle1 + 2 * Math.PI : angle1) - (angle2 < 0 ? angle2 + 2 * Math.PI : angle2);
            if (tmp > Math.PI) {
                tmp -= 2 * Math.PI;
            }
        }

        return tmp;
    }


    public void computeX1Y1(double angle) {
        knobX = (float) (radius * Math.cos(angle) + centerX);
        knobY = (float) (radius * Math.sin(angle) + centerY);
    }

    public double computeAngle(float x, float y) {
        return Math.atan2(y - centerY, x - centerX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        double currentTapAngle = computeAngle(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = currentTapAngle;
                break;
            case MotionEvent.ACTION_MOVE:
                double inclineAngle = getInclinedAngle(currentTapAngle, lastAngle);
                // Adds the turn since the last event and clamps it, so dragging past an end pins
                // the knob there.
                double tmpAngle = currentAngle + inclineAngle;
                if (tmpAngle < minAngle) {
                    currentAngle = minAngle;
                } else if (tmpAngle > maxAngle) {
                    currentAngle = maxAngle;
                } else {
                    currentAngle = tmpAngle;
                }
                lastAngle = currentTapAngle;
                invalidate();
                break;
        }
        return true;
    }


    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int defaultSize = 500;
        // AT_MOST and EXACTLY take the offered size; UNSPECIFIED falls back to 500 px.
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
        }
        // Also sets the geometry with a 30 px inset for the knob: 500 px gives center (250, 250)
        // and radius 220.
        centerX = result/2;
        centerY = centerX;
        radius = result/2 - 30;
        return result;
    }


    /**
     * ******************************************************Constructor**************************************************************
     */
    public HalfCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgress(0.25f);
    }
}
