/*
 * A circular dimmer control: a green sector swept clockwise from the left edge shows the level,
 * and a central button reads On or Off. On each press, the touch is classified by its distance
 * from the center. The inner button toggles between zero and the last non-zero level, and the
 * surrounding ring is dragged like a knob. Each level is scaled to 0..210, wrapped by
 * CmdManager.getSetShapeCmd and sent through SPPService; sends are throttled during a drag and
 * repeated on release. setProgress and setCurrentAngle set the level from outside and stop the
 * first draw from resetting it to zero.
 */
package com.renrelio.aurazero.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.bluetooth.CmdManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;

import java.util.Arrays;

public class SeekCircleView extends View {

    private float radius;

    private float centerY;

    private float centerX;

    /**
     * Button radius, set only in onDraw. Until the first draw it is 0, so no press can count as a
     * button press.
     */
    private float innerRadius;

    /**
     * Level as an angle in [−π, π]; −π points left and means level zero.
     */
    private double currentAngle;

    private double lastAngle;

    /**
     * Saved when the button switches the light off and restored when it switches back on. Its
     * initial 0.0 restores to half level.
     */
    private double beforeCloseAngle;

    /**
     * Starts at 0, which matches none of the TOUCH_DOWN_STATE constants, so a release before any
     * press does nothing.
     */
    private int touchDownState;

    private final String TAG = "octopus.SeekCircleView";
    boolean bFirst = true;

    private final double minAngle = -1 * Math.PI;
    private final double maxAngle = 1 * Math.PI;

    private float knobX = 0;
    private float knobY = 0;
    private OnProgressChangedListener onProgressChangedListener;
    public static final int TOUCH_DOWN_STATE_SWITCH = 1;
    public static final int TOUCH_DOWN_STATE_PROGRESS = 2;
    public static final int TOUCH_DOWN_STATE_NONE = 3;
    private boolean isLightOn = false;

    public interface OnProgressChangedListener {
        void onProgressChanged(double progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once per instance, unless a level was set through setProgress or setCurrentAngle
        // before the first draw.
        if (bFirst) {
            //默认设置为初始值
            currentAngle = minAngle;
            bFirst = false;
        }

        computeX1Y1(this.currentAngle);
        Paint b = new Paint();
        b.setAntiAlias(true);
        b.setColor(Color.rgb(208,207,207));


        Paint fullPaint = new Paint();
        fullPaint.setAntiAlias(true);


        fullPaint.setColor(Color.BLUE);


        canvas.drawCircle(centerX, centerY, radius, b);


        RectF r = new RectF(
                centerX - radius,   //left
                centerY - radius,   //top
                centerX + radius,  //right
                centerY + radius); //bottom

        fullPaint.setColor(Color.rgb(171, 199, 52));
        double maxAngleInDegree = 360.0;  //360 degree
        // p is the level in 0..1, and multiplying by 360 gives the sweep in degrees.
        double p = (currentAngle - minAngle) / (maxAngle - minAngle);
        double percent = p * maxAngleInDegree;

        // The sweep starts at 180°, the left edge, and Canvas sweeps clockwise on screen, the same
        // way currentAngle grows. A pie slice is drawn; for example, p = 0.25 sweeps 90° from left
        // to top.
        canvas.drawArc(r, 180, (float) percent, true, fullPaint);


        //显示那条横线
        if (p < 0.1) {
            // Below 10% a 10 px line from the center to the left edge is drawn over the thin
            // slice.
            fullPaint.setStrokeWidth(10);
            canvas.drawLine(centerX,  //startX
                    centerY,         //startY
                    centerX - radius,  //stopX
                    centerY,
                    fullPaint);
        }


        // 内圆
        b.setColor(Color.rgb(243,243,243));
        canvas.drawCircle(centerX, centerY, radius / 3, b);


        // 中间控制圆
        b.setColor(Color.rgb(171, 199, 52));
        // Kept for hit testing in onTouchEvent: 90% of the light inner disc, e.g. 30 px for radius
        // 100.
        innerRadius = (float) ((radius / 3) * 0.9);
        canvas.drawCircle(centerX, centerY, innerRadius, b);



        //开关文字
        float word_size = radius / 3 / 3;


        // The text size is a ninth of the radius, and offsetting by half that size only roughly
        // centers the label.
        b.setColor(Color.rgb(255, 255, 255));
        b.setTextSize(word_size);
        // The label switches at 10%, but a button tap treats anything from 2% up as on. A level
        // between the two reads Off, yet a tap sends it to zero.
        if (p < 0.1) {
            canvas.drawText(getResources().getString(R.string.LightFragment_Off),
                    centerX - word_size / 2,   //x,
                    centerY + word_size / 2,     //y,
                    b);
        } else {
            canvas.drawText(getResources().getString(R.string.LightFragment_On),
                    centerX - word_size / 2,   //x,
                    centerY + word_size / 2,     //y,
                    b);
        }

    }

    private double convertRadians2Percent(double radians) {
        // Inverse of convertPercent2Radians, e.g. −π/2 gives 0.25.
        double percent = (radians - minAngle) / (maxAngle - minAngle);
        return percent;
    }

    private double convertPercent2Radians(double percent) {
        // 0.5 maps to 0 radians, which points right.
        double radians = (maxAngle - minAngle) * percent + minAngle;
        return radians;
    }

    public void setProgress(double percent) {
        this.currentAngle = convertPercent2Radians(percent);
        // Clearing bFirst keeps the first onDraw from resetting the level to zero.
        bFirst = false;
        invalidate();
    }


    private float getDistanceToCenter(float pointX, float pointY) {
        float x = Math.abs(pointX - centerX);
        float y = Math.abs(pointY - centerY);
        float distance = (float) Math.sqrt(x * x + y * y);
        return distance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        // The geometry has to be set here, before any draw or touch uses it.
        initAttr(width, height);
        setMeasuredDimension(width, height);
    }

    public void initAttr(int viewWidth, int viewheight) {
        // Center of the measured box, with integer division, and the radius of the largest circle
        // that fits; 300×200 gives center (150, 100) and radius 100.
        centerX = viewWidth / 2;
        centerY = viewheight / 2;
        if (centerX > centerY) {
            radius = centerY;
        } else {
            radius = centerX;
        }
    }

    // Return angle1 - angle2
    public static double getInclinedAngle(double angle1, double angle2) {
        double tmp = 0;
        // Only a step from just below zero to just above zero on the right half subtracts
        // directly. Other pairs are moved into [0, 2π) first, so a drag across the left seam stays
        // a small step.
        if ((angle1 >= 0 && angle1 < (Math.PI / 2)) && (angle2 < 0 && angle2 > (-Math.PI / 2))) {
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

    long last_color_time = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float distance = getDistanceToCenter(x, y);
        double currentTapAngle = computeAngle(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Called on every press, before the press is classified.
                AuraViewPager.setScroll(false);
                // A press inside the button starts a toggle, a press on the ring starts a drag
                // from the current finger angle, and a press beyond the disc is ignored.
                if (distance < innerRadius) {
                    touchDownState = TOUCH_DOWN_STATE_SWITCH;
                } else if (distance >= innerRadius && distance <= radius) {
                    touchDownState = TOUCH_DOWN_STATE_PROGRESS;
                    lastAngle = currentTapAngle;
                } else {
                    touchDownState = TOUCH_DOWN_STATE_NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A toggle needs both the press and the release inside the button.
                if (distance < innerRadius) {
                    if (touchDownState == TOUCH_DOWN_STATE_SWITCH) {
                        double progress = convertRadians2Percent(currentAngle);
                        // Below 2% counts as off, so the saved level comes back. Otherwise the
                        // level is saved and the angle goes to −π; at 0.6, for example, 0.2π is
                        // saved.
                        if (progress < 0.02) {
                            currentAngle = beforeCloseAngle;
                        } else {
                            beforeCloseAngle = currentAngle;
                            currentAngle = minAngle;
                        }
                        sendData();
                        invalidate();
                    }
                }
                // Every drag ends with a send of its final level, even when the throttle skipped
                // the last moves.
                if (touchDownState == TOUCH_DOWN_STATE_PROGRESS) {
                    sendData();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownState == TOUCH_DOWN_STATE_PROGRESS) {
                    // At most one send per 200 ms while dragging. The value sent is the angle from
                    // before this move is applied.
                    long time = System.currentTimeMillis();
                    if (time - last_color_time >= 200) {
                        sendData();
                        last_color_time = System.currentTimeMillis();
                    }
                    // Clamped, so the sector stops at empty or full instead of wrapping around.
                    double inclineAngle = getInclinedAngle(currentTapAngle, lastAngle);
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
                }
                break;
        }
        // Consuming every event, including presses outside the disc, keeps this view receiving the
        // rest of each gesture.
        return true;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST and EXACTLY use the offered size; only UNSPECIFIED falls back to 300 px.
        int defaultSize = 300;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
        }

        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int defaultSize = 300;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
        }

        return result;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    private void sendData() {
        double progress = (currentAngle - minAngle) / (maxAngle - minAngle);
        // Scales 0..1 to 0..210 with truncation, so 0.5 gives 105 and full gives 210. The low 8
        // bits are stored, and 210 is sent as 0xD2 although Java's signed byte reads it as −46.
        int data = (int) (progress * 210) & 0xFF;
        byte[] byteData = new byte[1];
        byteData[0] = (byte) data;
        // CmdManager wraps the byte in a command, which is handed to the SPPService instance.
        byte[] cmd_data = CmdManager.getSetShapeCmd(byteData);
        Logg.e(TAG, "data" + byteData + Arrays.toString(cmd_data));
        SPPService.getInstance().sendData(cmd_data);
    }

    /**
     * 设置当前灯平对应的角度
     *
     * @param number 灯平的值
     */
    public void setCurrentAngle(int number) {
        // Reverses sendData's scaling, e.g. 105 → 0.5 → 0 radians. The input is not clamped, so
        // values outside 0..210 put the angle beyond ±π.
        double percent = number * 1.0 / 210;
        double angle = convertPercent2Radians(percent);
        currentAngle = angle;
        bFirst = false;
        invalidate();
    }

    /**
     * ******************************************************Constructor**************************************************************
     */
    public SeekCircleView(Context context, AttributeSet attrs) {
        // No initial level is set here; the first onDraw sets zero unless a level arrived earlier.
        super(context, attrs);

    }
}
