/*
 * Shows one group's step or sleep ranking, either the current one or one for a past date, with the
 * current user's own entry above the list. Each onStart triggers a load. showHealthGroupRanking
 * picks the request, and a worker thread fetches and cleans the rows, stores them in rankingList
 * and mineRanking, then posts a status code to MyHandler. The handler stops the refresh animation
 * and then does one of three things: renders through showDataOnView, shows a toast, or leaves for
 * another screen on logout or non-membership. Only the current ranking supports pull-down refresh.
 */
package com.zenmeno.bracelet.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.MoreActivity;
import com.zenmeno.bracelet.activity.RankingListActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingGroupResultJson;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.entity.json.ShowGroupHistoryRankingReq;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment takes its arguments through a constructor and keeps them in fields instead of a
 * Bundle, and the lint check against that is suppressed.
 */
@SuppressLint("ValidFragment")
public class RankingListFragment extends BaseFragment {
	private LinearLayout mineLayout;
	private TextView rankingTxt;
	private ImageView headImg;
	private TextView userNameTxt;
	private TextView numTxt;
	private TextView dataTxt;
	private TextView noHistoryRankingTxt;
	private PullToRefreshListView pullToRefreshView;
	private QuickAdapter<RankingGroupResultJson> mAdapter;
	/**
	 * Set only in the constructor: true when rankingTime is non-empty, which withholds the refresh
	 * listener.
	 */
	private boolean isHistoryRankingList = false;
	private List<RankingGroupResultJson> rankingList = new ArrayList<RankingGroupResultJson>();
	/**
	 * The row whose bUserId equals the current user after a successful load. It stays the blank
	 * default object if no row matches.
	 */
	RankingGroupResultJson mineRanking = new RankingGroupResultJson();
	/**
	 * Built when the fragment is constructed, so messages run on that thread's looper. The worker
	 * threads only post codes to it.
	 */
	private Handler handler = new MyHandler(this);
	private long groupId;
	/**
	 * 0 means step ranking and any other value means sleep ranking when rendering. For current
	 * loads, only 0 and 1 start a request.
	 */
	private int rankingType;
	private String groupName;
	/**
	 * Status codes the worker threads post to handler.
	 */
	private static final int GET_HEALTH_GROUP_RANKING_SUCCESS = 1000;
	private static final int GET_HEALTH_GROUP_RANKING_FAILED = 1001;
	private static final int GET_HEALTH_GROUP_RANKING_LOGOUT = 1002;
	private static final int GET_HEALTH_GROUP_NOT_EXIST = 1003;
	/**
	 * History date in text form, passed to DateUtil.changeTime with the yyyy.MM.dd and yyyy-MM-dd
	 * patterns; the empty string means the current ranking.
	 */
	private String rankingTime;

	public RankingListFragment(int rankingType, long groupId,
			String groupName, String rankingTime) {
		this.rankingType = rankingType;
		this.groupId = groupId;
		this.groupName = groupName;
		this.rankingTime = rankingTime;
		if (!TextUtils.isEmpty(rankingTime)) {
			isHistoryRankingList = true;
		}
	}

	@Override
	protected int getResId() {
		return R.layout.rankling_list_report_main;
	}

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {
		mineLayout = (LinearLayout) getRootView().findViewById(R.id.mine_layout);
		rankingTxt = (TextView) getRootView().findViewById(R.id.rankingTxt);
		headImg = (ImageView) getRootView().findViewById(R.id.headImg);
		userNameTxt = (TextView) getRootView().findViewById(R.id.userNameTxt);
		numTxt = (TextView) getRootView().findViewById(R.id.numTxt);
		dataTxt = (TextView) getRootView().findViewById(R.id.dataTxt);
		pullToRefreshView = (PullToRefreshListView) getRootView().findViewById(R.id.pull_refresh_listview);
		noHistoryRankingTxt = (TextView) getRootView().findViewById(R.id.no_ranking_history);
	}

	@Override
	protected void initViewListener() {
	}

	@Override
	protected void initEvent() {
		// Only the current ranking gets a pull-down listener; the history list gets none.
		if (!isHistoryRankingList) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// The load runs on its own thread, so the label below is set right away and
					// records the time of the pull, not the time of the result.
					showHealthGroupRanking();
					String label = getString(R.string.pull_to_refresh_last_refresh)
							+ DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				}
			});
		}

		// Runs on every onStart, so coming back to the fragment reloads the ranking.
		showHealthGroupRanking();
	}

	/**
	 * 显示排行榜
	 */
	private void showHealthGroupRanking() {
		// Only the exact empty string selects the current ranking, and any other value, null
		// included, goes to history. A rankingType other than 0 or 1 starts no current request.
		if("".equals(rankingTime)){
			switch (rankingType) {
				case 0:
					
					showCurHealthGroupRanking("bracelet.show_steps_leaderboard");
					break;
				case 1:

					showCurHealthGroupRanking("bracelet.show_sleeping_leaderboard");
					break;
			}
		}else{
			showHistoryGroupRanking();
		}
	}

	/**
	 * 显示当前排行榜
	 * 
	 * @param restKey
	 */
	private void showCurHealthGroupRanking(final String restKey) {
		// A new thread is started for each load. rankingList and mineRanking are written from that
		// thread before the handler is messaged.
		new Thread() {
			@Override
			public void run() {
				super.run();
				RankingJson rankingJson = new RankingJson();
				rankingJson.groupId = groupId;
				rankingJson.bUserId = AppConstants.CUR_USER_ID;
				try {
					String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, restKey, rankingJson);
					// A null or empty response counts as a failure.
					if (!TextUtils.isEmpty(content)) {
						ReturnListDataJson<RankingGroupResultJson> returnDataJson = ReturnListDataJson.fromJson(content, RankingGroupResultJson.class);
						// 0 means success, 403 sends the user to logout handling, 1107 means the
						// user is not in the group, and any other code is a failure.
						if (returnDataJson.code == 0) {
							rankingList = returnDataJson.data;
							for (RankingGroupResultJson rankingGroupResultJson : rankingList) {
								// For example, "g_ab12" becomes "ab12"; names without the prefix
								// are kept.
								if(rankingGroupResultJson.userName.startsWith("g_")){//去掉用户名前缀“g_”
									rankingGroupResultJson.userName = rankingGroupResultJson.userName.substring(2);
								}
								// A literal "null" remark, in any letter case, becomes empty so it
								// is not shown after the name.
								if("null".equalsIgnoreCase(rankingGroupResultJson.remarksName)){
									rankingGroupResultJson.remarksName = "";
								}
								// If several rows match, the last one wins.
								if(rankingGroupResultJson.bUserId == AppConstants.CUR_USER_ID){
									mineRanking = rankingGroupResultJson;
								}
							}
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_SUCCESS);
						} else if (403 == returnDataJson.code) {
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_LOGOUT);
						} else if (1107 == returnDataJson.code) {//用户不是组成员
							handler.sendEmptyMessage(GET_HEALTH_GROUP_NOT_EXIST);
						} else {
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
						}
						ShowLog.e(content);
					} else {
						handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
					}

				} catch (IOException e) {
					e.printStackTrace();
					ShowLog.e(e);
					handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
				}
			}
		}.start();
	}
	
	/**
	 * 显示历史排行榜
	 */
	private void showHistoryGroupRanking() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Same parsing as the current ranking, but the request also carries the type and
				// the converted date.
				ShowGroupHistoryRankingReq rankingJson = new ShowGroupHistoryRankingReq();
				rankingJson.groupId = groupId;
				rankingJson.bUserId = AppConstants.CUR_USER_ID;
				rankingJson.type = rankingType;
				rankingJson.historyDate = DateUtil.changeTime("yyyy.MM.dd","yyyy-MM-dd",rankingTime);
				try {
					String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.show_group_history_leaderboard", rankingJson);
					if (!TextUtils.isEmpty(content)) {
						ReturnListDataJson<RankingGroupResultJson> returnDataJson = ReturnListDataJson.fromJson(content, RankingGroupResultJson.class);
						if (returnDataJson.code == 0) {
							rankingList = returnDataJson.data;
							for (RankingGroupResultJson rankingGroupResultJson : rankingList) {
								if(rankingGroupResultJson.userName.startsWith("g_")){//去掉用户名前缀“g_”
									rankingGroupResultJson.userName = rankingGroupResultJson.userName.substring(2);
								}
								if("null".equalsIgnoreCase(rankingGroupResultJson.remarksName)){
									rankingGroupResultJson.remarksName = "";
								}
								if(rankingGroupResultJson.bUserId == AppConstants.CUR_USER_ID){
									mineRanking = rankingGroupResultJson;
								}
							}
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_SUCCESS);
						} else if (403 == returnDataJson.code) {
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_LOGOUT);
						} else if (1107 == returnDataJson.code) {//用户不是组成员
							handler.sendEmptyMessage(GET_HEALTH_GROUP_NOT_EXIST);
						} else {
							handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
						}
						ShowLog.e(content);
					} else {
						handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					ShowLog.e(e);
					handler.sendEmptyMessage(GET_HEALTH_GROUP_RANKING_FAILED);
				}
			}
		}.start();
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * 显示我的排行
	 */
	@SuppressLint("StringFormatMatches")
	private void showDataOnView() {
		// An empty result shows only the no-history text and hides both the user's own entry and
		// the list.
		if(rankingList.isEmpty()){//暂无历史数据
			noHistoryRankingTxt.setVisibility(View.VISIBLE);
			mineLayout.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.GONE);
		}else{
			noHistoryRankingTxt.setVisibility(View.GONE);
			mineLayout.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mineRanking.imagePath, headImg, BraceletApp.imageLoaderOptions);
			String userName = mineRanking.userName;
			// Names longer than two characters keep their first two and get "***", so "ab12"
			// becomes "ab***"; names of two characters or fewer are shown in full.
			if(userName.length() >2){
				userName = userName.substring(0, 2) + "***";
			}
			userNameTxt.setText(new StringBuffer(userName).append(" ").append(mineRanking.remarksName));
			if (rankingType == 0) { 	//计步排行
				// The rank is filled into the ranking_group_ranking format string; for sleep, the
				// quality text is shown instead of steps.
				numTxt.setText(String.format(getString(R.string.ranking_group_ranking),mineRanking.sportRank));
				dataTxt.setText(String.valueOf(mineRanking.sportSteps));
			} else {	//睡眠排行
				numTxt.setText(String.format(getString(R.string.ranking_group_ranking),mineRanking.sleepRank));
				dataTxt.setText(mineRanking.sleepQualityStr);
			}
			// A new adapter over this load's list is built on each successful load and replaces
			// the old one.
			mAdapter = new QuickAdapter<RankingGroupResultJson>(mContext,R.layout.rankling_list_report_item, rankingList) {
				@Override
				protected void convert(BaseAdapterHelper helper,RankingGroupResultJson item) {
					int rank;
					String dataText;
					if(rankingType == 0){
						 rank = item.sportRank;
						 dataText = item.sportSteps+"";
					}else{
						 rank = item.sleepRank;
						 dataText = item.sleepQualityStr;
					}
					// Ranks below 4 are red and the rest black, so rank 3 is red and rank 4 is
					// black.
					if(rank < 4){
						helper.setTextColorRes(R.id.rankingTxt, R.color.red);
					}else{
						helper.setTextColor(R.id.rankingTxt, Color.BLACK);
					}
					String userName = item.userName;
					if(userName.length() >2){
						userName = userName.substring(0, 2) + "***";
					}
					// Each row shows rank, avatar, masked name with remark, and the step or sleep
					// value; numTxt is hidden in rows.
					helper.setText(R.id.rankingTxt, rank+"")
					.setTag(R.id.headImg, item.imagePath)
					.setImageBitmap(R.id.headImg, item.imagePath)
					.setText(R.id.userNameTxt,userName + " " + item.remarksName)
					.setVisible(R.id.numTxt, View.GONE)
					.setText(R.id.dataTxt, dataText);
				}
			};
			pullToRefreshView.setAdapter(mAdapter);
			// Image loading pauses while the list scrolls or flings.
			pullToRefreshView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		}
		
	}

	/**
	 * Static, with a weak reference, so a queued message does not keep the fragment alive.
	 * Messages that arrive after it is collected or detached are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<RankingListFragment> fragment;

		public MyHandler(RankingListFragment fragment) {
			this.fragment = new WeakReference<RankingListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			RankingListFragment f = fragment.get();
			if (f != null && f.isAdded()) {
				// The refresh animation is completed for every outcome, before the code is
				// handled.
				f.pullToRefreshView.onRefreshComplete();
				switch (msg.what) {
				case GET_HEALTH_GROUP_RANKING_SUCCESS:
					f.showDataOnView();
					break;
				case GET_HEALTH_GROUP_RANKING_FAILED:
					Toast.makeText(f.mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
					break;
				case GET_HEALTH_GROUP_RANKING_LOGOUT:
					// Clears back to MoreActivity, then logs out the current account and shows the
					// forbidden toast.
					Intent moreIntent = new Intent(f.mContext, MoreActivity.class);
					moreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					f.startActivity(moreIntent);
					AccountManagerUtil.logoutCurAccountHandle(f.mContext);
					Toast.makeText(f.mContext, R.string.forbidden,Toast.LENGTH_SHORT).show();
					break;
				case GET_HEALTH_GROUP_NOT_EXIST://用户不是组成员
					// Clears back to RankingListActivity and tells the user they are not in the
					// group.
					Intent noExistIntent = new Intent(f.mContext, RankingListActivity.class);
					noExistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					f.startActivity(noExistIntent);
					Toast.makeText(f.mContext, R.string.ranking_group_user_not_in,Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}
	}
}
