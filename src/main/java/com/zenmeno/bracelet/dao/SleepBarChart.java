/*
 * Draws one night's sleep as a left-to-right strip of bars, where each bar's width is that
 * segment's share of the total minutes. Deep-sleep bars are 80% of the height and light-sleep bars
 * 40%, with the two kinds of awake segments drawn transparent. The summary-list constructor totals
 * the minutes into sum. drawBarChart then scales the segments to the width of chart_bar and
 * records each bar's Rect in recList, which getList exposes. Drawing happens only when tag is 1.
 */
package com.zenmeno.bracelet.dao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.entity.SleepPoleInfo;
import com.zenmeno.bracelet.entity.SleepSummaryInfo;
import com.zenmeno.bracelet.entity.SleepsSectionDatas;
import com.zenmeno.bracelet.utils.SpecialCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 以画图方式画出睡眠 分段数据
 * 
 *
 */
public class SleepBarChart extends View {

	/**
	 * Total minutes across all segments, used as the divisor for bar widths; it stays 0 for an
	 * empty list.
	 */
	private int sum = 0;
	private int widthofX = 0;
	private int h=0; //rect的高度
	private int x=0; //rect的起始位置

	private boolean _flag=false;

	private List<SleepsSectionDatas> sleepDaylist = null; //分段数据
	private List<SleepSummaryInfo> listSleeps = null;
	
	//柱状分段显示 睡眠
	private List<SleepDataElement> sleepDataList;
	
	private float xx;
	private float yy;
	
	private int tag = 1; //睡眠标签
	private Bitmap bitmap;
	
	/**
	 * Rebuilt on every draw with one entry per segment; it stays null unless the summary-list
	 * constructor was used.
	 */
	public List<Rect> recList;
	private Context mContext;
	
	private boolean isAwake = false;
	
    private String awakeStartTime = "";
    private String awakeEndTime = "";
    
    private SpecialCalendar sc;
    
    private List<SleepPoleInfo> sleepPoleList;
    
	public SleepBarChart(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public SleepBarChart(Context context, List<SleepSummaryInfo> list) {
		this(context);
		this.mContext = context;
		recList = new ArrayList<Rect>();
		tag = 1;
		listSleeps = list;
		// Types 2 and 3 both count awokeTime, so the gaps they leave take up width like the drawn
		// bars.
		for (int i = 0; i < listSleeps.size(); i++) {
			if (listSleeps.get(i).type == 0) {
				sum += listSleeps.get(i).lightSleepTime;
			} else if (listSleeps.get(i).type == 1) {
				sum += listSleeps.get(i).deepSleepTime;
			} else if(listSleeps.get(i).type == 2){
				sum += listSleeps.get(i).awokeTime;
			}else if(listSleeps.get(i).type == 3){
				sum += listSleeps.get(i).awokeTime;
			}
		}
		setSum(sum);
	}
	
	public List<Rect> getList() {
		return recList;
	}
	
	public int getSum(){
		return sum;
	}
	
	public void setSum(int sum){
		this.sum = sum;
	}
	
	/**
	 * Builds sleepDataList as a set of SleepDataElement objects, each holding a minutes-and-color
	 * pair per sleep kind. drawBarChart reads only listSleeps, so this path leaves the canvas
	 * blank.
	 */
	public SleepBarChart(Context context, List<SleepsSectionDatas> list, int tag) {
		this(context);
		this.tag = tag;
		this.sleepDaylist = list;
		sc = new SpecialCalendar();
		
		sleepDataList = new ArrayList<SleepDataElement>();
		for (int i = 0; i < sleepDaylist.size(); i++) {
			sleepDataList.add(new SleepDataElement(0, sleepDaylist.get(i).sleepTime, new int[]{sleepDaylist.get(i).deepSleepTime, mContext.getResources().getColor(R.color.deep_sleep)}, 
					new int[]{sleepDaylist.get(i).lightSleepTime, mContext.getResources().getColor(R.color.light_sleep)}, sleepDaylist.get(i).summaryDate));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		drawBarChart(canvas);
	}

	/*
	 * 画图主方法
	 */
	public void drawBarChart(Canvas canvas) {
		//将分段数据画成柱状图
		/*************************柱状图**********************************/
		int width = ((Activity)mContext).findViewById(R.id.chart_bar).getWidth();
		int height = ((Activity)mContext).findViewById(R.id.chart_bar).getHeight();
		Paint mPaint = new Paint();
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStrokeWidth(2);
		// 画空的长条
		canvas.drawRect(0, 0, width, height, mPaint);
		
		// Resetting x makes each draw start the strip again at the left edge.
		x = 0;
		if (tag == 1) {
			// Skipping when sum is 0 avoids dividing by zero below.
			if(listSleeps == null || sum == 0){
			}else{
				recList.clear();
				for (int i = 0; i < listSleeps.size(); i++) {
					SleepSummaryInfo sleepsDatas = listSleeps.get(i);
					if (sleepsDatas.type == 0) {
						// Widths truncate; for example, 120 minutes of 480 across 1000px gives
						// 250px. Rounding down can leave the strip short of the full width.
						widthofX = sleepsDatas.lightSleepTime * width / sum;
					} else if (sleepsDatas.type == 1) {
						widthofX = sleepsDatas.deepSleepTime * width / sum;
					} else if (sleepsDatas.type == 2) {
						widthofX = sleepsDatas.awokeTime * width / sum;
					}else if (sleepsDatas.type == 3) {
						widthofX = sleepsDatas.awokeTime * width / sum;
					}
					
					Rect rec = null;
					if (sleepsDatas.type == 1) {
						// 深睡
						mPaint.setColor(mContext.getResources().getColor(
								R.color.deep_sleep));
						//柱状图高度
						h = (int) (height * 0.8);
						// The "- 2" leaves a 2px gap between adjacent bars, while x still advances
						// by the full width.
						rec = new Rect(x, height - h, x + widthofX - 2,h + 200);
						canvas.drawRect(rec, mPaint);
						x += widthofX;
					} else if (sleepsDatas.type == 0) {
						// 浅睡
						mPaint.setColor(mContext.getResources().getColor(
								R.color.light_sleep));
						h = (int) (height * 0.4);
						rec = new Rect(x, height - h, x + widthofX - 2, height);
						canvas.drawRect(rec, mPaint);
						x += widthofX;
					} else if(sleepsDatas.type == 2){
						// 不画---醒
						mPaint.setColor(Color.TRANSPARENT);
						h = (int) (height * 0.8);
						rec = new Rect(x, height - h, x + widthofX - 2, height);
						canvas.drawRect(rec, mPaint);
						x += widthofX;
					}else if(sleepsDatas.type == 3){
						// 不画 --未佩戴
						mPaint.setColor(Color.TRANSPARENT);
						h = (int) (height * 0.8);
						rec = new Rect(x, height - h, x + widthofX - 2, height);
						canvas.drawRect(rec, mPaint);
						x += widthofX;
					}
					// Added in segment order, so recList index i matches listSleeps index i.
					recList.add(rec);
				}
			}
		}
	}

}
