/*
 * A touch-driven vertical marker drawn over a sports or sleep chart, with two centered text lines
 * at the top showing the time and value of the bucket under the finger. Which constructor is used
 * picks the mode: the int flag selects a sports layout, and a non-null strFlag selects a sleep
 * layout. The host must pass touch events to movePole, which clamps poleX, maps it to a bucket
 * index, rewrites poleS and polesTime, and posts a redraw. onDraw then renders only from those
 * fields.
 */
package com.zenmeno.bracelet.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.SleepsDatas;
import com.zenmeno.bracelet.entity.SportsSummaryInfo;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.SpecialCalendar;

import java.util.List;

/**
 * 
 * 画竖线 显示数据
 * 
 */
public class DrawPole extends View {

	/**
	 * Sports records that are indexed by x bucket in modes 1 and 2; mode 1 reads their step counts
	 * and time strings.
	 */
	private List<SportsSummaryInfo> sportsDatas;
	
	private List<SleepsDatas> sleepsData;
	
	private Bitmap bitmap;
	/**
	 * poleS and polesTime are the two labels that onDraw draws; the initial values show only until
	 * movePole first rewrites them.
	 */
	private String poleS = "88:88"; // 记录showText
	private String polesTime = "08:00-09:00";// 记录timeText

	/**
	 * Center x of the marker in pixels, kept between half the bitmap width and the screen width
	 * minus that half.
	 */
	private int poleX; // 记录坐标
	private Context mContext;
	private int width;//屏幕宽度
	/**
	 * Width available for buckets: screen width minus the marker bitmap width; res is distance
	 * divided by the bucket count, truncated.
	 */
	private int distance; //线的总距离
	private int res ; ///各点的单位长度，从distance长度等分而得
	private int[] time;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	
	/**
	 * Sports mode selector: 1 is per-segment, 2 is a 7-day week, 0 is the days of month_c. The
	 * default 4 matches no case, which is why the sleep constructor skips the sports switch.
	 */
	private int flag = 4;
	/**
	 * Zero-based bucket index for the week and month modes; the month label shows the day number
	 * datetime + 1.
	 */
	private int datetime; //用户当前所在日期的位置 的计数
	
	private SpecialCalendar sc;
	
	private String strFlag = null;
	
	public DrawPole(Context context, int year, int month, int day, List<SportsSummaryInfo> sportsDatas, int flag) {
		super(context);
		this.year_c = year;
		this.month_c = month;
		this.day_c = day;
		this.flag = flag;
		this.mContext = context;
		sc = new SpecialCalendar();
		this.sportsDatas = sportsDatas;
		
		// Starts hidden, and movePole only ever sets GONE, so making the marker visible is up to
		// the caller.
		setVisibility(GONE);
	}
	
	public DrawPole(Context context, int year, int month, int day, List<SleepsDatas> sleepsData, String flag) {
		super(context);
		this.mContext = context;
		this.year_c = year;
		this.month_c = month;
		this.day_c = day;
		this.sleepsData = sleepsData;
		sc = new SpecialCalendar();
		this.strFlag = flag;
		
		setVisibility(GONE);
	}
	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float margin_text1 = DensityUtils.dp2px(mContext, 15);
		float margin_text2 = DensityUtils.dp2px(mContext, 27);
		// 创建画笔
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Rect rect = new Rect();
	    ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
	    
		// 绘制竖线图片
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bracelet_pole);
		// Sleep mode always draws the marker. Sports mode skips both the marker and the labels
		// when poleS holds the "0 steps" text that movePole sets for a bucket past the data.
		if(strFlag != null){
			canvas.drawBitmap(bitmap, poleX - bitmap.getWidth() / 2, rect.top, mPaint);
		}else{
			if(!poleS.equals("0" + mContext.getResources().getString(R.string.sports_step))){
				canvas.drawBitmap(bitmap, poleX - bitmap.getWidth() / 2, rect.top, mPaint);
			}
		}
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(185, 120, 0));
		paint.setTextSize(mContext.getResources().getDimension(
				R.dimen.draw_text_size)); // 设置字体大小
		// polesTime is null in sleep "day" mode, so it measures as 0 and only poleS is drawn.
		int length_time = polesTime == null ? 0 : (int) paint.measureText(polesTime);
		int length_step = (int) paint.measureText(poleS);
		if(strFlag != null){
			paint.setColor(Color.rgb(0, 107, 188));
			if(polesTime != null){
				// Subtracting half the measured width centers text on poleX; the time row sits
				// 15dp and the value row 27dp below rect.top.
				canvas.drawText(polesTime, poleX - length_time / 2, rect.top + margin_text1,
						paint);//文字居中于竖线
				canvas.drawText(poleS, poleX - length_step / 2, rect.top + margin_text2,
						paint);
			}else{
				canvas.drawText(poleS, poleX - length_step / 2, rect.top + margin_text2,
						paint);
			}
		}else{
			paint.setColor(Color.rgb(185, 120, 0));
			if(!poleS.equals("0" + mContext.getResources().getString(R.string.sports_step))){
				canvas.drawText(polesTime, poleX - length_time / 2, rect.top + margin_text1,
						paint);//文字居中于竖线
				canvas.drawText(poleS, poleX - length_step / 2, rect.top + margin_text2,
						paint);
			}
		}
	}

	// 在这个方法中处理点击时线的出现和移动
	public boolean movePole(MotionEvent event) {
		//获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics(); 
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // Bucket math uses the full screen width, not this view's width.
        width = dm.widthPixels;
		boolean isMove = false;//总返回值
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bracelet_pole);
		distance = width - bitmap.getWidth();   //减去竖线的宽即是总距离
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			//点在边缘时隐藏竖线
			if (event.getX() < bitmap.getWidth() / 2) {// 左边只能到一半
				poleX = bitmap.getWidth() / 2;
				setVisibility(GONE);
				isMove = false;
			} else if (event.getX() > width - bitmap.getWidth() / 2) {// 右边也只能到一半
				poleX = width - bitmap.getWidth() / 2;
				setVisibility(GONE);
				isMove = false;
			} else {
				// 设置当前坐标在手指点击位置处
				poleX = (int) event.getX();
				// The redraw runs later on the UI thread, after the labels below have been updated
				// in this call.
				postInvalidate();
				isMove = true;
				
			}
			break;
			// 移动
		case MotionEvent.ACTION_MOVE:
			if (event.getX() < bitmap.getWidth() / 2) {// 左边只能到一半
				poleX = bitmap.getWidth() / 2;
			} else if (event.getX() > width - bitmap.getWidth() / 2) {// 右边也只能到一半
				poleX = width - bitmap.getWidth() / 2;
			} else {
				// 设置当前坐标在手指位置处
				poleX = (int) event.getX();
				postInvalidate();
			}
			break;
			//抬起
		case MotionEvent.ACTION_UP:
			// Lifting the finger hides the marker but still returns true.
			setVisibility(GONE);
			isMove = true;
			break;
		}
		// Left edge of the marker, from 0 to distance; this is divided by res to get the bucket.
		int poliX = poleX - bitmap.getWidth() / 2;
		switch (flag) {
		case 1:
			if (sportsDatas==null||sportsDatas.isEmpty()) {
			} else{
				// There are at least 30 slices. For example, with distance 1040 and 20 records,
				// res = 1040/30 = 34, and poliX 280 maps to position 8.
				if(sportsDatas.size()>30){
					res = distance / sportsDatas.size();
				}else{
					res = distance / 30; //平均成30份
				}
				int positon = poliX / res;
				// A slice past the last record gets the "0 steps" text and an empty time, which
				// onDraw treats as "draw nothing".
				if(positon<=sportsDatas.size()-1){
					// Type 0 shows walkStep; any other type shows runStep.
					if (sportsDatas.get(positon).type == 0) {
						poleS = sportsDatas.get(positon).walkStep
								+ mContext.getResources().getString(
										R.string.sports_step);
						// Characters 11 through 15 of each timestamp, which is HH:mm for a
						// yyyy-MM-dd HH:mm... layout.
						polesTime = sportsDatas.get(positon).startTime
								.substring(11, 16)
								+ "-"
								+ sportsDatas.get(positon).endTime.substring(
										11, 16);
					} else{
						poleS = sportsDatas.get(positon).runStep
								+ mContext.getResources().getString(
										R.string.sports_step);
						polesTime = sportsDatas.get(positon).startTime
								.substring(11, 16)
								+ "-"
								+ sportsDatas.get(positon).endTime.substring(
										11, 16);
					}
				}else{
					poleS = "0" + mContext.getResources().getString(R.string.sports_step);;
					polesTime = "";
				}
			}
			break;
		case 2://本周
			// Week mode updates only polesTime; poleS keeps its previous value.
			res = distance / 7;
			if(poliX/res > 6){
				datetime = 6;
			}else{
				datetime = poliX/res;
			}
			// Month digits come from characters 5 and 6, and the day is everything from character
			// 8 to the end.
			polesTime = sportsDatas.get(datetime).startTime.substring(5, 7)+"月"+sportsDatas.get(datetime).startTime.substring(8)+"日";
			break;
		case 0:   //date
			int month_d = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
			time = new int[month_d];
			for (int i = 0; i<time.length; i++) {
				time[i] = i + 1;
			}
			res = distance/ month_d;
			// Truncated res can leave poliX / res equal to month_d at the right edge, so this
			// clamps to the last day.
			if (poliX / res >= month_d) {
				datetime = month_d - 1;
			} else {
				datetime = poliX / res;
			}
			// For example, month 3 and index 4 give "03月05日".
			polesTime = change(String.valueOf(month_c))+"月"+ change(String.valueOf(time[datetime]))+"日";
			break;
		default:
			break;
		}
		
		//sleep 传入轴坐标
		if(strFlag != null){
			if(strFlag.equals("day")){
				//睡眠白天天竖线显示数据
				if(sleepsData == null || sleepsData.isEmpty()){
				}else{
					(sleepsData.get(0)).percent = 0;
					// One equal slice per sleep record, with overflow clamped to the last record.
					res = distance / sleepsData.size(); //睡眠分段
					int postion = 0;
					if(poliX/res > sleepsData.size() - 1){
						postion = sleepsData.size() - 1;
					}else{
						postion = poliX / res;
					}
					// A null polesTime makes onDraw draw only the range in poleS on the lower row.
					polesTime = null;
					poleS = sleepsData.get(postion).startTime.substring(11, 16) + "-" + sleepsData.get(postion).endTime.substring(11, 16);
					
				}
			}else if(strFlag.equals("week")){
				//周竖线 睡眠 点击
				res = distance / 7;
				if(poliX/res > 6){
					datetime = 6;
				}else{
					datetime = poliX/res;
				}
				// durationTime is split into hours and minutes; for example, 485 gives 8小时5分钟.
				poleS = (sleepsData.get(datetime).durationTime / 60) + "小时" + (sleepsData.get(datetime).durationTime % 60) + "分钟";
				polesTime = sleepsData.get(datetime).belongDate.substring(5, 7)+"月"+sleepsData.get(datetime).belongDate.substring(8, 10)+"日";
				
			}else if(strFlag.equals("month")){
				//月睡眠 点击
				int month_d = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
				time = new int[month_d];
				for (int i = 0; i<time.length; i++) {
					time[i] = i + 1;
				}
				res = distance/ month_d;
				if (poliX / res >= month_d) {
					datetime = month_d - 1;
				} else {
					datetime = poliX / res;
				}
				poleS = (sleepsData.get(datetime).durationTime / 60) + "小时" + (sleepsData.get(datetime).durationTime % 60) + "分钟";
				polesTime = sleepsData.get(datetime).belongDate.substring(5, 7)+"月"+sleepsData.get(datetime).belongDate.substring(8, 10)+"日";
			}
		}
		return isMove;
	}

	/**
	 * Left-pads a non-negative number below 10 with a zero, so "7" becomes "07" and "12" is
	 * returned unchanged.
	 */
	private String change(String time) {
		if (Integer.valueOf(time) < 10) {
			return "0" + time;
		}
		return time;
	}

}
