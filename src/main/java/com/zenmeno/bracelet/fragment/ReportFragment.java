/*
 * Shows the pushed health-report messages for one account, weekly or monthly as chosen by the
 * fragment arguments. When the fragment becomes visible, it waits 300 ms, and then a worker thread
 * reads cached messages from the local database. The thread sends the date of the first cached
 * message to the server, stores the returned messages, sorts them newest first and posts a result
 * code to a handler that refreshes the list on the handler's thread. Tapping a row marks it read
 * and opens a web view. A long press confirms deletion, which calls the server and removes the row
 * locally through an EventBus NetworkEvent callback. Loading and deleting share one progress
 * dialog.
 */
package com.zenmeno.bracelet.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.activity.ShowWebViewActivity;
import com.zenmeno.bracelet.activity.adapter.MsgListViewAdapter;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.json.PushMessages;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.CustomerDialog;
import com.zenmeno.bracelet.utils.DateUtil;
import com.zenmeno.bracelet.utils.ShowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 健康报告推送消息列表界面
 */
public class ReportFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private TextView mListNoneTv;
	private MsgListViewAdapter adapter;
	private long accountId;
	/**
	 * Codes posted to MyHandler; any code other than EMPTY or SUCCESS is logged as an error.
	 */
	private static final int ERROR = 9999;
	private static final int EMPTY = 10000;
	private static final int SUCCESS = 10001;
	private TextView syncContentTv;
	private TextView syncTitleTv;
	
	/**
	 * 当前展示数据
	 */
	private ArrayList<PushMessages> currentData = new ArrayList<PushMessages>();
	
	/**
	 * 1: 周报 2：月报
	 */
	private int dateType = 1;

	/**
	 * Set before the loader thread starts and cleared only in MyHandler. While it is true,
	 * initData only reshows the dialog, so a second loader thread is not started.
	 */
	private boolean isRunning = false;
	/**
	 * Holds the fragment weakly, and is bound to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new MyHandler(this);

	/**
	 * Nulled on dismiss, so the next showProgressDialog builds a new dialog.
	 */
	private AlertDialog mDialog;

	@Override
	protected int getResId() {
		return R.layout.fragment_push_msg_list;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void preInitView() {
		// Missing keys fall back to weekly (1) and account 0. Missing arguments altogether would
		// throw here.
		dateType = getArguments().getInt("dateType", 1);
		accountId = getArguments().getLong("accountId", 0l);
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) getRootView().findViewById(R.id.list_view);
		mListNoneTv = (TextView) getRootView().findViewById(R.id.list_none);
		adapter = new MsgListViewAdapter(currentData, mContext);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// Posted through the handler, so initData runs on its looper; the fragment may have lost
		// its context by then, which initData checks.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 300l);
	}
	
	/**
	 * 首先读取本地数据，然后根据最近一条记录查询网络，获取数据更新本地数据库，展示界面
	 */
	public void initData() {
		// Loads only while nothing is shown, so returning to a fragment that already has data does
		// not fetch again.
		if(null != getContext() && currentData.isEmpty()) {
			if(isRunning) {
				showProgressDialog(getString(R.string.please_wait), getString(R.string.loading));
			} else {
				// Only a warning: the thread still runs and reads the cache before it posts ERROR,
				// so cached rows still appear offline.
				if (!CommonMethod.isNetworkAccessiable(getContext())) {
					Toast.makeText(getActivity(), R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				}
				isRunning = true;
				showProgressDialog(getString(R.string.please_wait), getString(R.string.loading));
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							List<PushMessages> lists = BraceletSql.getInstance(mContext).getPushMessages(accountId,
								dateType, 0, 10);
							// Stays empty when the cache is empty, and is then sent as the date
							// parameter.
							String pushDate = "";
							if(!lists.isEmpty()) {
								pushDate = lists.get(0).pushDate;
								// Replaces whatever was shown with the cached page before server
								// results are appended.
								currentData.clear();
								currentData.addAll(lists);
							}
							if (!CommonMethod.isNetworkAccessiable(mContext)) {
								handler.sendEmptyMessage(ERROR);
							} else {
								String response = BraceletHelper.getInstance().getHealthReportPushUrl(mContext,
										dateType, pushDate, accountId);
								ReturnListDataJson<PushMessages> result = ReturnListDataJson.fromJson(response,
										PushMessages.class);
								List<PushMessages> datas = result.data;
								// EMPTY only when both sources are empty. Cached rows with no new
								// server rows reach SUCCESS with an empty loop.
								if(lists.isEmpty() && datas.isEmpty()) {
									handler.sendEmptyMessage(EMPTY);
								} else {
									for(PushMessages msg : datas) {
										// Server records carry no owner or read flag, so both are
										// set before inserting; 0 marks unread.
										msg.accountId = accountId;
										msg.read = 0;
										BraceletSql.getInstance(mContext).insertPushMessage(msg);
										currentData.add(msg);
									}
									// Runs against the database once all inserts are done.
									BraceletSql.getInstance(mContext).deletePushMsgRepeatData(accountId);
									// Puts the newest pushDate first, so cached and new rows end
									// up interleaved by date.
									Collections.sort(currentData, comp);
									handler.sendEmptyMessage(SUCCESS);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ERROR);
						}
					}
				}.start();
			}
		}
	}
	
	private void showWebView(int position) {
		Intent intent = new Intent(getActivity(), ShowWebViewActivity.class);
		intent.putExtra("type", 3);
		// The position is already shifted by the caller for the pull-to-refresh header: tapped row
		// 1 becomes index 0.
		PushMessages msg = currentData.get(position);
		if (TextUtils.isEmpty(msg.url)) {
			ShowLog.w("error : url is null");
		} else {
			// Only the first open writes the read flag and refreshes the adapter.
			if (msg.read == 0) {
				msg.read = 1;
				BraceletSql.getInstance(mContext).updatePushMessageRead(msg);
				adapter.replace(currentData);
			}
			String content = "";
			// A dateType of 1 gets the weekly title; any other value gets the monthly one.
			if(dateType==1) {
				content = getString(R.string.health_report_week);
			} else {
				content = getString(R.string.health_report_month);
			}
			intent.putExtra("url", msg.url);
			intent.putExtra("param", content);
			startActivity(intent);
		}
	}
	
	private void showNeedDeleteDialog(int position) {
		// The positive button, labelled cancel, does nothing; the negative button, labelled ok,
		// starts the deletion.
		new CustomerDialog.Builder(getActivity(), 4)
				.setTitle(getString(R.string.nologin))
				.setMessage(getString(R.string.message_center_delete))
				.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				})
				.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						// 确定删除操作
						deletePushMessagesOperate(position);
					}
				})
				.create().show();
	}
	
	/*
	 * 删除操作
	 */
	private void deletePushMessagesOperate(final int position){
		showProgressDialog(getString(R.string.please_wait), getString(R.string.loading));
		// The message is resolved on the UI thread before the worker starts; position is reused
		// later for the in-memory removal.
		final PushMessages msg = currentData.get(position);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String content = BraceletHelper.getInstance().deleteHealthReport(mContext,msg);
					if (!TextUtils.isEmpty(content)) {
						@SuppressWarnings("rawtypes")
						ReturnDataJson<ReturnDataBaseJson> result = ReturnDataJson.fromJson(content,
								ReturnDataBaseJson.class);
						// Code 0 means success. Local database and list removal wait until the
						// NetworkEvent's OnFinishedListener is invoked, and the dialog is closed
						// there.
						switch (result.code) {
						case 0:
							EventBus.getDefault().post(
									new NetworkEvent((BaseActivity) getActivity(), result.code,
											new NetworkEvent.OnFinishedListener() {
												@Override
												public void onFinish() {
													BraceletSql.getInstance(mContext).deletePushMessagesData(msg);
													currentData.remove(position);
													adapter.replace(currentData);
													dismissProgressDialog();
												}
									}));
							break;
						default:
							ShowLog.w("delete fail - code:" + result.code);
							// The failure paths run on the worker thread, so dismissal is posted
							// to the handler rather than called directly.
							dismissProgressDialogOnUi();
							EventBus.getDefault().post(
									new NetworkEvent((BaseActivity) getActivity(), getString(R.string.delete_fail)));
							break;
						}
					} else {
						ShowLog.w("delete fail");
						dismissProgressDialogOnUi();
						EventBus.getDefault().post(
								new NetworkEvent((BaseActivity) getActivity(), getString(R.string.delete_fail)));
					}
				} catch (Exception e) {
					ShowLog.e(e);
					dismissProgressDialogOnUi();
					EventBus.getDefault().post(
							new NetworkEvent((BaseActivity) getActivity(), getString(R.string.delete_fail)));
				}
			}
		}.start();		
	}

	/**
	 * Lets worker threads close the dialog on the handler's looper.
	 */
	private void dismissProgressDialogOnUi() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void initViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!CommonMethod.isNetworkAccessiable(mContext)) {
					Toast.makeText(getActivity(), R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				} else {
					// Subtracts the header row that PullToRefreshListView places before the data
					// rows.
					showWebView(position-1);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
				if (!CommonMethod.isNetworkAccessiable(mContext)) {
					Toast.makeText(getActivity(), R.string.pleasechecknet, Toast.LENGTH_SHORT).show();
				} else {
					showNeedDeleteDialog(postion-1);
				}
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});

	}
	
	/**
	 * Static, with a weak reference, so queued messages and delayed runnables do not keep a
	 * destroyed fragment alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ReportFragment> fragment;

		public MyHandler(ReportFragment fragment) {
			this.fragment = new WeakReference<ReportFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ReportFragment f = fragment.get();
			if (f != null) {
				// Cleared for every code, so the next initData can start a new load even after an
				// error.
				f.isRunning = false;
				// Visibility follows currentData rather than the message code, so an ERROR with
				// cached rows still shows the list.
				if(f.currentData == null || f.currentData.size() ==0) {
					f.listView.setVisibility(View.GONE);
					f.mListNoneTv.setVisibility(View.VISIBLE);
				} else if(f.currentData.size()>0) {
					f.listView.setVisibility(View.VISIBLE);
					f.mListNoneTv.setVisibility(View.GONE);
					f.adapter.replace(f.currentData);
				}
				f.dismissProgressDialog();
				switch (msg.what) {
				case EMPTY:
					ShowLog.w("EMPTY");
					break;
				case SUCCESS:
					break;
				default:
					ShowLog.w("ERROR");
					break;
				}
			}
		}
	}
	
	/**
	 * Orders by pushDate descending: a later lhs returns -1 and sorts first. If either date fails
	 * to parse as yyyy-MM-dd, the pair compares as equal.
	 */
	private Comparator<PushMessages> comp = new Comparator<PushMessages>() {
		@Override
		public int compare(PushMessages lhs, PushMessages rhs) {
			int result = 0;
			Date lDate = DateUtil.convertStringToDate("yyyy-MM-dd", lhs.pushDate);
			Date rDate = DateUtil.convertStringToDate("yyyy-MM-dd", rhs.pushDate);
			if(lDate!=null && rDate !=null) {
				long l = lDate.getTime();
				long r = rDate.getTime();
				if(l > r) {
					result = -1;
				} else if(l==r) {
				} else if(l < r) {
					result = 1;
				}
			}
			return result;
		}
	};

	@Override
	protected void initEvent() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Builds the dialog view once and keeps references to its two text views; later calls only
	 * update the texts and reshow.
	 */
	private void showProgressDialog(String title, String message) {
		if (mDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.sync_progress, null);
			syncContentTv = (TextView) v.findViewById(R.id.sync_content);
			syncTitleTv = (TextView) v.findViewById(R.id.sync_title);
			syncTitleTv.setText(title);
			syncContentTv.setText(message);
			builder.setView(v);
			mDialog = builder.create();
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		} else {
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			syncTitleTv.setText(title);
			syncContentTv.setText(message);
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	/**
	 * Nulling forces a rebuild next time. A dialog that is not showing keeps its instance and is
	 * reused.
	 */
	private void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
