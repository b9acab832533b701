/*
 * Draws a sleep-session bar chart overlay and a draggable pole marker that shows the time span and
 * duration of the bar under the finger. On its first onDraw the view turns the SleepSummaryInfo
 * list into one rectangle per session, laid left to right across the chart_bar view, with each
 * width proportional to that session's duration over sum. The host passes touch events to
 * movePole. It moves the marker, finds the bar under it, builds the time and duration labels and
 * rescales the pole bitmap to fit them, then invalidates so onDraw paints the bitmap and labels
 * centred on the touch x. The context must be an Activity that contains a view with id chart_bar.
 */
package com.zenmeno.bracelet.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.SleepPoleInfo;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.SpecialCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary: 睡眠柱状与时间轴图
 */
public class SleepDrawPole extends View {
	private Context mContext;
	private List<SleepPoleInfo> sleepPoleList;
	private List<SleepSummaryInfo> list;
	/**
	 * Stays true until the first onDraw has built the rectangles, so addRectData runs only once.
	 */
	boolean flage = true;
	private Paint paintImg, paintTxt;
	private Bitmap bi;
	/**
	 * Visible window area, filled in the constructor; its top is the y at which the pole and its
	 * labels are drawn.
	 */
	private Rect frame;
	private Matrix matrix;
	private float scaleW;
	/**
	 * Last touch x; the pole is centred on it, and it drives the hit test against the bars.
	 */
	private float xx;
	private float yy;
	private Bitmap bitmap;
	/**
	 * Starts as the decoded pole bitmap width and is replaced by the scaled bitmap width after
	 * each rescale in movePole, so onDraw centres whichever bitmap is current.
	 */
	private int width;
	/**
	 * Start and end time of the bar under the touch, joined by '-', or empty when no bar is hit;
	 * onDraw paints nothing while it is empty.
	 */
	private String poleS = "";
	private String strFlag = null;
	private boolean draw =  true; 
	private int widthofX = 0;
	private int h = 0;
	private int x = 0;
	private String countSleepTimes;
	private String poleTime;
	private int sum = 0;
	private SpecialCalendar sc;
	

	public SleepDrawPole(Context context, int year, int month, int day,
			List<SleepSummaryInfo> list,String strFlag,int sum) {
		super(context);
		mContext = context;
		sc = new SpecialCalendar();
		this.strFlag = strFlag;
		this.sum = sum;
		sleepPoleList = new ArrayList<SleepPoleInfo>();
		this.list = list;
		paintImg = new Paint();
		paintTxt = new Paint();
		matrix = new Matrix();
		paintImg.setAntiAlias(true);
		frame = new Rect();
		((Activity) mContext).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		paintTxt.setAntiAlias(true);
		paintTxt.setColor(Color.rgb(0, 107, 188));
		paintTxt.setTextSize(mContext.getResources().getDimension(R.dimen.draw_text_size));
		bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.bracelet_pole);
		width = bitmap.getWidth();
	}

	public void addRectData(List<SleepSummaryInfo> list,int sum){
		// Sizes come from chart_bar, not from this view, so the bars use that view's coordinates;
		// they are read at draw time, after layout has sized it.
		int width = ((Activity) mContext).findViewById(R.id.chart_bar).getWidth();
		int height = ((Activity) mContext).findViewById(R.id.chart_bar).getHeight();
		x = 0;
		// A zero sum is skipped to avoid dividing by zero; a null list or zero sum leaves
		// sleepPoleList empty, so no bar can be hit.
		if(list != null && sum != 0){
			for (int i = 0; i < list.size(); i++) {
				SleepSummaryInfo sleep = list.get(i);
				SleepPoleInfo sleepPoleInfo = new SleepPoleInfo();
				sleepPoleInfo.startTime = sleep.startTime;
				sleepPoleInfo.endTime = sleep.endTime;
				sleepPoleInfo.type = sleep.type;
				// Pixel width is duration*width/sum with integer division, e.g. light sleep 120
				// with width 600 and sum 480 gives 150 px; types 2 and 3 both use awokeTime.
				if(sleep.type == 0){
					widthofX = sleep.lightSleepTime*width/sum;
					sleepPoleInfo.durationTime = sleep.lightSleepTime;
				}else if(sleep.type  == 1){
					widthofX = sleep.deepSleepTime*width/sum;
					sleepPoleInfo.durationTime = sleep.deepSleepTime;
				}else if(sleep.type == 2){
					widthofX = sleep.awokeTime*width/sum;
					sleepPoleInfo.durationTime = sleep.awokeTime;
				}else if(sleep.type == 3){
					widthofX = sleep.awokeTime*width/sum;
					sleepPoleInfo.durationTime = sleep.awokeTime;
				}
				// Deep sleep and awake bars reach 80% of the chart height and light sleep 40%;
				// each right edge stops 2 px short so neighbouring bars show a gap, while x
				// advances by the full width.
				if(sleep.type == 1){//深睡
					h = (int) (height * 0.8);
					Rect r = new Rect(x, height - h, widthofX + x - 2, h + 200);
					sleepPoleInfo.rect = r;
					x = x + widthofX;
				}else if(sleep.type == 0){//浅睡
					h = (int) (height * 0.4);
					Rect r = new Rect(x, height - h, widthofX + x - 2, height);
					sleepPoleInfo.rect = r;
					x = x + widthofX;
				}else if(sleep.type == 2){//醒
					h = (int) (height * 0.8);
					Rect r = new Rect(x, height - h, widthofX + x - 2, height);
					sleepPoleInfo.rect = r;
					x = x + widthofX;
				}else if(sleep.type == 3){
					h = (int) (height * 0.8);
					Rect r = new Rect(x, height - h, widthofX + x - 2, height);
					sleepPoleInfo.rect = r;
					x = x + widthofX;
				}
				sleepPoleList.add(sleepPoleInfo);
			}
		}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bar layout waits for the first draw, once chart_bar has been measured; later draws reuse
		// sleepPoleList.
		if(flage){
			addRectData(list,sum);
			flage =false;
		}
		float margin_text1 = DensityUtils.dp2px(mContext, 15);
		float margin_text2 = DensityUtils.dp2px(mContext, 27);
		// Drawn only after movePole has produced a scaled bitmap and a hit; both labels are
		// centred on xx, 15 dp and 27 dp below frame.top.
		if(bi != null &&  !TextUtils.isEmpty(poleS)){
			canvas.drawBitmap(bi, xx - width / 2, frame.top,
					paintImg);
			ShowLog.i("AAA",paintTxt.getTextSize()+ "textsize");
			if(poleTime != null){
				canvas.drawText(poleTime, xx - paintTxt.measureText(poleTime) /2, frame.top + margin_text1,
						paintTxt);
			}
			if(countSleepTimes != null){
				canvas.drawText(countSleepTimes, xx - paintTxt.measureText(countSleepTimes)/2, frame.top + margin_text2,
						paintTxt);
			}
		}
	}

	//计算睡眠时长
	public String countSleepTimes(String[] times){
		String s = null;
		// Expects "H:M" strings and wraps times across midnight by adding 24 hours. For
		// 23:50-01:10, 10 < 50 borrows an hour, giving 20 minutes and stop hour 0; then 0 < 23
		// gives 0-23+24 = 1 hour. Returns null for fewer than two parts.
		if(times.length > 1){
			String startTime = times[0];
			String stopTime = times[1];
			String[] startTimes = startTime.split(":");
			String[] stopTimes = stopTime.split(":");
			int startTimeHour = Integer.valueOf(startTimes[0]);
			int startTimeMinit = Integer.valueOf(startTimes[1]);
			int stopTimeHour = Integer.valueOf(stopTimes[0]);
			int stopTimeMinit = Integer.valueOf(stopTimes[1]);
			int minites, hours;
			if(stopTimeMinit < startTimeMinit ){
				minites = stopTimeMinit + 60 - startTimeMinit;
				stopTimeHour = stopTimeHour - 1;
			}else{
				minites = stopTimeMinit - startTimeMinit;
			}
			
			if(stopTimeHour < startTimeHour){
				hours = stopTimeHour - startTimeHour +24;
			}else{
				hours = stopTimeHour - startTimeHour;
			}
			// Under an hour only minutes are shown; otherwise hours, then minutes, each followed
			// by its localized unit string.
			if(hours == 0){
				s = minites+ mContext.getResources().getString(R.string.suggest_minute_min);
			}else{
				s = hours+mContext.getResources().getString(R.string.suggest_hour) + minites +mContext.getResources().getString(R.string.suggest_minute_min);
			}	
		}
		return s ;
	}
	
	public boolean movePole(MotionEvent event){
		boolean z = false;
		DisplayMetrics dm = new DisplayMetrics();
		boolean b = false;
		// DOWN and MOVE update the touch point and redraw; UP and any other action hide the view.
		// Only DOWN and UP set b, so MOVE always returns false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xx = event.getX();
			yy = event.getY();
			invalidate();
			b = true;
			break;
		case MotionEvent.ACTION_UP:
			setVisibility(View.GONE);
			invalidate();
			b= true;
			break;

		case MotionEvent.ACTION_MOVE:
			xx = event.getX();
			yy = event.getY();
			invalidate();
			break;
		default:
			setVisibility(View.GONE);
			break;
		}
		// When strFlag is null the hit test is skipped and poleS keeps its last value.
		if (strFlag != null) {
			if(sleepPoleList != null && sleepPoleList.size() != 0){
				for (int i = 0; i < sleepPoleList.size(); i++) {
					draw = true;
					float density = getResources().getDisplayMetrics().density;
					int px = (int) (0 * density);
					// The touch x is shifted left by half the unscaled pole width before testing;
					// the first bar containing the point wins, and if none does, poleS ends empty.
					if (sleepPoleList.get(i).rect.contains((int) (xx - bitmap.getWidth()/ 2),
							(int) yy - px)) {
							// Characters 11 to 15 of each timestamp form the H:M pair that
							// countSleepTimes later splits on ':'.
							poleS = sleepPoleList.get(i).startTime.substring(11, 16) + "-" + sleepPoleList.get(i).endTime.substring(11, 16);
						break;
					}else{
						poleS = "";
					}
				}
		}else
			{
					draw = false;
			}
		}
		if(!TextUtils.isEmpty(poleS)){
			String[] times = poleS.split("-");
			countSleepTimes = countSleepTimes(times);
			// In 12-hour mode DateUtil reformats each half; otherwise the raw span is shown.
			if(AppConstants.timeFormat == 12){//12小时制
				poleTime = DateUtil.getTwelveHourFormat("HH:mm", times[0],0) + "-" + DateUtil.getTwelveHourFormat("HH:mm", times[1], 0);
			}else {
				poleTime = poleS;
			}
			// The scale factor makes the pole as wide as the longer label plus 50 px, relative to
			// the current width; the height scale stays 1.
			if(paintTxt.measureText(poleTime) > paintTxt.measureText(countSleepTimes)){
				scaleW = (paintTxt.measureText(poleTime) +50)/width;
			}else{
				scaleW = (paintTxt.measureText(countSleepTimes) +50)/width;
			}
			matrix.postScale(scaleW, 1F);
			bi = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			width = bi.getWidth();
			// Returns true only for a DOWN or UP that landed on a bar.
			z = b;
		}	
		return z;
	}
}
