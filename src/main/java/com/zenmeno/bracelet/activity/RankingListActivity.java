/*
 * Loads the current user's ranking groups and shows them as a two-level list, with groups the user
 * created first and groups they joined second. On start an UploadTask runs for the current user,
 * and only if it succeeds does a background thread fetch the groups. The background results are
 * posted as message codes to a weakly held Handler, which fills mDatas and builds nested adapters,
 * shows an error text, or logs the user out. The search bar filters the loaded groups by name in
 * memory. The header add button opens a popup that starts the create or join screens, and any
 * result from them triggers a new fetch.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingDetailJson;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.RankingSearchJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.DensityUtils;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.UploadTask;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.ClearEditText;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankingListActivity extends BaseActivity {
	/**
	 * Message codes that the background work posts to the handler; the FAILED and LOGOUT codes
	 * follow SUCCESS, giving 1000, 1001 and 1002.
	 */
	private static final int SEARCH_GROUP_SUCCESS = 1000;
	private static final int SEARCH_GROUP_FAILED = SEARCH_GROUP_SUCCESS + 1;
	private static final int SEARCH_GROUP_LOGOUT = SEARCH_GROUP_FAILED + 1;
	private ClearEditText searchBar;
	private TextView showErrorTv;
	private ListView mListView;
	private PopupWindow newOrAddPopwindWind = null;
	/**
	 * Holds at most two sections: the created section first (type 0), then the joined section
	 * (type 1). An empty list means no groups or nothing loaded yet.
	 */
	private ArrayList<RankingGroupTypes> mDatas = new ArrayList<RankingGroupTypes>();
	private QuickAdapter<RankingGroupTypes> mAdapter;

	@Override
	protected int getResId() {
		return R.layout.ranking_list;
	}

	@Override
	protected void preInitView() {
	}

	@Override
	protected void initView() {
		searchBar = (ClearEditText) findViewById(R.id.searchBar);
		mListView = (ListView) findViewById(R.id.rankinglist);
		showErrorTv = (TextView) findViewById(R.id.show_error_tv);
	}

	@Override
	protected void initViewListener() {
		baseEnter.setOnClickListener(this);
		searchBar.addTextChangedListener(searchTextChanged);
	}

	@Override
	protected void initEvent() {
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.set_rankingList);
		showHead.setTextColor(Color.BLACK);
		baseEnter.setVisibility(View.VISIBLE);
		baseEnter.setImageResource(R.drawable.act_bar_add);
		searchBar.clearFocus();
		// The list holds only the current user id. The progress dialog opened in onPreUpload stays
		// up until the handler dismisses it on whatever message it gets next.
		List<Long> userIds = new ArrayList<Long>();
		userIds.add(AppConstants.CUR_USER_ID);
		new UploadTask(mContext, userIds, 1, new UploadTask.OnUploadListener() {
			@Override
			public void onPreUpload() {
				showProgressDialog(getString(R.string.loading), getResources().getString(R.string.please_wait), false);
			}

			@Override
			public void onPostUpload(boolean isSuccessed, int count) {
				// A failed upload is handled as a forced logout only when the code is 403; any
				// other code is a failure.
				if (isSuccessed) {
					// This starts another thread and returns at once, so the dialog is closed only
					// once the search result reaches the handler.
					searchHealthGroup();
				} else if (403 == count) {
					handler.sendEmptyMessage(SEARCH_GROUP_LOGOUT);
				} else {
					handler.sendEmptyMessage(SEARCH_GROUP_FAILED);
				}
			}
		});

	}

	/**
	 * Rebuilds mDatas from a search response, adding a section only when its source list is
	 * non-null and non-empty. Created groups are marked isOwnCreate true and joined groups false.
	 */
	private void initDatas(RankingSearchJson rankingSearchJson) {
		mDatas.clear();
		if (rankingSearchJson.createGroups != null && !rankingSearchJson.createGroups.isEmpty()) {
			RankingGroupTypes rankingGroupTypes = new RankingGroupTypes(0);
			for (RankingDetailJson rankingDetailJson : rankingSearchJson.createGroups) {
				// An imageUrl equal to this exact literal is cleared to null before it is stored,
				// and again for joined groups below.
				if ("xxxxxx".equals(rankingDetailJson.imageUrl))
					rankingDetailJson.imageUrl = null;
				rankingGroupTypes.rankingGroupInfosList.add(new RankingGroupInfos(rankingDetailJson.imageUrl, rankingDetailJson.groupName,
						rankingDetailJson.id, true));
			}
			mDatas.add(rankingGroupTypes);
		}
		if (rankingSearchJson.joinGroups != null && !rankingSearchJson.joinGroups.isEmpty()) {
			RankingGroupTypes rankingGroupTypes = new RankingGroupTypes(1);
			for (RankingDetailJson rankingDetailJson : rankingSearchJson.joinGroups) {
				if ("xxxxxx".equals(rankingDetailJson.imageUrl))
					rankingDetailJson.imageUrl = null;
				rankingGroupTypes.rankingGroupInfosList.add(new RankingGroupInfos(rankingDetailJson.imageUrl, rankingDetailJson.groupName,
						rankingDetailJson.id, false));
			}
			mDatas.add(rankingGroupTypes);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.baseEnter:
			// Each tap inflates a fresh popup view and replaces the previous popup reference.
			shareHelpPopwind(getDetailsPick(), baseEnter);
			break;
		default:
			break;
		}
	}

	// 分享帮助面板
	private void shareHelpPopwind(View view, View local_parent) {
		int width = getResources().getDimensionPixelSize(R.dimen.ranking_popwind_width);
		newOrAddPopwindWind = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		newOrAddPopwindWind.setFocusable(true);
		// A non-null background lets the focusable popup close on outside touches and back presses
		// on older Android releases.
		newOrAddPopwindWind.setBackgroundDrawable(new BitmapDrawable());
		newOrAddPopwindWind.setTouchable(true);
		newOrAddPopwindWind.setOutsideTouchable(true);
		newOrAddPopwindWind.setContentView(view);
		// The x offset moves the popup left so its right edge sits about 35dp past the anchor's
		// left edge. For example, with a 400px width and 35dp equal to 70px, x is -330. The popup
		// also sits 20px below the anchor.
		newOrAddPopwindWind.showAsDropDown(local_parent, DensityUtils.dp2px(mContext, 35.0F) - width, 20);
		newOrAddPopwindWind.update();
	}

	/**
	 * Reuses the shared action popup layout, hides its help row and relabels the set and share
	 * rows as create group and join group. Both handlers close the popup before starting a screen.
	 */
	private View getDetailsPick() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.action_details_popwindow, null);
		view.findViewById(R.id.action_help).setVisibility(View.GONE);
		LinearLayout rankingNew = (LinearLayout) view.findViewById(R.id.action_set);
		LinearLayout rankingAdd = (LinearLayout) view.findViewById(R.id.action_share);
		((ImageView) view.findViewById(R.id.action_set_iv)).setImageResource(R.drawable.act_bar_circlenew_dark);
		((TextView) view.findViewById(R.id.action_set_text)).setText(R.string.ranking_group_new);
		((ImageView) view.findViewById(R.id.action_share_iv)).setImageResource(R.drawable.act_bar_circlejoin_dark);
		((TextView) view.findViewById(R.id.action_share_text)).setText(R.string.ranking_group_add);
		rankingNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newOrAddPopwindWind != null) {
					newOrAddPopwindWind.dismiss();
				}
				// Creation is blocked only when the first section is the created one and holds
				// exactly 5 groups. With 5 created groups the toast shows; with 4, or with only
				// joined groups, the create screen opens.
				if (!mDatas.isEmpty() && mDatas.get(0).groupType == 0 && mDatas.get(0).rankingGroupInfosList.size() == 5) {
					Toast.makeText(mContext, R.string.ranking_group_create_num_reached_max, Toast.LENGTH_SHORT).show();
				} else {
					startActivityForResult(new Intent(mContext, RankingGroupCreateActivity.class), 0);
				}
			}
		});
		rankingAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newOrAddPopwindWind != null) {
					newOrAddPopwindWind.dismiss();
				}
				startActivityForResult(new Intent(mContext, RankingGroupJoinActivity.class), 0);
			}
		});
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes after every return from a started screen, whatever the request or result code.
		searchHealthGroup();
	}

	/**
	 * Runs the group search off the main thread with an empty query string. Code 0 posts the data,
	 * 403 posts logout and any other code posts failure. Only IOException is caught, and it is
	 * reported as failure.
	 */
	private void searchHealthGroup() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				RankingJson rankingJson = new RankingJson();
				rankingJson.bUserId = AppConstants.CUR_USER_ID;
				rankingJson.queryStr = "";
				try {
					String str = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.search_health_group", rankingJson);
					ReturnDataJson<RankingSearchJson> returnDataJson = ReturnDataJson.fromJson(str, RankingSearchJson.class);
					if (returnDataJson.code == 0) {
						handler.obtainMessage(SEARCH_GROUP_SUCCESS, returnDataJson.data).sendToTarget();
					} else if (403 == returnDataJson.code){
						//logout
						handler.sendEmptyMessage(SEARCH_GROUP_LOGOUT);
					} else {
						handler.sendEmptyMessage(SEARCH_GROUP_FAILED);
					}
					// The raw response is logged after the message is sent, so logging does not
					// hold up the UI update.
					ShowLog.e(str);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEARCH_GROUP_FAILED);
					ShowLog.e(e);
				}
			}
		}.start();
	}

	/**
	 * Sets the list height to the sum of its measured rows plus the dividers between them, so a
	 * list nested in another list shows every row instead of scrolling inside itself.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100px each with a 2px divider give 300 + 2 × 2 = 304px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// 设置高度
		listView.setLayoutParams(params);
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on that thread even
	 * when the search thread posts to it.
	 */
	private Handler handler = new MyHandler(this);

	/**
	 * Keeps only a weak reference, so a pending message does not keep a finished activity alive.
	 * If the activity is gone, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<RankingListActivity> mActivity;

		public MyHandler(RankingListActivity activity) {
			mActivity = new WeakReference<RankingListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final RankingListActivity activity = mActivity.get();
			if (activity != null) {
				// The dialog is dismissed for every message code, including results that follow a
				// refresh started from onActivityResult.
				activity.dismissProgressDialog();
				switch (msg.what) {
				case SEARCH_GROUP_SUCCESS:
					activity.initDatas((RankingSearchJson) msg.obj);
					// A successful response with both lists empty shows the no-groups text instead
					// of the list.
					if (activity.mDatas.isEmpty()) {
						activity.mListView.setVisibility(View.GONE);
						activity.showErrorTv.setVisibility(View.VISIBLE);
						activity.showErrorTv.setText(R.string.ranking_group_none);
					} else {
						activity.showErrorTv.setVisibility(View.GONE);
						activity.mListView.setVisibility(View.VISIBLE);
						// Each outer row shows a section title and an inner ListView. The inner
						// adapter and click listener are built again every time the row is bound.
						activity.mAdapter = new QuickAdapter<RankingGroupTypes>(activity.mContext, R.layout.ranking_list_family, activity.mDatas) {
							@Override
							protected void convert(BaseAdapterHelper helper, final RankingGroupTypes item) {
								helper.setText(R.id.ranking_group_type, item.groupTypeNameResId);
								ListView lv = helper.getView(R.id.ranking_group_list);
								lv.setAdapter(new QuickAdapter<RankingGroupInfos>(activity.mContext, R.layout.ranking_list_member,
										item.rankingGroupInfosList) {
									@Override
									protected void convert(BaseAdapterHelper helper, RankingGroupInfos item) {
										helper.setTag(R.id.headImg, item.headImgPath)
												.setImageBitmap(R.id.headImg, item.headImgPath)
												.setText(R.id.group_name, item.groupName);
									}
								});
								lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent intent = new Intent(activity.mContext, RankingListReportActivity.class);
										// Reads the clicked group from the captured section item,
										// so the position indexes that section's own list.
										intent.putExtra("groupName", item.rankingGroupInfosList.get(position).groupName);
										intent.putExtra("groupId", item.rankingGroupInfosList.get(position).groupId);
										intent.putExtra("imageUrl", item.rankingGroupInfosList.get(position).headImgPath);
										intent.putExtra("isOwnCreate", item.rankingGroupInfosList.get(position).isOwnCreate);
										activity.startActivityForResult(intent, 0);
									}
								});
								// Sizing must come after the inner adapter is set, because
								// setListViewHeight returns early when there is no adapter.
								activity.setListViewHeight((ListView) helper.getView(R.id.ranking_group_list));
							}
						};
						activity.mListView.setAdapter(activity.mAdapter);
					}
					break;
				case SEARCH_GROUP_FAILED:
					activity.mListView.setVisibility(View.GONE);
					activity.showErrorTv.setVisibility(View.VISIBLE);
					activity.showErrorTv.setText(R.string.net_off);
					break;
				case SEARCH_GROUP_LOGOUT:
					// Returns to MoreActivity with CLEAR_TOP, signs out the current account and
					// closes this screen.
					Intent logoutIntent = new Intent(activity.mContext, MoreActivity.class);
					logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.mContext.startActivity(logoutIntent);
					AccountManagerUtil.logoutCurAccountHandle(activity.mContext);
					Toast.makeText(activity.mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
					activity.finish();
					break;
				}
			}
		}
	}

	private TextWatcher searchTextChanged = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filtering does nothing until the first successful load has created mAdapter. It
			// rebuilds the sections from mDatas on each change, keeping only groups whose name
			// contains the typed text and dropping sections left empty.
			if (mAdapter != null) {
				ArrayList<RankingGroupTypes> dataTemp = new ArrayList<RankingListActivity.RankingGroupTypes>();
				for (int i = 0; i < mDatas.size(); i++) {
					RankingGroupTypes rankingGroupTypes = new RankingGroupTypes(mDatas.get(i).groupType);
					for (RankingGroupInfos rankingGroupInfos : mDatas.get(i).rankingGroupInfosList) {
						// An empty query matches every name, so clearing the search brings back
						// all loaded groups.
						if (rankingGroupInfos.groupName.contains(s)) {
							rankingGroupTypes.rankingGroupInfosList.add(rankingGroupInfos);
						}
					}
					if (rankingGroupTypes.rankingGroupInfosList != null && !rankingGroupTypes.rankingGroupInfosList.isEmpty()) {
						dataTemp.add(rankingGroupTypes);
					}
				}
				mAdapter.replaceAll(dataTemp);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * One list section; type 0 gets the created-groups label and any other type gets the
	 * joined-groups label.
	 */
	private class RankingGroupTypes {
		public int groupType;
		public int groupTypeNameResId;
		public List<RankingGroupInfos> rankingGroupInfosList;

		public RankingGroupTypes(int groupType) {
			this.groupType = groupType;
			this.groupTypeNameResId = (groupType == 0) ? R.string.ranking_group_create : R.string.ranking_group_join;
			this.rankingGroupInfosList = new ArrayList<RankingListActivity.RankingGroupInfos>();
		}
	}

	/**
	 * One group row: image path, name and id for the report screen, plus whether the current user
	 * created the group.
	 */
	private class RankingGroupInfos {
		String headImgPath;
		String groupName;
		long groupId;
		boolean isOwnCreate;

		public RankingGroupInfos(String headImgPath, String groupName, long groupId, boolean isOwnCreate) {
			this.headImgPath = headImgPath;
			this.groupName = groupName;
			this.groupId = groupId;
			this.isOwnCreate = isOwnCreate;
		}
	}
}
