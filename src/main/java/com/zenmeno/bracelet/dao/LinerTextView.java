/*
 * Draws the frame of a chart: three horizontal gridlines (top, middle, bottom), value labels at
 * the left edge, and time labels under the bottom line. Its size comes from the view with id
 * chart_llday, looked up in the host Activity, so the context must be that Activity and the view
 * must already be laid out. maxdata chooses between a scale derived from the data and a fixed or
 * empty-data layout.
 */
package com.zenmeno.bracelet.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.TextUtil;

public class LinerTextView extends View {
	private Context mContext = null;
	private String startTime;
	private String endTime;
	private int maxdata;
	/**
	 * 1 is day, which is the only value this class checks; it picks the fixed 0–6000 scale and the
	 * 00:00–23:59 labels when maxdata is 0.
	 */
	private int type; // 日 /1 ,周 2 月 3
	
	public LinerTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public LinerTextView(Context context, int maxdata, String startTime, String endTime, int type) {
		this(context);
		this.maxdata = maxdata;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
	}
	
	protected void onDraw(Canvas canvas) {		
		// The lines extend from leftmargin to width - leftmargin + 5, and everything is shifted
		// down by topmargin.
		int width = ((Activity)mContext).findViewById(R.id.chart_llday).getWidth();
		int height = ((Activity)mContext).findViewById(R.id.chart_llday).getHeight();
		ShowLog.i("GGG", "****height"+height);
		
		float tip_top = DensityUtils.dp2px(mContext, 24);
		float text_size = DensityUtils.sp2px(mContext, 12);
		float topmargin = DensityUtils.dp2px(mContext, 10); //上部的边距
		float leftmargin = DensityUtils.dp2px(mContext, 30); //左侧预留3Y值
		// 属性设置
		Paint My_Paint = new Paint();
		My_Paint.setColor(Color.parseColor("#99ffffff"));
		My_Paint.setStrokeWidth(1);
		
		Paint mPaint = new Paint();
		mPaint.setTextSize(text_size);
		mPaint.setColor(Color.WHITE);
		
		if(maxdata!=0){
			//底线
			canvas.drawLine(leftmargin, height + topmargin, width - leftmargin  + 5,height + topmargin,  My_Paint);
			//半条水平线
			canvas.drawLine(leftmargin, height / 2 + topmargin, width - leftmargin  + 5,height / 2 + topmargin,  My_Paint);
			//上线
			canvas.drawLine(leftmargin, topmargin, width - leftmargin  + 5,topmargin,  My_Paint);
			
			int linerdata;
			// Rounds up to a thousands scale with headroom. 2500 gives (2+2)*1000 = 4000, 3000
			// gives 4000, and 500 gives 1000.
			if(maxdata/1000 >= 1&& maxdata % 1000 != 0 ){
				linerdata = (maxdata / 1000 + 2) * 1000;
			}else{
				linerdata = (maxdata / 1000 + 1) * 1000;
			}
			// Moving the baseline down a third of the text size places each value label near its
			// gridline.
			canvas.drawText(TextUtil.formatNum(linerdata), 0, topmargin + text_size / 3, mPaint);
			canvas.drawText(TextUtil.formatNum(linerdata / 2f), 0, height / 2 + topmargin + text_size / 3, mPaint);
			//底线数据
			canvas.drawText("0", 0, height + topmargin + text_size / 3, mPaint);
			//12点数据
			if(startTime == null || "".equals(startTime)){
				canvas.drawText("12:00", leftmargin, height + text_size, mPaint);
				canvas.drawText("12:00", width - leftmargin *2, height + topmargin + text_size, mPaint);
			}else{
				canvas.drawText(startTime, leftmargin, height + topmargin + text_size, mPaint);
			}
		}else{
			//优化一下0的线条
			//底线
			canvas.drawLine(leftmargin, height + topmargin, width - leftmargin  + 5,height + topmargin,  My_Paint);
			//半条水平线
			canvas.drawLine(leftmargin, height / 2 + topmargin, width - leftmargin  + 5,height / 2 + topmargin,  My_Paint);
			//上线
			canvas.drawLine(leftmargin, topmargin, width - leftmargin  + 5,topmargin,  My_Paint);
			
			if(type == 1){
				//6000
				canvas.drawText(TextUtil.formatNum(6*1000), 0, topmargin + text_size / 3, mPaint);
				//3000
				canvas.drawText(TextUtil.formatNum(3*1000), 0, height / 2 + topmargin + text_size / 3, mPaint);
				//底线数据
				canvas.drawText("0", 0, height + topmargin + text_size / 3, mPaint);
				canvas.drawText("00:00", leftmargin, height + topmargin + text_size, mPaint);
				canvas.drawText("23:59", width - leftmargin *2, height + topmargin + text_size, mPaint);
			}else if(startTime != null&& endTime != null
					&& !"".equals(startTime)&& !"".equals(endTime)){
				canvas.drawText(startTime, leftmargin, height + topmargin + text_size, mPaint);
				canvas.drawText(endTime, width - leftmargin *2, height + topmargin + text_size, mPaint);
				
			}
		}
	}
}
