/*
 * Shows a paged list of past ranking results for one group and ranking type, together with the
 * name, best score, win count and image the server returns. preInitView reads groupId, groupName,
 * imageUrl and rankingType from the launching intent, and initEvent starts the first request.
 * showHistoryHealthGroup sends the request on a background thread. It stores the parsed reply in
 * rankingHistoryShowResultJson and posts a message code to handler. On the main thread, handler
 * then appends rows through initDatas, or steps pageNo back and shows a toast, or logs out, or
 * returns to RankingListActivity. Pulling up at the list's end fetches the next page, and tapping
 * a row opens RankingListReportActivity for that row's report time.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.entity.json.RankingHistoryShowResultJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.entity.json.ShowGroupHistoryRankingReq;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.ShowLog;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 历史排名Activity
 */
public class RankingListHistoryReportActivity extends BaseActivity {

    /**
     * 查询历史排名失败的Handler标志
     */
    private static final int SEARCH_GROUP_HISTORY_RANKING_FAILED = 1001;

    /**
     * 账号被禁止访问,需退出登录
     */
    private static final int SEARCH_GROUP_HISTORY_RANKING_LOGOUT = 1002;

    /**
     * 查询历史排名成功的Handler标志
     */
    private static final int SEARCH_GROUP_HISTORY_RANKING_SUCCESS = 1000;

    /**
     * 群或个人榜单没有该条目信息
     */
    private static final int SEARCH_GROUP_HISTORY_RANKING_NOT_EXIST = 1003;

    private ImageView headImage;

    /**
     * Rows from every page loaded so far; each new page is appended, never replaced, so this list
     * only grows.
     */
    private ArrayList<HistoryRankingList> mDatas = new ArrayList<>();

    private PullToRefreshListView mListView;

    private QuickAdapter<HistoryRankingList> mAdapter;

    /**
     * 1-based page index sent with each request; it is advanced before a pull-up request and
     * stepped back when that request fails.
     */
    private int pageNo = 1;

    /**
     * Rows asked for per page; initDatas also uses it to decide whether another page can exist.
     */
    private int pageSize = 10;
    // 群名称
    private TextView userNameTv;

    // 群最好成绩
    private TextView rankingGroupBestResultTv;

    // 群夺冠次数
    private TextView rankingGroupWinningNumberTv;

    // 群ID
    private long groupId;

    private String groupName;

    // 图片路径
    private String imageUrl;

    private TextView noHistoryRankingTv;

    /**
     * Latest successful reply; the worker thread writes it before posting the success message, and
     * initDatas reads it on the main thread.
     */
    private RankingHistoryShowResultJson rankingHistoryShowResultJson;

    /**
     * Built during activity construction on the main thread, so handleMessage runs there; the
     * worker thread in showHistoryHealthGroup only posts codes and never touches views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_GROUP_HISTORY_RANKING_SUCCESS:
                    initDatas();
                    break;

                case SEARCH_GROUP_HISTORY_RANKING_FAILED:
                    mListView.onRefreshComplete();
                    // Undoes the increment made by onPullUpToRefresh so the next pull asks for the
                    // same page again; page 1 is never stepped below 1. For example, a failed
                    // fetch of page 3 restores 2, while a failed first load leaves 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Toast.makeText(mContext, R.string.net_off, Toast.LENGTH_SHORT).show();
                    break;

                case SEARCH_GROUP_HISTORY_RANKING_LOGOUT:
                    // CLEAR_TOP finishes the activities above MoreActivity if it is already in the
                    // back stack, this one included; the current account is then logged out.
                    Intent intentLogout = new Intent(mContext, MoreActivity.class);
                    intentLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentLogout);
                    AccountManagerUtil.logoutCurAccountHandle(mContext);
                    Toast.makeText(mContext, R.string.forbidden, Toast.LENGTH_SHORT).show();
                    break;

                case SEARCH_GROUP_HISTORY_RANKING_NOT_EXIST:// 群历史排名列表群员信息不存在
                    // Same CLEAR_TOP return, here to RankingListActivity, when the server says
                    // this entry is not in the ranking.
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

    @Override protected int getResId() {
        return R.layout.ranking_list_history_report;
    }

    @Override protected void preInitView() {
        Intent intent = getIntent();
        // -1 when the extra is absent.
        groupId = intent.getLongExtra("groupId", -1);
        groupName = intent.getStringExtra("groupName");
        imageUrl = intent.getStringExtra("imageUrl");
        // Defaults to 0; sent as the request type and forwarded to the report screen on row taps.
        rankingType = intent.getIntExtra("rankingType", 0);
    }

    @Override protected void initView() {
        headImage = (ImageView) findViewById(R.id.headImg);
        userNameTv = (TextView) findViewById(R.id.ranking_list_group_name);
        rankingGroupBestResultTv = (TextView) findViewById(R.id.ranking_group_best_result);
        rankingGroupWinningNumberTv = (TextView) findViewById(R.id.ranking_group_winning_number);
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        noHistoryRankingTv = (TextView) findViewById(R.id.no_ranking_history);
    }

    @Override protected void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, RankingListReportActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupId", groupId);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("rankingType", rankingType);
                // The refreshable list counts a header row ahead of the data, so position 1 maps
                // to mDatas index 0.
                intent.putExtra("rankingTime", mDatas.get(position - 1).reportTime);
                startActivity(intent);
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down is a no-op; only the footer pull loads data.
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so it asks for the next page; the failure branch
                // in handler rolls it back.
                pageNo++;
                showHistoryHealthGroup();
            }
        });
    }

    @Override protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setImageResource(R.drawable.act_bar_back_light);
        showHead.setText(R.string.ranking_group_history_list);
        showHead.setTextColor(Color.BLACK);
        // Only the end (footer) loading layout gets these labels, matching that only pull-up loads
        // data.
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
        endLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
        endLabels.setReleaseLabel(getString(R.string.pull_to_refresh_footer_release_label));
        // Loads page 1 on entry.
        showHistoryHealthGroup();
    }

    /**
     * 运动排名的类别(运动或者睡眠)
     */
    private int rankingType;

    private void showHistoryHealthGroup() {
        new Thread() {
            @Override public void run() {
                super.run();
                ShowGroupHistoryRankingReq rankingJson = new ShowGroupHistoryRankingReq();
                // 群ID
                rankingJson.groupId = groupId;
                // 用户ID
                rankingJson.bUserId = AppConstants.CUR_USER_ID;
                // 类型
                rankingJson.type = rankingType;
                // 当前页数
                rankingJson.pageNo = pageNo;
                // 每页条目数
                rankingJson.pageSize = pageSize;
                try {
                    String result = BraceletHelper.getInstance()
                            .rankingGroupOperate(mContext, "bracelet.show_history_leaderboard", rankingJson);
                    // A null or empty response is treated as a network failure.
                    if (!TextUtils.isEmpty(result)) {
                        // Reply codes map to messages: 0 stores the data first and then signals
                        // success, 403 forces logout, 1107 means the entry is missing, and any
                        // other code is a failure. The raw reply is logged after dispatch whatever
                        // the code.
                        ReturnDataJson<RankingHistoryShowResultJson> resultVo =
                                ReturnDataJson.fromJson(result, RankingHistoryShowResultJson.class);
                        // 返回参数成功
                        if (resultVo.code == 0) {
                            rankingHistoryShowResultJson = resultVo.data;
                            handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_SUCCESS);
                        } else if (403 == resultVo.code) {
                            handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_LOGOUT);
                        } else if (1107 == resultVo.code) {// 个人排名列表不存在该信息
                            handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_NOT_EXIST);
                        } else {
                            handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_FAILED);
                        }
                        ShowLog.e(result);
                    } else {
                        handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowLog.e(e);
                    handler.sendEmptyMessage(SEARCH_GROUP_HISTORY_RANKING_FAILED);
                }
            }
        }.start();
    }

    /**
     * One displayed row: the report date and the rank text already formatted for display.
     */
    private class HistoryRankingList {
        // 上报时间
        String reportTime;

        // 排名
        String ranking;

        public HistoryRankingList(String reportTime, String ranking) {
            this.reportTime = reportTime;
            this.ranking = ranking;
        }
    }

    private void initDatas() {
        for (RankingHistoryShowResultJson.HistoryRanking historyRanking : rankingHistoryShowResultJson.leaderboard) {
            // Inserts the numeric rank into the localized ranking template.
            String ranking = String.format(getString(R.string.ranking_group_ranking), historyRanking.rank);
            mDatas.add(new HistoryRankingList(historyRanking.rankDate, ranking));
        }
        ListView listView = mListView.getRefreshableView();
        // The first visible row and its pixel offset are captured before the adapter is replaced,
        // because setAdapter puts the list back at the top. setSelectionFromTop then restores that
        // spot, so rows from earlier pages stay where the user left them.
        int firstPos = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        mAdapter = new QuickAdapter<HistoryRankingList>(mContext, R.layout.ranking_list_history_report_item, mDatas) {
            @Override protected void convert(BaseAdapterHelper helper, HistoryRankingList item) {
                helper.setText(R.id.history_ranking_time, item.reportTime)
                        .setText(R.id.history_ranking, item.ranking);
            }
        };
        mListView.setAdapter(mAdapter);
        listView.setSelectionFromTop(firstPos, firstTop);
        // Ends the footer's refreshing state started by the pull.
        mListView.onRefreshComplete();
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Fewer rows than pageSize × pageNo means the last page came back short, so pulling is
        // switched off. With pageSize 10 and pageNo 2, 17 rows gives 17 < 20 and disables it;
        // exactly 20 rows keeps it on.
        if (mDatas.size() < (pageSize * pageNo)) {
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mListView.setPullToRefreshOverScrollEnabled(true);
        }
        // With no rows at all, the placeholder text replaces the list.
        if (mDatas != null && mDatas.isEmpty()) {
            noHistoryRankingTv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        // Drops a leading "g_" prefix, so "g_walkers" becomes "walkers".
        if (rankingHistoryShowResultJson.userName.startsWith("g_")) {
            rankingHistoryShowResultJson.userName = rankingHistoryShowResultJson.userName.substring(2);
        }
        // A literal "null" remark from the server is shown as empty.
        if ("null".equalsIgnoreCase(rankingHistoryShowResultJson.remarksName)) {
            rankingHistoryShowResultJson.remarksName = "";
        }
        {
            String userName = rankingHistoryShowResultJson.userName;
            // Names longer than two characters are masked to their first two plus "***", so
            // "walkers" becomes "wa***"; shorter names show whole, followed by a space and the
            // remark.
            if ((userName).length() > 2) {
                userName = userName.substring(0, 2) + "***";
            }
            userNameTv.setText(userName + " " + rankingHistoryShowResultJson.remarksName);
        }
        rankingGroupBestResultTv.setText(rankingHistoryShowResultJson.bestScore);
        // Appending "" passes a String; an int would go to setText(int), which treats it as a
        // resource id.
        rankingGroupWinningNumberTv.setText(rankingHistoryShowResultJson.champtionNumbers + "");
        // Loads the image at imagePath into headImage with the app-wide image loader options.
        ImageLoader.getInstance().displayImage(rankingHistoryShowResultJson.imagePath, headImage,
                BraceletApp.imageLoaderOptions);
    }

    /**
     * No view ids are handled here beyond what the base class does.
     */
    @Override public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            default:
                break;
        }
    }
}
