/*
 * Custom view that draws a two-part figure scaled to its own size, with a sector inside each of
 * two circles that turns in steps. A Handler advances startAngle, invalidates the view and
 * re-posts itself after a delay, so the loop runs from attach until detach removes the pending
 * message. onMeasure and onSizeChanged store width and height. onDraw builds all shapes from them
 * only on its first call, so later size changes do not move the figure. Positions are fractions of
 * width and height, while every radius scales by height alone.
 */
package com.tortador.mr101.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tortador.mr101.R;
import com.tortador.mr101.util.Log;

public class LoadView extends View {


    private final static String TAG = "LoadView";
    /**
     * Message code for one animation tick; it is the only case handleMessage acts on.
     */
    private static final int UPDATA_VIEW = 0x00;

    private Paint bgPaint, leftPaint, rightPaint;

    private int width, height;

    private Paint leftArcPaint, rightArcPaint;

    /**
     * In degrees, measured clockwise from the 3 o'clock position as Canvas.drawArc does; a 270
     * degree sweep leaves a 90 degree gap, and that gap is what appears to rotate.
     */
    private int startAngle = 0;
    private int sweepAngle = 270;

    private float lcx, lcy, lRadius, rcx, rcy, rRadius;//左右大圆
    private RectF leftRecF, rightRecF;//左右底部圆角矩形
    private RectF bgRecF;//背景矩形
    private Path leftPath, rightPath;//左右上面梯形

    private float mlcx, mlcy, mlRadius;//左边内径圆
    private float mrcx, mrcy, mrRadius;//右边内径圆

    private static int trapeziumRound = 5;//梯形四个角圆角半径
    private static int rectRound = 20;//底部圆角矩形四个角圆角半径

    private RectF leftOval;//左边扇形
    private RectF rightOval;//右边扇形

    /**
     * Guards the one-time geometry setup in onDraw.
     */
    private boolean isFirst = true;

    /**
     * speed is the delay in milliseconds between ticks, and size is how many degrees each tick
     * adds.
     */
    private static int speed = 100;
    private static int size = 20;
    private boolean isTag = true;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the view;
     * invalidate here must run on the UI thread.
     */
    private Handler myHander = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage");
            switch (msg.what) {
                case UPDATA_VIEW:
                    // Starting at 0 the angle goes 20, 40, ... 360; the next step gives 380, which
                    // is above 361 and is reset to 20, the same position as 380 modulo 360, so the
                    // motion stays even.
                    startAngle += size;
                    if (startAngle>361) {
                        startAngle = size;
                    }
                    invalidate();
                    // Re-posting here keeps the loop going; without it only one frame would
                    // advance.
                    myHander.sendEmptyMessageDelayed(UPDATA_VIEW, speed );
                    break;
            }
        }

    };
    public LoadView(Context context) {
        super(context);
        init();
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first message starts the animation loop.
        myHander.sendEmptyMessage(UPDATA_VIEW);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        // Dropping the queued tick stops the loop, so the Handler no longer calls invalidate on a
        // detached view.
        myHander.removeMessages(UPDATA_VIEW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
    }

    /**
     * Creates the paints and the reusable RectF and Path objects once, so drawing a frame reuses
     * them. Left and right use swapped colours: the left body uses load_left with a black sector,
     * the right body black with a load_left sector.
     */
    public void init() {

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(android.R.color.white));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        leftPaint = new Paint();
        leftPaint.setColor(getResources().getColor(R.color.load_left));
        leftPaint.setStyle(Paint.Style.FILL);
        leftPaint.setAntiAlias(true);

        rightPaint = new Paint();
        rightPaint.setColor(getResources().getColor(android.R.color.black));
        rightPaint.setStyle(Paint.Style.FILL);
        rightPaint.setAntiAlias(true);

        leftArcPaint = new Paint();
        leftArcPaint.setColor(getResources().getColor(android.R.color.black));
        leftArcPaint.setStyle(Paint.Style.FILL);
        leftArcPaint.setAntiAlias(true);

        rightArcPaint = new Paint();
        rightArcPaint.setColor(getResources().getColor(R.color.load_left));
        rightArcPaint.setStyle(Paint.Style.FILL);
        rightArcPaint.setAntiAlias(true);

        leftRecF = new RectF();
        rightRecF = new RectF();
        bgRecF = new RectF();

        leftPath = new Path();
        rightPath = new Path();
    }
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Log.d(TAG, "paint");
        // Geometry uses width and height as they are at the first draw; for example, with width
        // 200 the left trapezoid top runs from x 46 to 66 and its wider bottom from 42 to 70.
        if (isFirst) {
            isFirst = false;
            /** 设置背景矩形坐标 */
            bgRecF.left = 0;
            bgRecF.top = 0;
            bgRecF.right = width;
            bgRecF.bottom = height;

            /** 设置左边梯形path坐标  */
            leftPath.moveTo(width*0.23f, height*0.27f);
            leftPath.lineTo(width*0.33f, height*0.27f);
            leftPath.lineTo(width*0.35f, height*0.36f);
            leftPath.lineTo(width*0.21f, height*0.36f);
            leftPath.close();

            /** 设置左边圆角矩形坐标 */
            leftRecF.left = width*0.12f;
            leftRecF.top = height*0.35f;
            leftRecF.right = width*0.44f;
            leftRecF.bottom = height*0.73f;

            /** 设置右边梯形path坐标 */
            rightPath.moveTo(width*0.67f, height*0.27f);
            rightPath.lineTo(width*0.77f, height*0.27f);
            rightPath.lineTo(width*0.79f, height*0.36f);
            rightPath.lineTo(width*0.65f, height*0.36f);
            rightPath.close();

            /** 设置右边圆角矩形坐标 */
            rightRecF.left = width*0.56f;
            rightRecF.top = height*0.35f;
            rightRecF.right = width*0.88f;
            rightRecF.bottom = height*0.73f;

            /** 设置左边大圆坐标 */
            lcx = width*0.28f;
            lcy = height*0.54f;
            lRadius = height*0.13f;//半径

            /** 设置右边大圆坐标 */
            rcx = width*0.72f;
            rcy = height*0.54f;
            rRadius = height*0.13f;//半径

            /** 设置左扇形坐标 */
            leftOval = new RectF(width*0.28f - height*0.1f, height*0.44f, width*0.28f + height*0.1f, height*0.64f);

            /** 设置左边中间圆坐标 */
            mlcx = width*0.28f;
            mlcy = height*0.54f;
            mlRadius = height*0.05f;//半径

            /** 设置右扇形坐标 */
            rightOval = new RectF(width*0.72f - height*0.1f, height*0.44f, width*0.72f + height*0.1f, height*0.64f);

            /** 设置右边中间圆坐标 */
            mrcx = width*0.72f;
            mrcy = height*0.54f;
            mrRadius = height*0.05f;//半径
        }

        // Order matters because each shape covers earlier ones: white circles cut holes into the
        // bodies, the sector fills the hole, and the small white circle hollows the sector's
        // centre into a ring.
        canvas.drawRect(bgRecF, bgPaint);//画背景矩形

        canvas.drawPath(leftPath, leftPaint);//画左边梯形

        canvas.drawRoundRect(leftRecF, rectRound, rectRound, leftPaint);//画左边圆角矩形

        canvas.drawPath(rightPath, rightPaint);//画右边梯形

        canvas.drawRoundRect(rightRecF, rectRound, rectRound, rightPaint);//画右边圆角矩形

        canvas.drawCircle(lcx, lcy, lRadius, bgPaint);//画左边大圆外圈
        //画右边大圆外圈
        canvas.drawCircle(rcx, rcy, rRadius, bgPaint);

        // useCenter true joins the arc ends to the centre, giving a filled wedge.
        canvas.drawArc(leftOval, startAngle, sweepAngle, true, leftArcPaint);//画左边扇形

        canvas.drawCircle(mlcx, mlcy, mlRadius, bgPaint);//画左边中间圆圈外圈

        canvas.drawArc(rightOval, startAngle, sweepAngle, true, rightArcPaint);//画右扇形

        canvas.drawCircle(mrcx, mrcy, mrRadius, bgPaint);//画右边中间圆圈外圈
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measure keeps the spec size for EXACTLY and AT_MOST alike, so wrap_content fills all the
        // space offered.
        width = measure(widthMeasureSpec);
        height = measure(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measure(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // With no limit from the parent the view asks for 200 pixels on that axis.
        if (mode == MeasureSpec.UNSPECIFIED) {
            result = 200;//控件默认大小200
        } else {
            result = size;
        }
        return result;
    }
}
