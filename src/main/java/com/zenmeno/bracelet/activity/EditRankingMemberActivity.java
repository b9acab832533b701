/*
 * Lets the current user view and remove members of one ranking group. Background threads fetch the
 * member list and send delete requests, and each one reports back by posting a message code to a
 * handler, which updates views, shows a toast or navigates away. Fetched members are cleaned up,
 * the current user's own entry goes into the header, and the rest fill a checkbox list that the
 * search box filters. Tapping rows toggles their checked flag; the delete button sends the ids of
 * all checked visible members in one request, and on success those entries are dropped and a
 * result code is set for when the screen closes.
 */
package com.zenmeno.bracelet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingJson;
import com.zenmeno.bracelet.entity.json.RankingMemberShowResultJson;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.ReturnListDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 排行榜 成员编辑
 */
public class EditRankingMemberActivity extends BaseActivity {

    /**
     * Message codes posted by the worker threads to the handler below; the 100x group answers the
     * list request, the 101x group the delete request.
     */
    private static final int GET_MEMBER_SUCCESS = 1000;
    
    private static final int GET_MEMBER_FAILED = 1001;

    private static final int GET_MEMBER_LOGOUT = 1002;

    private static final int GET_MEMBER_NOT_EXIST = 1003;

    private static final int DELETE_MEMBER_SUCCESS = 1010;
    
    private static final int DELETE_MEMBER_FAILED = 1011;

    private ImageView headImg;

    private TextView userNameTxt;

    private ClearEditText searchBar;

    private PullToRefreshListView listView;

    private QuickAdapter<RankingMemberShowResultJson> adapter;

    /**
     * Every fetched member except the current user; the search filter and deletions both start
     * from this list.
     */
    private List<RankingMemberShowResultJson> memberList = new ArrayList<RankingMemberShowResultJson>();

    /**
     * The members currently shown; the delete button reads checked entries only from here, so rows
     * hidden by the search are never sent.
     */
    private List<RankingMemberShowResultJson> showMemberList = new ArrayList<RankingMemberShowResultJson>();

	/**
	 * The current user's own entry, found by id while parsing the list and shown in the header
	 * instead of in the list.
	 */
	private RankingMemberShowResultJson mineInfo;

	private long groupId;

	/**
	 * Comma-joined ids of the last successful delete, split again when the list is refreshed.
	 */
	private String deleteMemberUserId;

	private boolean isDeletedMemberSuccess = false;

    @SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Created on the activity's thread, so views are touched here while the worker threads
            // only post codes.
            switch (msg.what) {

                case GET_MEMBER_SUCCESS://获取成员列表成功
                	showMemberData();
                	
                    break;
                    
                case GET_MEMBER_FAILED://获取成员失败
                	Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                	
                	break;

                // Also reached on a 403 from the delete request: the more screen is brought
                // forward, clearing activities above it, before the account logout handler runs.
                case GET_MEMBER_LOGOUT:
                	Intent moreIntent = new Intent(mContext, MoreActivity.class);
                    moreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果已经存在，关闭其上方所有
                    startActivity(moreIntent);
                    
                	AccountManagerUtil.logoutCurAccountHandle(mContext);
                	Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                	break;

                case GET_MEMBER_NOT_EXIST:
                	// Code 1107 from the server lands here: the user is sent back to the ranking
                	// list screen, clearing the screens above it.
                	Intent noExistIntent = new Intent(mContext, RankingListActivity.class);
                	noExistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 如果已经存在，关闭其上方所有
                	startActivity(noExistIntent);
                	
                	Toast.makeText(mContext, R.string.ranking_group_user_not_in, Toast.LENGTH_SHORT).show();
                	break;

				case DELETE_MEMBER_SUCCESS:
					// msg.obj carries the same comma-joined id string that was sent in the
					// request.
					deleteMemberUserId = (String) msg.obj;
					deleteSuccessRefreshData();
					
					break;
					
                case DELETE_MEMBER_FAILED:
                	Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                	
                	break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getResId() {
        return R.layout.activity_rankling_member_edit;
    }

    @Override
    protected void preInitView() {
    	// Falls back to -1 when the extra is absent; that value is then sent as-is in both
    	// requests.
    	groupId = getIntent().getLongExtra("groupId", -1);
    }

    @Override
    protected void initView() {
        headImg = (ImageView) findViewById(R.id.headImg);
        userNameTxt = (TextView) findViewById(R.id.userNameTxt);
        searchBar = (ClearEditText) findViewById(R.id.searchBar);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);


    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        searchBar.addTextChangedListener(searchTextChanged);
        listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list reports positions one higher than the index into
				// showMemberList, so one is subtracted before toggling the flag.
				showMemberList.get(position - 1).isChecked = !showMemberList.get(position - 1).isChecked;
				adapter.notifyDataSetChanged();
			}
		});
    }

    @Override
    protected void initEvent() {
    	baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.edit);
        showHead.setTextColor(Color.BLACK);
        baseEnter.setVisibility(View.VISIBLE);
        baseEnter.setImageResource(R.drawable.act_bar_delete);

        getRankingMemberList();
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
        switch (v.getId()) {

            case R.id.baseEnter:
            	deleteMember();
            	
                break;

            default:
                break;
        }
    }

    @Override
	public void finish() {
		if(isDeletedMemberSuccess){
			// Result code 101 is set only if at least one delete succeeded during this visit.
			setResult(101);
		}
    	
    	super.finish();
	}

	private void deleteMember() {
		// Builds a comma-separated id list: checked members 12 then 34 give "12", then "12,34";
		// the emptiness check decides whether a comma is needed.
		String userIds = "";
        for (RankingMemberShowResultJson memberInfo : showMemberList){
        	if(memberInfo.isChecked){
        		if(TextUtils.isEmpty(userIds)){
        			userIds += memberInfo.bUserId;
        		} else {
        			userIds += "," + memberInfo.bUserId;
        		}
        	}
		}
        
        // With nothing checked, no request is made.
        if(TextUtils.isEmpty(userIds)){
        	Toast.makeText(mContext, R.string.ranking_group_delete_nothing, Toast.LENGTH_SHORT).show();
        	
        	return;
        }
        // Copied into a final local so the worker thread can capture it.
        final String deleteIds = userIds;
        
    	new Thread() {
			@Override
			public void run() {
				super.run();
				
				RankingJson rankingJson = new RankingJson();
				rankingJson.groupId = groupId;
				rankingJson.bUserIds = deleteIds;

				try {
					// The action name string selects the server operation; the same helper call is
					// used for listing.
					String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.delete_group_user", rankingJson);
					if (!TextUtils.isEmpty(content)) {
						ReturnDataJson<ReturnDataBaseJson> returnDataJson = ReturnDataJson.fromJson(
								content, ReturnDataBaseJson.class);
						// Only code 0 counts as success; any other code but 403, an empty response
						// or an IOException all end in the failure toast.
						if (returnDataJson.code == 0) {
							handler.obtainMessage(DELETE_MEMBER_SUCCESS, deleteIds).sendToTarget();
						} else if (403 == returnDataJson.code) {
							// logoff
							handler.sendEmptyMessage(GET_MEMBER_LOGOUT);
						}  else {
							handler.sendEmptyMessage(DELETE_MEMBER_FAILED);
						}
						
						ShowLog.e(content);
					} else {
						handler.sendEmptyMessage(DELETE_MEMBER_FAILED);
					}
				} catch (IOException e) {
					ShowLog.e(e);
					handler.sendEmptyMessage(DELETE_MEMBER_FAILED);
				}
			}
		}.start();
	}

	private void getRankingMemberList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RankingJson rankingJson = new RankingJson();
                rankingJson.groupId = groupId;
                // The current user's id is sent along with the group id for the list request.
                rankingJson.bUserId = AppConstants.CUR_USER_ID;

                try {
                    String content = BraceletHelper.getInstance().rankingGroupOperate(mContext, "bracelet.show_group_members_list", rankingJson);
                    if (!TextUtils.isEmpty(content)) {
                        ReturnListDataJson<RankingMemberShowResultJson> returnDataJson = ReturnListDataJson.fromJson(content, RankingMemberShowResultJson.class);
                        if (returnDataJson.code == 0) {
                            memberList = returnDataJson.data;
                            for (RankingMemberShowResultJson memberInfo : memberList) {
                            	// A leading "g_" is stripped from names, so "g_tom" becomes "tom".
                            	if(memberInfo.userName.startsWith("g_")){
                            		memberInfo.userName = memberInfo.userName.substring(2);
                            	}

                            	// A literal "null" remark, in any case, becomes empty so it is not
                            	// printed after the name.
                            	if("null".equalsIgnoreCase(memberInfo.remarksName)){
                            		memberInfo.remarksName = "";
                            	}

                            	if(AppConstants.CUR_USER_ID == memberInfo.bUserId){
                            		mineInfo = memberInfo;
                            	}
							}

                            // Removing the user's own entry keeps it out of the list and out of
                            // any delete selection.
                            memberList.remove(mineInfo);

                            // Both fields now point at the same list, so the first display is
                            // unfiltered.
                            showMemberList = memberList;

                            handler.sendEmptyMessage(GET_MEMBER_SUCCESS);

                        } else if (403 == returnDataJson.code) {//登出了
                            handler.sendEmptyMessage(GET_MEMBER_LOGOUT);
                        } else if (1107 == returnDataJson.code) {//当前用户不在该排行榜内
                            handler.sendEmptyMessage(GET_MEMBER_NOT_EXIST);
                        } else {
                            handler.sendEmptyMessage(GET_MEMBER_FAILED);
                        }

                        ShowLog.e(content);
                    } else {
                        handler.sendEmptyMessage(GET_MEMBER_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowLog.e(e);
                    handler.sendEmptyMessage(GET_MEMBER_FAILED);
                }

            }
        }.start();
    }

    private void showMemberData(){
    	// Names longer than two characters are masked: "abcdef" with remark "Bob" shows as "ab***
    	// Bob"; shorter names appear whole.
    	if(mineInfo.userName.length() > 2){//名称只显示前两位，其余显示 *
    		userNameTxt.setText(mineInfo.userName.substring(0, 2) + "*** " + mineInfo.remarksName);
    	} else {
    		userNameTxt.setText(mineInfo.userName + " " + mineInfo.remarksName);
    	}
    	// The header needs mineInfo, which is only assigned when a member's id matches the current
    	// user.
    	ImageLoader.getInstance().displayImage(mineInfo.imagePath, headImg, BraceletApp.imageLoaderOptions);

    	// The adapter is first created here, after the list loads; the search watcher checks for
    	// it before use.
    	adapter = new QuickAdapter<RankingMemberShowResultJson>(mContext, R.layout.ranking_member_edit_item, showMemberList) {
			@Override
			protected void convert(BaseAdapterHelper helper, RankingMemberShowResultJson item) {
				String userName;
				if(item.userName.length() > 2){//名称只显示前两位，其余显示 *
					userName = item.userName.substring(0, 2) + "***";
				} else {
					userName = item.userName;
				}
				helper.setText(R.id.userNameTxt, userName + " " + item.remarksName)
						.setTag(R.id.headImg, item.imagePath)
						.setImageBitmap(R.id.headImg, item.imagePath)
						.setVisible(R.id.selectCb, View.VISIBLE)
						.setChecked(R.id.selectCb, item.isChecked);
			}
		};
    	
    	listView.setAdapter(adapter);
        // Pauses image loading while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void deleteSuccessRefreshData(){
		isDeletedMemberSuccess = true;

		// "12,34" splits into "12" and "34"; each is parsed as a long and matched against bUserId,
		// and the break keeps at most one entry per id.
		String[] deleteMembers = deleteMemberUserId.split(",");
    	List<RankingMemberShowResultJson> deleteMemberInfos = new ArrayList<RankingMemberShowResultJson>();
		for (String memberId : deleteMembers) {
			for (RankingMemberShowResultJson memberInfo : memberList){
				if(Long.parseLong(memberId) == memberInfo.bUserId){
					deleteMemberInfos.add(memberInfo);
					break;
				}
			}
		}

		memberList.removeAll(deleteMemberInfos);
		// The shown list is reset to all remaining members, so any active search filter is no
		// longer applied to what is displayed.
		showMemberList = memberList;

		adapter.replaceAll(showMemberList);
    }

    /**
     * 搜索框文本变化监听
     **/
    private TextWatcher searchTextChanged = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A fresh list on each change keeps memberList untouched, so deleting search text
            // restores earlier matches.
            showMemberList = new ArrayList<RankingMemberShowResultJson>();
            for (RankingMemberShowResultJson memberInfo : memberList) {
                // Matches on the full name plus remark, not the masked text: searching "cd" keeps
                // "abcdef" even though it shows as "ab***"; an empty query matches every member.
                if((memberInfo.userName + " " + memberInfo.remarksName).contains(s)) {
                	showMemberList.add(memberInfo);
                }
            }

            // 成员列表尚未加载时没有适配器
            if (adapter != null) {
                adapter.replaceAll(showMemberList);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
