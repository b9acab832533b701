/*
 * Shows the members of one ranking group as a list sorted by initial letter, with a letter side
 * bar for jumping and a search box for filtering. The group id and whether the current user
 * created the group come from the launching intent. initEvent starts a background fetch whose
 * outcome reaches the main-thread handler as a message code. On success the handler turns the
 * server records into SortModel entries, sorts them and builds the adapter that the side bar and
 * search listeners then read. The edit button is shown only to the creator and opens the member
 * editor; a deletion there triggers a refetch, and finish then returns the new member count.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.adapter.MemberAdapter;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.CharacterParser;
import com.zenmeno.bracelet.entity.PinyinComparator;
import com.zenmeno.bracelet.entity.SideBar;
import com.zenmeno.bracelet.entity.SortModel;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.RankingMemberShowResultJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.StringHelper;
import com.zenmeno.bracelet.view.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankingMemberActivity extends BaseActivity {
	/**
	 * Request code used when opening the member editor; onActivityResult only reacts to results
	 * carrying this code.
	 */
	public static final int EDIT_MEMBER_REQ = 100;
	/**
	 * Serves both as the result code expected back from the editor after a deletion and as the
	 * result code this activity hands its own caller in finish.
	 */
	public static final int EDIT_MEMBER_DELETE_RESULT = 101;
	private long groupId;
	/**
	 * 标记是否删除了成员，如果删除了，则 finish的时候往上层页面返回结果，让上层页面刷新数据，否则上层不进行刷新
	 */
	private boolean isDeletedMemberSuccess = false;
	private boolean isOwnCreate;
	
	private SideBar mAssortView;
	private MemberAdapter myAdapter;
	private TextView dialog;
	private ClearEditText mSearchText;
	private ListView mMemberListView;
	/**
	 * 全部成员
	 */
	private List<SortModel> SourceDateList;
	/**
	 * 成员列表
	 */
	private List<RankingMemberShowResultJson> memberList = new ArrayList<RankingMemberShowResultJson>();
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;

	@Override
	protected int getResId() {
		return R.layout.activity_ranking_member;
	}

	@Override
	protected void preInitView() {
		// 其它界面传过来的数据处理
		Intent intent = getIntent();
		// Falls back to -1 when the caller supplied no id; that value is passed unchanged to the
		// server request and to the editor.
		groupId = intent.getLongExtra("groupId", -1);
		// Defaults to false, so the edit button stays hidden unless the caller says the user
		// created the group.
		isOwnCreate = intent.getBooleanExtra("isOwnCreate", false);
	}

	@Override
	protected void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mSearchText = (ClearEditText) findViewById(R.id.searchBar);
		// 带拼音排序
		mMemberListView = (ListView) findViewById(R.id.elist);
		mAssortView = (SideBar) findViewById(R.id.assort);
	}

	@Override
	protected void initViewListener() {
		// 侧边字母滑动控件拖动事件处理
		mAssortView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (myAdapter == null) {
					return;
				}
				// Only the first character of the touched label is used; -1 means no entry falls
				// under that letter, so the list is left where it is.
				int position = myAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mMemberListView.setSelection(position);
				}
			}
		});

		// 搜索栏输入字时动态更新列表
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clicks reach onClick, but initEvent only makes this button visible for a group the user
		// created.
		baseEnter.setOnClickListener(this);
	}

	@Override
	protected void initEvent() {
		baseHead.setBackgroundResource(R.color.white);
		baseBack.setImageResource(R.drawable.act_bar_back_light);
		showHead.setText(R.string.ranking_group_member);
		showHead.setTextColor(android.graphics.Color.BLACK);
		if (isOwnCreate) {
			baseEnter.setVisibility(View.VISIBLE);
			baseEnter.setImageResource(R.drawable.act_bar_editor);
		}
		// Results arrive later through handler, so the list stays empty until the fetch finishes.
		getRankingMemberList();//network operation
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity's onClick run before this activity's own cases.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.baseEnter:
			Intent intent = new Intent(mContext, EditRankingMemberActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, EDIT_MEMBER_REQ);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a deletion result from the editor counts; other results leave the flag and the list
		// untouched.
		if (EDIT_MEMBER_REQ == requestCode && EDIT_MEMBER_DELETE_RESULT == resultCode){
			isDeletedMemberSuccess = true;
			getRankingMemberList();//重新获取最新的成员列表
		}
	}

	/**
	 * 返回键的时候 往上层页面返回结果
	 */
	@Override
	public void finish() {
		// setResult must come before super.finish for the caller to receive it. memberNum is the
		// size of the last fetched list, so it reflects the refetch only if that has already
		// completed.
		if (isDeletedMemberSuccess) {
			Intent intent = new Intent();
			intent.putExtra("memberNum", memberList.size());
			setResult(EDIT_MEMBER_DELETE_RESULT, intent);
		}
		super.finish();
	}

	
	private void getRankingMemberList() {//参加活动成员列表
		// The request blocks, so it runs on a plain thread and reports back only through handler
		// message codes, leaving all view work to the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				RankingJson rankingJson = new RankingJson();
				rankingJson.groupId = groupId;
				rankingJson.bUserId = AppConstants.CUR_USER_ID;
				try {
					String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.show_group_members_list", rankingJson);
					// A null or empty response is treated like an IOException and ends in
					// GET_MEMBER_FAILED.
					if (!TextUtils.isEmpty(content)) {
						ReturnListDataJson<RankingMemberShowResultJson> returnDataJson = ReturnListDataJson.fromJson(content, RankingMemberShowResultJson.class);
						if (returnDataJson.code == 0) {
							// memberList is replaced before the message is sent, so the handler
							// reads the new list.
							memberList = returnDataJson.data;
							handler.sendEmptyMessage(GET_MEMBER_SUCCESS);
						} else if (403 == returnDataJson.code) {
							handler.sendEmptyMessage(GET_MEMBER_LOGOUT);//账号登出、删除、禁用状态
						} else if (1107 == returnDataJson.code) {
							handler.sendEmptyMessage(GET_MEMBER_NOT_EXIST);//小组解散、你已退出该小组、参加用户不在
						} else {
							handler.sendEmptyMessage(GET_MEMBER_FAILED);//拉取失败
						}
						ShowLog.e(content);
					} else {
						handler.sendEmptyMessage(GET_MEMBER_FAILED);//拉取失败
					}
				} catch (IOException e) {
					e.printStackTrace();
					ShowLog.e(e);
					handler.sendEmptyMessage(GET_MEMBER_FAILED);//拉取失败
				}
			}
		}.start();
	}
	
	/**
	 * Message codes passed only from getRankingMemberList to handler.
	 */
	private static final int GET_MEMBER_SUCCESS = 1000;
	private static final int GET_MEMBER_FAILED = 1001;
	private static final int GET_MEMBER_LOGOUT = 1002;
	private static final int GET_MEMBER_NOT_EXIST = 1003;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, which is the
	 * main thread, so every case below may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MEMBER_SUCCESS:
				// Each success rebuilds the source list and creates a new adapter; from then on
				// the side bar and search filter use that adapter.
				SourceDateList = filledData(memberList);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				myAdapter = new MemberAdapter(RankingMemberActivity.this, SourceDateList);
				mMemberListView.setAdapter(myAdapter);
				// The two true flags tell the image loader to pause while the list is scrolled and
				// while it is flung.
				mMemberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
				break;
			case GET_MEMBER_FAILED:
				Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
				break;
			case GET_MEMBER_LOGOUT:
				/* 账号禁用/删除等等，返回主界面 */
				Intent MoreIntent = new Intent(mContext, MoreActivity.class);
				// With CLEAR_TOP, if MoreActivity is already on the back stack, every activity
				// above it, including this one, is closed.
				MoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(MoreIntent);
				AccountManagerUtil.logoutCurAccountHandle(mContext);
				Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
				break;
			case GET_MEMBER_NOT_EXIST:
				/* 已退出小组或者被踢了，跳转回小组列表 */
				Intent intent = new Intent(mContext, RankingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(mContext, R.string.ranking_group_user_not_in, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param dataList
	 * @return
	 */
	private List<SortModel> filledData(List<RankingMemberShowResultJson> dataList) {
		List<SortModel> mSortList = new ArrayList<>();
		for (int i = 0; i < dataList.size(); i++) {
			SortModel sortModel = new SortModel();
			String remarkName = dataList.get(i).remarksName;
			// The server can send the text "null" as a remark, and this check blanks it in any
			// letter case.
			if("null".equalsIgnoreCase(remarkName)){
				remarkName = "";
			}
			String name = dataList.get(i).userName + " " + remarkName ;
			// The check applies to the combined string, so only a userName beginning with "g_" is
			// shortened.
			if( name.startsWith("g_") ){
				name = name.substring(2);
			}
			sortModel.setName(name.trim());
			sortModel.imagePath = dataList.get(i).imagePath;
			// 正则表达式，判断首字母是否是英文字母
			String pinyin = StringHelper.getPinYinHeadChar(sortModel.getName());
			// Expects the head-character string to be non-empty, since substring(0, 1) throws on
			// an empty string.
			String sortString = pinyin.substring(0, 1);
			// The pattern accepts only one uppercase letter A–Z; any other first character,
			// including a lowercase letter, is grouped under "#".
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Nothing can be filtered before the first successful fetch.
		if (SourceDateList == null || myAdapter == null) {
			return;
		}
		List<SortModel> filterDateList = new ArrayList<>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty text reuses the full source list itself rather than a copy, so the sort below
			// works on SourceDateList directly.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A member matches if the input appears anywhere in the name, or if the string
				// from characterParser.getSelling for the name starts with the input; both tests
				// ignore case. For example, the input "om" matches "Tom" through the first test.
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter now holds the filtered list, so side bar positions are computed from it.
		myAdapter.updateListView(filterDateList);
	}

}
