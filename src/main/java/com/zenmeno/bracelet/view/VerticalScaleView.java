/*
 * Draws a vertical gauge: a column of numeric labels from 300 at the top down to 0 at the bottom,
 * a row of tick marks, a grey rounded track, and a rounded gradient bar that rises from the bottom
 * in proportion to the value passed to setScale. onDraw recomputes every size from the current
 * width, height and padding, then draws the background, labels, ticks and progress in that order,
 * so the bar covers the track. The label, tick and track positions all start from the same x
 * offset, which is built from numberWidth, contentSpace and longLineLength.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 垂直标尺
 */
public class VerticalScaleView extends View {

    /**
     * These lengths are static, so every instance shares them; each onDraw overwrites them from
     * its own size right before drawing, so they hold the last-drawn instance's values.
     */
    private static int backgroundWidth; // 背景宽
    private Paint mPaintBackground; // 背景画笔

    private Paint mPaintScale; // 进度画笔

    private Paint mPaintLine; // 线画笔

    private Paint mPaintText; // 文字画笔

    private int scaleW = 0;
    /**
     * Value in gauge units, where 300 fills the full content height (see drawProgress); 150 fills
     * half.
     */
    private int scale = 0;
    private Context mContext;
    /**
     * Plain pixels, not converted from dp.
     */
    private int contentSpace = 10; // 数字和背景之间留出的空隙
    private int x, y; // 文字坐标
    private int mPaddingTop, mPaddingBottom, mPaddingLeft, mPaddingRight;
    private int mWidth, mHeight; // 控件总宽高
    private int numberWidth, numberHeight; // 文字占有的空间宽高
    private static int shortLineLength, longLineLength; // 线的长度

    public VerticalScaleView(Context context) {
        this(context, null);
    }

    public VerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    /**
     * Goes through the two-argument constructor with no attributes, so the paints are built the
     * same way as in the other constructors.
     */
    public VerticalScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setStyle(Paint.Style.FILL);
        mPaintBackground.setColor(Color.parseColor("#c9c9c9"));
        mPaintBackground.setStrokeWidth(2);

        mPaintScale = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintScale.setStyle(Paint.Style.FILL);
        mPaintScale.setColor(Color.parseColor("#5dc3fe"));
        mPaintScale.setStrokeWidth(2);


        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setColor(Color.parseColor("#b9b9b9"));
        mPaintLine.setStrokeWidth(5);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.parseColor("#b9b9b9"));
        mPaintText.setStrokeWidth(8);
        mPaintText.setTextAlign(Paint.Align.RIGHT);
        // The size is given in dp and converted, e.g. 12dp at density 2.0 gives 24px.
        mPaintText.setTextSize(dip2px(mContext, 12));
        mPaintText.setTypeface(Typeface.DEFAULT_BOLD);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content on a side gives 200 (width) or 800 (height) pixels plus padding on that
        // side; when neither side is AT_MOST, the size set by super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getPaddingLeft() + 200 + getPaddingRight(), getPaddingTop() + 800 + getPaddingBottom());
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getPaddingLeft() + 200 + getPaddingRight(), heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, getPaddingTop() + 800 + getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mHeight = getHeight();
        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();
        // Example: height 800 with no padding gives a label slot of 800/21 = 38px; width 200 gives
        // numberWidth (200-20)/2 = 90, long ticks 45, short ticks 22, track width 45.
        numberHeight = (mHeight - mPaddingTop - mPaddingBottom) / 21; // 控件总高度除以21份
        numberWidth = (mWidth - mPaddingLeft - mPaddingRight - contentSpace * 2) / 2;
        longLineLength = (numberWidth / 2); // 长刻度线的长度为文字宽度的一半
        shortLineLength = (longLineLength / 2); // 短刻度线的长度为长刻度线的一半
        backgroundWidth = longLineLength; // 背景宽度与长刻度线长度相同
        scaleW = backgroundWidth;
        // Order matters: the progress bar is drawn last so it sits over the grey track at the same
        // x.
        drawBackground(canvas);
        drawNumber(canvas);
        drawLines(canvas);
        drawProgress(canvas);
    }

    /**
     * 绘制进度背景
     */
    private void drawBackground(Canvas canvas) {
        // Track starts past the labels, both content gaps and a long tick's length; with the
        // example sizes that is 0+90+20+45 = 155.
        int width = mPaddingLeft + numberWidth + contentSpace * 2 + longLineLength; // 开始的横坐标
        RectF rectF = new RectF(width, mPaddingTop, width + backgroundWidth, mHeight - mPaddingBottom);
        // A corner radius of half the width rounds both ends of the track fully.
        canvas.drawRoundRect(rectF, scaleW / 2, scaleW / 2, mPaintBackground);
    }

    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        // 每个刻度值对应的像素高度，满刻度为300
        int toltle = mHeight - mPaddingTop - mPaddingBottom;
        // Pixels per gauge unit, e.g. an 800px content height gives 2.667px per unit, so scale 150
        // gives a 400px bar.
        float winLv = toltle / 300f;
        // 当前进度
        float oneScale = winLv * scale;
        int c1 = Color.parseColor("#ff5616");  // 红
        int c2 = Color.parseColor("#80dea4");  // 绿
        int c3 = Color.parseColor("#5dc3fe"); // 蓝
        int[] mColors = new int[]{c3, c2, c1};
        // Blue sits at the bottom, green halfway and red at the top; the gradient is fixed to the
        // content height, not the bar, so a short bar shows only blue-to-green.
        float[] mPositions = new float[]{0.0f, 0.5f, 1.0f};
        int left = mPaddingLeft + numberWidth + contentSpace * 2 + longLineLength;
        int right = mWidth - mPaddingBottom;
        int top = mPaddingTop;
        int bottom = mHeight - mPaddingBottom;
        // p0x : 起始坐标的x。 p0y : 起始坐标的y。p1x ： 结束坐标的x。p1y : 结束坐标的y
        //mColors : 颜色数组。mPositions ： 颜色的相对位置
        LinearGradient mShader = new LinearGradient(0, mHeight - mPaddingTop - mPaddingBottom, 0, 0, mColors, mPositions, Shader.TileMode.MIRROR);
        // 设置渐变
        mPaintScale.setShader(mShader);
        // The bar grows up from the content bottom by oneScale pixels; scale 0 gives a zero-height
        // rectangle.
        RectF rectF = new RectF(left, mHeight - mPaddingBottom - oneScale, left + backgroundWidth, bottom);
        canvas.drawRoundRect(rectF, scaleW / 2, scaleW / 2, mPaintScale);
    }

    /**
     * 绘制刻度数字
     */
    private void drawNumber(Canvas canvas) {
        int numberY;
        int toltle = mHeight - mPaddingTop - mPaddingBottom; // 标尺总高度
        // Ten equal gaps for eleven labels; with an 800px content height each gap is 80px, and
        // label i sits at 19 + 80·i.
        int avg = toltle / 10; // 相邻两个数字的间距
        int x = mPaddingLeft + numberWidth; // 文字右端的x坐标
        for (int i = 0; i <= 10; i++) {
            numberY = mPaddingTop + numberHeight / 2 + avg * i;
            // Labels run 300, 270, … 0 from top to bottom, one every 30 units.
            String text = "" + (300 - i * 30);
            canvas.drawText(text, x, numberY, mPaintText);
        }
    }

    /**
     * 绘制刻度线条
     */
    private void drawLines(Canvas canvas) {
        int totle = mHeight - mPaddingTop - mPaddingBottom; // 标尺总高度
        // Twenty gaps make 21 ticks; a float spacing keeps integer truncation from piling up
        // toward the bottom tick.
        float avg = totle / 20f; // 相邻两个刻度的间距
        int toX = mPaddingLeft + numberWidth + contentSpace + longLineLength; // 刻度右端点的x坐标
        int toY = mPaddingTop; // 第一个刻度的y坐标
        // 84 floats hold 21 ticks × 4 coordinates (startX, startY, endX, endY).
        float pts[] = new float[168 / 2];//84
        for (int i = 0; i <= 20; i++) {
            // Even ticks line up with the eleven labels and get the long length; odd ticks in
            // between are short. All ticks share the right end toX.
            if (i % 2 == 0) { //是偶数
                pts[i * 4] = toX - longLineLength;
                pts[i * 4 + 1] = toY + i * avg;
                pts[i * 4 + 2] = toX;
                pts[i * 4 + 3] = toY + i * avg;
            } else { // 是奇数
                pts[i * 4] = toX - shortLineLength;
                pts[i * 4 + 1] = toY + i * avg;
                pts[i * 4 + 2] = toX;
                pts[i * 4 + 3] = toY + i * avg;
            }
        }
        // Canvas.drawLines reads the array four values at a time, one segment each.
        canvas.drawLines(pts, mPaintLine); // 一次性绘制所有刻度线
    }

    /**
     * 根据分辨率从dp值转px的像素值
     *
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 12dp × 1.5 = 18.0 → 18, 12dp ×
        // 1.33 = 15.96 → 16.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据分辨率从px值转dp的像素值
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置进度
     *
     * @param value
     */
    public synchronized void setScale(int value) {
        // invalidate triggers a fresh onDraw, which reads the new value in drawProgress.
        this.scale = value;
        invalidate();
    }
}
