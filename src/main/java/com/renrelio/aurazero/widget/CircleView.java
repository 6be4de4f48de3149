/*
 * Draws a square colour and brightness control and turns touches into callbacks. onMeasure squares
 * the view and initAttributes derives its radii from half the short side. onDraw then paints
 * layers from the centre: a gradient disc, a hue ring with its dot, a brightness arc with its
 * pointer, optional grey covers and a switch bitmap. onTouchEvent sorts each press by its distance
 * from the centre: the centre toggles the switch, the middle band turns the brightness angle step
 * by step, and the outer band moves the hue dot and reports the colour under it. The setters
 * change the same fields and redraw, and the three listener interfaces receive the switch state,
 * progress and colour changes.
 */
package com.renrelio.aurazero.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.util.BitmapUtil;

public class CircleView extends View {

    /**
     * 开关按钮的状态，默认为isOn
     */
    public enum ButtonState {
        isPress, isOn, isOff
    }

    /**
     * 用户按下的区域，总共分为三个区域
     */
    private enum PressArea {
        /**
         * Set on ACTION_DOWN from the touch's distance to the centre, and decides what the later
         * move and up events of the same gesture do. It is null when the press landed on a covered
         * band or exactly on a band boundary.
         */
        buttonArea, lightArea, otherArea
    }

    /**
     * A progress of this value maps to one full turn in setProgress.
     */
    private static final int DEFAULT_MAX_PROGRESS = 210;//最大进度
    private static final int DEFAULT_LIGHT_POT_COLOR = Color.WHITE;//当前灯光值的圆的颜色，默认为白色
    private static final int DEFAULT_LIGHT_PROGRESS_COLOR = Color.YELLOW;//当前灯光值的圆弧的颜色，默认为黄色
    private static final int DEFAULT_COVER_COLOR = Color.argb(100, 100, 100, 100);//当不能选择颜色的时候，遮罩层的默认颜色

    /**
     * Clamp range of currentAngle: one full clockwise turn starting at twelve o'clock, since atan2
     * with y growing downward puts -π/2 at the top. computeProgressDegrees maps this range to
     * 0..360 degrees.
     */
    private final double minAngle = -Math.PI / 2;//最小弧度
    private final double maxAngle = 1.5f * Math.PI;//最大弧度
    private float mAngle;//指针转过的弧度坐标
    private float centerX;//中心点x坐标
    private float centerY;//中心点y坐标
    private float innerCirclePotX;//内圆点的x坐标
    private float innerCirclePotY;//内圆点的y坐标
    private float[] innerCirclePotXY = new float[2];//内圆点相对于控件的中点坐标数组
    private float[] colorPotXY = new float[2];//色彩圆的点相对于控件的中点坐标数组
    /**
     * The atan2 angle of the previous touch sample in a brightness drag. Each move adds only the
     * step from it, so the total is not limited to the (-π, π] range that atan2 returns.
     */
    private double lastAngle;//上一次触摸结束弧度坐标
    private boolean isLightOn;//灯光开关，默认为关

    private float r_bt_WidAndHei;//开关宽高的一半
    private float r_innerCirclePot;//当前灯光值进度点的半径
    private float r_shaderPaintPot;//内点点的半径
    private float r_bgPaint;//背景画笔的半径
    private float r_shaderPaint;//渲染器盘的半径
    private float r_innerCircle;//内圆的半径
    private float r_mCircle;//内圆一半的长度
    private float bt_WidAndHei;//开关的宽高
    private float shaderPaint_width;//渲染器盘的宽度


    private int pointerColor;//指针的颜色
    private Paint bgPaint;// 最外层背景
    private Paint shaderPaint;//圆盘
    private Paint shaderPaintPot;//内圆点
    private Paint coverColorPaint;//颜色禁选
    private Paint coverLightPaint;//灯光禁选
    private ButtonState buttonState;//按钮的状态
    private PressArea pressArea;//触摸点的区域

    /**
     * Accumulated brightness angle, clamped to minAngle..maxAngle during a drag. Its initial zero
     * puts the pointer at three o'clock, a sweep of 90 degrees.
     */
    private double currentAngle;//当前触摸点的弧度坐标

    //拖动过程中的属性
    private boolean isPressFromOn;//开关的状态来源
    /**
     * True while a brightness drag is in progress; onDraw then adds a border ring around the
     * pointer.
     */
    private boolean isPressInnerPot;//内点的触摸状态
    private boolean isCoverColor;//颜色禁选
    private boolean isCoverLight;//灯光禁选
    /**
     * Field initialisers run after the View constructor, so getResources is available here;
     * initAttributes replaces these bitmaps with copies scaled to the switch size.
     */
    Bitmap btBmpOff = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2x);
    Bitmap btBmpDown = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2xdown);
    Bitmap btBmpOn = BitmapFactory.decodeResource(getResources(), R.drawable.light_switch3xchage);


    private Shader shader;//渲染器


    // 环形进度条的画笔
    private Paint mCirclePaint;
    // 环形加载效果画笔
    private Paint mCircleProgressPaint;
    // 指针画笔
    private Paint mPointerPaint;
    // 指针Halo画笔
    private Paint mPointerHaloPaint;
    // 指针边框画笔
    private Paint mPointerHaloBorderPaint;


    // 指针颜色
    private int mColor;
    // 进度
    private float mProgressDegrees;
    // 指针宽度
    private float mPointerHaloBorderWidth = 4.0f;

    // 圆环扫过的角度
    private float mTotalCircleDegrees = 360;
    // 开始的位置
    private float mStartAngle = 270;

    // 圆环（刻度）的属性
    private Path mCirclePath;
    private Path mCircleProgressPath;
    /**
     * A square of half-side r_mCircle centred on the origin, the same radius the pointer moves on,
     * so the arc and the pointer line up.
     */
    private RectF mCircleRectF;
    private int[] mCircleColors;


    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before initPaints, which builds the hue ring's SweepGradient from it. Red at
        // both ends closes the ring without a seam, and calculateColor interpolates over the same
        // array, so the reported colour matches the ring.
        mCircleColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
        mCircleRectF = new RectF();
        buttonState = ButtonState.isOn;
        isPressFromOn = true;
        isPressInnerPot = false;
        isCoverColor = false;
        isCoverLight = false;
        initPaints();


    }

    /**
     * Rebuilds both arcs from mCircleRectF and mProgressDegrees, so it must follow any change to
     * either. The track covers 360 degrees and the progress arc covers the current sweep, both
     * starting at 270 degrees, which is twelve o'clock on Android's canvas.
     */
    private void initPaths() {
        mCirclePath = new Path();
        mCirclePath.addArc(mCircleRectF, mStartAngle, mTotalCircleDegrees);
        mCircleProgressPath = new Path();
        mCircleProgressPath.addArc(mCircleRectF, mStartAngle, mProgressDegrees);
    }

    private void initRects() {
        mCircleRectF.set(-r_mCircle, -r_mCircle, r_mCircle, r_mCircle);
    }


    /**
     * Creates every paint; the size-dependent stroke widths are set later by initAttributes. Runs
     * from the constructor and again on restore.
     */
    private void initPaints() {
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centred at the origin to match onDraw's translated canvas; null positions spread the
        // seven colours evenly around the turn.
        shader = new SweepGradient(0, 0, mCircleColors, null);
        shaderPaint.setShader(shader);
        shaderPaint.setStyle(Paint.Style.STROKE);

        coverColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverColorPaint.setStyle(Paint.Style.STROKE);
        coverColorPaint.setColor(DEFAULT_COVER_COLOR);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Coordinates are in the translated canvas, so the gradient runs from the centre toward
        // the lower right over a fixed span whatever the view size, clamped to the end colours
        // outside it.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, 700, 700, 0xFF222222,
                0xFF909090, Shader.TileMode.CLAMP);
        bgPaint.setShader(mLinearGradient);

        shaderPaintPot = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaintPot.setColor(Color.WHITE);
// 圆环的画笔
        mCirclePaint = new Paint();
        mCirclePaint.setColor(Color.WHITE); // 设置画笔的颜色

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setStrokeWidth(10);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        // mCircleRectF is still empty when this runs from the constructor, so these paths are
        // degenerate until initAttributes calls initPaths.
        mCirclePath = new Path();
        mCirclePath.addArc(mCircleRectF, mStartAngle, mTotalCircleDegrees);

        mCircleProgressPaint = new Paint();
        mCircleProgressPaint.setColor(Color.YELLOW); // 设置画笔的颜色

        mCircleProgressPaint.setAntiAlias(true);
        mCircleProgressPaint.setDither(true);
        mCircleProgressPaint.setStrokeWidth(10);
        mCircleProgressPaint.setStyle(Paint.Style.STROKE);
        mCircleProgressPaint.setStrokeJoin(Paint.Join.ROUND);
        mCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);

        mCircleProgressPath = new Path();
        mCircleProgressPath.addArc(mCircleRectF, mStartAngle, mProgressDegrees);

        coverLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverLightPaint.setStyle(Paint.Style.STROKE);
        coverLightPaint.setColor(DEFAULT_COVER_COLOR);


        mPointerPaint = new Paint();
        mPointerPaint.setAntiAlias(true);
        mPointerPaint.setDither(true);
        mPointerPaint.setStyle(Paint.Style.FILL);
        mPointerPaint.setColor(Color.WHITE);
        // Slightly translucent core; the halo below uses a lower alpha so it reads as a glow
        // around it.
        mPointerPaint.setAlpha(0XE6);

        mPointerHaloPaint = new Paint();
        mPointerHaloPaint.setAntiAlias(true);
        // set copies every attribute of the pointer paint and overrides the anti-alias call above,
        // so the halo starts as a filled copy and only its colour and alpha change afterwards.
        mPointerHaloPaint.set(mPointerPaint);
        mPointerHaloPaint.setColor(Color.WHITE);
        mPointerHaloPaint.setAlpha(0X96);

        mPointerHaloBorderPaint = new Paint();
        mPointerHaloBorderPaint.setAntiAlias(true);
        // Same copy, then switched to a stroke so it draws an outline of width
        // mPointerHaloBorderWidth.
        mPointerHaloBorderPaint.set(mPointerPaint);
        mPointerHaloBorderPaint.setColor(Color.WHITE);
        mPointerHaloBorderPaint.setStrokeWidth(mPointerHaloBorderWidth);
        mPointerHaloBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The super call's dimensions are overwritten below; initAttributes runs on every measure
        // pass because all radii follow from the short side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        int min = Math.min(width, height);// 获取View最短边的长度
        // Must run before drawing or touch handling, both of which read the radii it sets.
        initAttributes(min);
        // 强制改View为以最短边为长度的正方形
        setMeasuredDimension(min, min);


    }


    /**
     * 补充特殊情况
     */
    private int measureHeight(int heightMeasureSpec) {
        // UNSPECIFIED falls through to 500 pixels; AT_MOST and EXACTLY both take the spec size, so
        // the view fills whatever bound it is given.
        int result = 500;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * 补充特殊情况
     **/
    private int measureWidth(int measureSpec) {
        // Same rule as measureHeight, applied to the width spec.
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private void initAttributes(int min) {


        // Sizes are thirteenths of this radius. With min 520: radius 260, ring stroke 100 at
        // radius 190 spanning 140..240 with a 20 margin, hue dot 20, pointer 18, switch 160 wide
        // with hit radius 80, and pointer track 110. Note that min / 2 is integer division.
        centerX = min / 2;
        centerY = centerX;
        r_bgPaint = centerX;   //背景圆
        shaderPaint_width = r_bgPaint / 13 * 5;
        r_shaderPaintPot = shaderPaint_width / 5;
        r_shaderPaint = r_bgPaint - r_bgPaint / 13 - shaderPaint_width / 2; //色彩圆环
        r_innerCirclePot = r_shaderPaintPot - 2;  //内点点

        bt_WidAndHei = r_bgPaint / 13 * 8;
        r_bt_WidAndHei = bt_WidAndHei / 2;

        r_mCircle = (float) (r_bgPaint / 13 * 5.5);  //内圆有点一半
        r_innerCircle = (float) (r_bgPaint / 13 * 7);  //内圆
        shaderPaint.setStrokeWidth(shaderPaint_width);
        coverColorPaint.setStrokeWidth(shaderPaint_width);

        // Starts the hue dot at three o'clock on the ring's centre line; the value works out equal
        // to r_shaderPaint.
        colorPotXY[0] = centerX - shaderPaint_width / 2 - r_bgPaint / 13;
        colorPotXY[1] = 0;


        // Scaled from the images themselves, and only when the size changed, so a later measure
        // neither scales a scaled copy nor allocates again.
        if (btBmpOn.getWidth() != (int) bt_WidAndHei || btBmpOn.getHeight() != (int) bt_WidAndHei) {
            btBmpOff = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2x), (int) bt_WidAndHei, (int) bt_WidAndHei);
            btBmpDown = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch_on2xdown), (int) bt_WidAndHei, (int) bt_WidAndHei);
            btBmpOn = BitmapUtil.zoomBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.light_switch3xchage), (int) bt_WidAndHei, (int) bt_WidAndHei);
        }
        // A stroke of 3/13 centred on r_mCircle (5.5/13) covers 4/13..7/13, from the switch hit
        // radius to the ring's inner edge: the whole brightness band.
        coverLightPaint.setStrokeWidth(r_bgPaint / 13 * 3);
        // Re-places the pointer for the current angle at the new track radius, so it follows a
        // resize.
        innerCirclePotXY = computeXY(currentAngle, r_mCircle);

        initRects();
        // The sweep first, so the arc is built from the current angle.
        computeProgressDegrees(currentAngle);
        initPaths();


    }


    private float computeProgressDegrees(double currentAngle) {

        // Sweep in degrees from twelve o'clock: minAngle -π/2 gives 0, 0 gives 90, π/2 gives 180,
        // and maxAngle 3π/2 gives 360.
        mProgressDegrees = (float) ((currentAngle - Math.PI / 2) * 180 / Math.PI) + 180;
        return mProgressDegrees;
    }

    /**
     * 得到两点之前的角度差，因为由于tan(90) = tan(270)无法区分具体在一二与三四象限
     *
     * @param lastAngle
     * @param currentAngle
     * @return 两点之前的角度差
     */
    private static double getInclinedAngle(double lastAngle, double currentAngle) {

        double inclinedAngle;
        // Crossing three o'clock downward (last in (-π/2, 0), current in [0, π/2)) is a plain
        // subtraction. Mapped to [0, 2π), last -0.1 and current 0.1 would give 0.1 - 6.183 =
        // -6.083, which the π check below does not correct.
        if (currentAngle >= 0 && currentAngle < Math.PI / 2 && lastAngle < 0 && lastAngle > -Math.PI / 2) {
            inclinedAngle = currentAngle - lastAngle;
        } else {
            // Otherwise both angles move to [0, 2π), so the ±π seam on the left stops splitting
            // them: last 3 and current -3 give 3.283 - 3 = 0.283. Above π means the short way is
            // backwards: last 0.1 and current -0.1 give 6.083, minus 2π = -0.2.
            inclinedAngle = (currentAngle < 0 ? (currentAngle + 2 * Math.PI) : currentAngle) - (lastAngle < 0 ? (lastAngle + 2 * Math.PI) : lastAngle);
            if (inclinedAngle > Math.PI) {
                inclinedAngle = inclinedAngle - 2 * Math.PI;
            }
        }
        return inclinedAngle;
    }

    /**
     * 计算按下点相对圆点的弧度坐标
     *
     * @param posX，按下点的x坐标
     * @param posY，按下点的y坐标
     * @return 相对圆心的弧度坐标
     */
    private float computeAngle(float posX, float posY) {
        // Screen y grows downward, so the angle increases clockwise: 0 at three o'clock, π/2 at
        // six and -π/2 at twelve, within (-π, π].
        return (float) Math.atan2(posY - centerY, posX - centerX);


    }

    /**
     * Puts the colour dot, the pointer's angle and its colour at this angle of the colour ring.
     */
    private void movePointer(float angle) {
        // Uses only the touch direction, so the dot sits on the ring's centre line whatever the
        // touch distance.
        colorPotXY = computeXY(angle, r_shaderPaint);
        mAngle = angle;
        pointerColor = calculateColor(angle);
    }

    /**
     * 计算按下点相对圆点的长度
     *
     * @param posX，按下点的x坐标
     * @param posY，按下点的y坐标
     * @return 相对圆点的弧长
     */
    private int calculateLength(float posX, float posY) {

        // Truncated to whole pixels; it is only compared with the radii in onTouchEvent.
        int length = (int) Math.sqrt((posX - centerX) * (posX - centerX) + (posY - centerY) * (posY - centerY));
        return length;
    }

    /**
     * 根据当前弧度坐标计算内点的横纵坐标
     *
     * @param currentAngle，当前弧度坐标
     * @return 一个数组存储两个坐标
     */
    private float[] computeXY(double currentAngle, float R) {
        // Returns a new array, relative to the centre as onDraw's canvas is, which callers store
        // in place of their field.
        float[] xy = new float[2];
        xy[0] = (float) (R * Math.cos(currentAngle));
        xy[1] = (float) (R * Math.sin(currentAngle));
        return xy;

    }


    /**
     * 计算指针所在的颜色
     *
     * @param angle
     * @return colar
     */
    private int calculateColor(float angle) {
        // Fraction of a turn in [0, 1): for example -π/2 gives -0.25, then 0.75.
        float unit = (float) (angle / (2 * Math.PI));
        if (unit < 0) {
            unit += 1;
        }

        // The end cases return a colour directly, so mCircleColors[i + 1] below never runs past
        // the last index.
        if (unit <= 0) {
            mColor = mCircleColors[0];
            return mCircleColors[0];
        }

        if (unit >= 1) {
            mColor = mCircleColors[mCircleColors.length - 1];
            return mCircleColors[mCircleColors.length - 1];
        }

        // Seven colours give six equal segments. A quarter turn gives p = 1.5, so i = 1 and the
        // result is halfway between magenta and blue, channel by channel.
        float p = unit * (mCircleColors.length - 1);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = mCircleColors[i];
        int c1 = mCircleColors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        mColor = Color.argb(a, r, g, b);
        return Color.argb(a, r, g, b);

    }

    private int ave(int s, int d, float p) {
        // Linear step from s toward d by fraction p, rounded: s 255, d 0 and p 0.5 give 255 +
        // round(-127.5) = 128.
        return s + Math.round(p * (d - s));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //初始画布在左上角，需要移到屏幕中央进行画图

        canvas.translate(this.getWidth() / 2, this.getHeight() / 2);


        //画背景圆和圆盘


        canvas.drawCircle(0, 0, r_bgPaint, bgPaint);
        // Layer order matters: each later shape covers earlier ones, so the covers dim the ring,
        // arc and pointer, and the switch bitmap ends up on top.
        canvas.drawCircle(0, 0, r_shaderPaint, shaderPaint);
        canvas.drawPath(mCirclePath, mCirclePaint);
        canvas.drawPath(mCircleProgressPath, mCircleProgressPaint);
        canvas.drawCircle(colorPotXY[0], colorPotXY[1], r_shaderPaintPot, shaderPaintPot);


        if (isPressInnerPot) {
            canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot, mPointerHaloBorderPaint);
        }

        // Halo and core are concentric; in the 520 example they have radii 17 and 10.
        canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot - 1, mPointerHaloPaint);
        canvas.drawCircle(innerCirclePotXY[0], innerCirclePotXY[1], r_innerCirclePot - 8, mPointerPaint);

        //画渲染与禁选遮罩层


        if (isCoverColor) {
            // Same radius and stroke width as the ring, so the cover overlays it exactly.
            canvas.drawCircle(0, 0, r_shaderPaint, coverColorPaint);
        }
        if (isCoverLight) {
            canvas.drawCircle(0, 0, r_mCircle, coverLightPaint);

        }


        //关闭按钮的状态
        if (buttonState == ButtonState.isOn) {
            // Offset by half the bitmap's size so it is centred on the origin.
            canvas.drawBitmap(btBmpOn, (0 - bt_WidAndHei / 2), (0 - bt_WidAndHei / 2), null);

        } else if (buttonState == ButtonState.isPress) {
            canvas.drawBitmap(btBmpDown, 0 - bt_WidAndHei / 2, 0 - bt_WidAndHei / 2, null);
        } else if (buttonState == ButtonState.isOff) {
            canvas.drawBitmap(btBmpOff, 0 - bt_WidAndHei / 2, 0 - bt_WidAndHei / 2, null);
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float posX = event.getX();
        float posY = event.getY();
        float angle = computeAngle(posX, posY);
        int length = calculateLength(posX, posY);


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Bands by distance: below r_bt_WidAndHei is the switch, from there up to
                // r_innerCircle is brightness, and at or beyond r_innerCircle are the ring and the
                // margin. A covered band leaves pressArea null, so the gesture does nothing.
                if (length < r_bt_WidAndHei)  //开关区域
                {

                    // Records the state before the press so the lift can toggle from it; the
                    // pressed image shows in the meantime.
                    if (buttonState == ButtonState.isOn) {
                        isPressFromOn = true;
                        buttonState = ButtonState.isPress;
                    } else {
                        isPressFromOn = false;
                        buttonState = ButtonState.isPress;
                    }
                    pressArea = PressArea.buttonArea;
                    invalidate();

                } else if (length > r_bt_WidAndHei && length < r_innerCircle && !isCoverLight)  // 灯光区域
                {
                    pressArea = PressArea.lightArea;
                    // Seeds the step tracking, so pressing does not jump the pointer to the
                    // finger; only later movement turns it.
                    lastAngle = angle;
                    isPressInnerPot = true;
                    if (mOnLightChangeListener != null) {
                        mOnLightChangeListener.onStartTrackingTouch(this);
                    }
                } else if (length >= r_innerCircle && !isCoverColor) //颜色区域和最外层的背景色区域
                {
                    pressArea = PressArea.otherArea;
                    if (mOnColorChangeListener != null) {
                        mOnColorChangeListener.onStartTouch(this);
                    }


                } else {
                    pressArea = null;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (pressArea == PressArea.lightArea) {

                    // Adds the step since the last sample instead of using the raw angle, so a
                    // drag can pass twelve o'clock and stops at either end. Example: currentAngle
                    // 4.6 plus a step of 0.2 is 4.8, clamped to 3π/2, a sweep of 360.
                    double inclinedAngle = getInclinedAngle(lastAngle, angle);
                    double tmpAngle = currentAngle + inclinedAngle;

                    if (tmpAngle < minAngle) {
                        currentAngle = minAngle;
                    } else if (tmpAngle > maxAngle) {
                        currentAngle = maxAngle;
                    } else {
                        currentAngle = tmpAngle;
                    }


                    mProgressDegrees = computeProgressDegrees(currentAngle);
                    // The paths are rebuilt after the sweep changes. lastAngle must advance after
                    // the step is taken, or the next move would add this step again.
                    initPaths();
                    lastAngle = angle;
                    innerCirclePotXY = computeXY(currentAngle, r_mCircle);


                    if (mOnLightChangeListener != null) {
                        // Reports the sweep truncated to whole degrees, 0..360.
                        mOnLightChangeListener.onProgressChanged(this, (int) mProgressDegrees, true);
                    }
                } else if (pressArea == PressArea.otherArea) {
                    // Follows the raw angle, so the dot jumps to the finger's direction.
                    movePointer(angle);

                    if (mOnColorChangeListener != null) {
                        mOnColorChangeListener.onColorChange(this, pointerColor);
                    }


                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The switch acts on lift. From isPress, the new state is the opposite of the one
                // before the press; any other state, such as one set through setOnOffBtState
                // during the press, becomes isOn. The listener receives the new state.
                if (pressArea == PressArea.buttonArea) {

                    if (buttonState == ButtonState.isPress) {
                        if (isPressFromOn) {
                            buttonState = ButtonState.isOff;


                            if (mOnSwitchOnOffListener != null) {
                                mOnSwitchOnOffListener.onOffListener(buttonState);
                            }
                        } else {
                            buttonState = ButtonState.isOn;

                            if (mOnSwitchOnOffListener != null) {
                                mOnSwitchOnOffListener.onOffListener(buttonState);
                            }
                        }
                    } else {
                        buttonState = ButtonState.isOn;

                        if (mOnSwitchOnOffListener != null) {
                            mOnSwitchOnOffListener.onOffListener(buttonState);
                        }
                    }

                } else if (pressArea == PressArea.lightArea) {
                    // Removes the drag border; the progress stays where the last move left it.
                    isPressInnerPot = false;
                    if (mOnLightChangeListener != null) {
                        mOnLightChangeListener.onStopTrackingTouch(this);
                    }
                } else if (pressArea == PressArea.otherArea) {
                    // The lift point's colour, as a move computes it: a tap has no move before it.
                    movePointer(angle);
                    if (mOnColorChangeListener != null) {
                        mOnColorChangeListener.onStopTouch(this);
                    }
                }

                invalidate();
                break;


        }

        // Consuming every event, ACTION_DOWN included, keeps the later move and up events coming
        // to this view.
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // Saves the parent state and pointerColor under two keys that onRestoreInstanceState reads
        // back.
        bundle.putParcelable("PARENT", superState);
        bundle.putInt("pointerColor", pointerColor);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState. initPaints then recreates the paints,
        // whose size-dependent stroke widths come from initAttributes.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);
        pointerColor = bundle.getInt("pointerColor");
        initPaints();
    }

    public void setCoverColor(boolean isShow) {
        // Besides drawing the overlay, the flag makes onTouchEvent ignore presses on that band.
        isCoverColor = isShow;
        invalidate();
    }

    public void setCoverLight(boolean isShow) {
        isCoverLight = isShow;
        invalidate();
    }

    public void setColorToPoint(int pointerColor) {
        // Places the dot by hue only, leaving pointerColor unchanged. The ring runs red, magenta,
        // blue, cyan, green, yellow clockwise, which is decreasing hue, so the angle is the
        // negated hue: magenta at 300 gives -300 degrees, the same direction as 60, where the ring
        // shows magenta.
        float[] hsv = new float[3];
        Color.colorToHSV(pointerColor, hsv);
        float angle = (float) Math.toRadians(-hsv[0]);
        colorPotXY[0] = (float) (r_shaderPaint * (Math.cos(angle)));
        colorPotXY[1] = (float) (r_shaderPaint * (Math.sin(angle)));
        invalidate();
    }

    /**
     * 获取当前选择的颜色
     *
     * @return 返回当前颜色
     */
    public int getColor() {
        return this.pointerColor;
    }

    /**
     * 获取当前灯的亮度
     *
     * @return 返回当前灯的亮度
     */
    public float getProgress() {
        // The sweep in degrees, 0..360, as computeProgressDegrees stores it.
        return mProgressDegrees;
    }


    /**
     * 设置灯光的进度
     *
     * @param progress 当前的灯光的进度
     */

    public void setProgress(float progress) {
        // DEFAULT_MAX_PROGRESS maps to one turn starting from twelve o'clock: 105 gives π - π/2 =
        // π/2, six o'clock, a sweep of 180. No listener is called.
        currentAngle = (float) (progress / DEFAULT_MAX_PROGRESS * Math.PI * 2 - Math.PI / 2);
        innerCirclePotXY = computeXY(currentAngle, r_mCircle);
        computeProgressDegrees(currentAngle);
        initPaths();
        invalidate();
    }


    /**
     * 获取开关按钮的状态
     *
     * @return buttonState，开关按钮的状态
     */
    public ButtonState getOnOffBtState() {
        return buttonState;
    }


    /**
     * 设置开关按钮的状态
     *
     * @param buttonState，开关按钮的状态
     */
    public void setOnOffBtState(ButtonState buttonState) {
        // Changes only the drawn image; no listener is called.
        this.buttonState = buttonState;
        invalidate();
    }

    /**
     * 监听灯光值改变的回调接口
     */
    public interface OnLightChangeListener {

        /**
         * progress is the sweep in whole degrees; every call made in this class passes true for
         * fromUser.
         */
        void onProgressChanged(CircleView colorCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(CircleView circleView);

        void onStopTrackingTouch(CircleView circleView);
    }

    public interface OnSwitchOnOffListener {
        /**
         * Receives the state after the toggle, either isOn or isOff.
         */
        void onOffListener(ButtonState isSwitchToOn);

    }

    public interface OnColorChangeListener {

        void onStopTouch(CircleView circleView);

        void onColorChange(CircleView circleView, int color);

        void onStartTouch(CircleView circleView);
    }

    /**
     * Each listener is optional; every call site checks it for null.
     */
    private OnLightChangeListener mOnLightChangeListener;

    private OnSwitchOnOffListener mOnSwitchOnOffListener;

    private OnColorChangeListener mOnColorChangeListener;


    public void setOnLightChangeListener(OnLightChangeListener l) {
        this.mOnLightChangeListener = l;
    }

    public void setOnSwitchOnOffListener(OnSwitchOnOffListener l) {
        this.mOnSwitchOnOffListener = l;
    }

    public void setOnColorChangeListener(OnColorChangeListener l) {
        this.mOnColorChangeListener = l;
    }
}
