/*
 * Shows a cared-for person from a parcelled FamilyRelation: their avatar, remark name and account
 * name. Three rows open the person's health record, report or exam screen, each passing
 * relationUserId. The header action opens CareAddActivity in edit mode for a result. When that
 * returns RESULT_OK, this screen also finishes with RESULT_OK, so an edit or deletion reaches
 * whoever started it.
 */
package com.zenmeno.bracelet.activity.care;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.activity.ExamReportActivity;
import com.zenmeno.bracelet.activity.ShowWebViewActivity;
import com.zenmeno.bracelet.activity.report.ReportActivity;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CareDetailActivity extends BaseActivity {
    /**
     * This request code identifies the edit screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 0x1202;
    public static final String DATA = "data";
    private FamilyRelation familyRelation;
    private View mRecordLayout;
    private View mReportLayout;
    private View mExamLayout;

    @Override
    protected int getResId() {
        return R.layout.activity_care_detail;
    }

    @Override
    protected void preInitView() {
        familyRelation = getIntent().getParcelableExtra(DATA);
    }

    @Override
    protected void initView() {
        // Without a parcel, none of the views are looked up and the header keeps its defaults.
        if (null != familyRelation) {
            ImageView mIconIv = (ImageView) findViewById(R.id.icon);
            TextView mNameTv = (TextView) findViewById(R.id.name);
            TextView mMobile = (TextView) findViewById(R.id.mobile);
            mRecordLayout = findViewById(R.id.health_record);
            mReportLayout = findViewById(R.id.health_report);
            mExamLayout = findViewById(R.id.health_exam);

            // The thumbnail URL is handed to the image loader together with the app-wide display
            // options.
            ImageLoader.getInstance().displayImage(familyRelation.imagePathThumbUrl, mIconIv, BraceletApp
                    .imageLoaderOptions);
            mNameTv.setText(familyRelation.remarkName);
            mMobile.setText(familyRelation.accountName);

            showHead.setText(familyRelation.remarkName);
            showHead.setTextColor(Color.BLACK);
            baseHead.setBackgroundResource(R.color.white);
            baseBack.setImageResource(R.drawable.act_bar_back_light);
            baseEnter.setImageResource(R.drawable.act_bar_editor);
            baseEnter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {
        baseEnter.setOnClickListener(this);
        mRecordLayout.setOnClickListener(this);
        mReportLayout.setOnClickListener(this);
        mExamLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.health_record:
                Intent it = new Intent(mContext, ShowWebViewActivity.class);
                // The record opens in the web view screen, with type 5 and the related user id
                // passed as param.
                it.putExtra("type", 5);
                it.putExtra("param", familyRelation.relationUserId);
                startActivity(it);
                break;
            case R.id.health_report:
                Intent it1 = new Intent(this, ReportActivity.class);
                it1.putExtra("accountId", familyRelation.relationUserId);
                startActivity(it1);
                break;
            case R.id.health_exam:
                Intent it2 = new Intent(this, ExamReportActivity.class);
                it2.putExtra("ExamReportActivity", familyRelation.relationUserId);
                startActivity(it2);
                break;
            case R.id.baseEnter:
                Intent it3 = new Intent(this, CareAddActivity.class);
                // Passing false under CareAddActivity.TAG opens that screen in edit mode, and DATA
                // carries this relation to it.
                it3.putExtra(CareAddActivity.TAG, false);
                it3.putExtra(CareAddActivity.DATA, familyRelation);
                startActivityForResult(it3, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or any other request code leaves this screen open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
