/*
 * Draws a grey filled circle, an icon above its centre and the current rate as bold text below the
 * centre. Position and radius must be set with setXY and setRadius, since both start at zero.
 * setRate changes the number from the UI thread. When run on a worker thread, run() raises the
 * rate every 100 ms and redraws through postInvalidate; the synchronized setters and the loop
 * share the view's lock.
 */
package com.zenmeno.bracelet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeno.bracelet.R;

public class RateShowView extends View implements Runnable {
	
	private Bitmap bitmap;

	private Context mContext;

	private Paint mPaintBackground;
	private Paint mPaintImage;
	private Paint mPaintText;

	/**
	 * volatile, so values written by the animation thread are seen by onDraw on the UI thread.
	 */
	private volatile int rate;

	
	private int x;
	private int y;
	private int radius;

	public RateShowView(Context context) {
		this(context, null);
	}

	public RateShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
		initRes(mContext);

	}

	public RateShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, null);
	}

	private void initPaint() {
		mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBackground.setStyle(Paint.Style.FILL);
		mPaintBackground.setColor(Color.parseColor("#e2e2e2"));
		mPaintBackground.setStrokeWidth(2);

		mPaintImage = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(Color.parseColor("#1b1b1b"));
		mPaintText.setStrokeWidth(8f);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTextSize(dip2px(mContext, 42));
		mPaintText.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void initRes(Context context) {
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bloodhome_icon_rate);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int mWidth, mHeight;
		// Keeps the larger of the measured size and the current laid-out size, so the view never
		// reports less than it already occupies.
		if (getMeasuredWidth() > getWidth()) {
			mWidth = getMeasuredWidth();
		} else {
			mWidth = getWidth();
		}
		if (getMeasuredHeight() > getHeight()) {
			mHeight = getMeasuredHeight();
		} else {
			mHeight = getHeight();
		}

		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		drawImage(canvas);
		drawText(canvas);
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawCircle(x, y, radius, mPaintBackground);
	}

	private void drawImage(Canvas canvas) {
		 // Offsets are converted from dp to pixels, placing the bitmap's top-left corner 25 dp
		 // left of and 42 dp above the centre.
		 canvas.drawBitmap(bitmap, x - dip2px(mContext, 25f), y - dip2px(mContext, 42f), mPaintImage);
	}

	private void drawText(Canvas canvas) {
		int baseX = x;// 计算基线坐标
		int baseY = y + dip2px(mContext, 42f);// 计算基线坐标

		Paint.FontMetricsInt fontMetrics = mPaintText.getFontMetricsInt();

		int fontTotalHeight = fontMetrics.bottom - fontMetrics.top;

		// Shifts the baseline so the text is centred vertically on baseY. With top -50 and bottom
		// 13, the height is 63 and offY is 31 - 13 = 18.
		int offY = fontTotalHeight / 2 - fontMetrics.bottom;

		int newY = baseY + offY;// 调整后基线Y

		canvas.drawText(String.valueOf(rate), baseX, newY, mPaintText);// 绘制文字
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					// Counts 0, 2, … up to 302, then resets to 0 on the next tick. The reset
					// itself does not request a redraw.
					if (rate <= 300) {
						rate += 2;
						postInvalidate();
					} else {
						rate = 0;
					}
				}
				// The loop exits when the thread is interrupted.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
		
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.33, 42 dp is 55.86;
		// plus 0.5 gives 56.36, which is cast to 56.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	public synchronized void setXY(int x,int y){
		this.x = x;
		this.y = y;
		invalidate();
	}
	public synchronized void setRadius(int r){
		this.radius = r;
		invalidate();
	}
	public synchronized void setRate(int r){
		this.rate = r;
		invalidate();
	}
	
}
