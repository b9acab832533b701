/*
 * Shows a single-choice list of bracelet types and saves the chosen type when the user confirms.
 * initData builds the rows with the first row checked. The item click handler moves the check mark
 * by flipping two rows' isCheck and refreshing the adapter. The OK button turns the selected list
 * position into a stored type and then opens BasicInfoSetActivity; list position 2 is stored as
 * type 3.
 */
package com.zenmeno.bracelet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeltezoBandTypeSelectActivity extends BaseActivity {

    private ListView listView;
    private List<Bean> data = new ArrayList<Bean>();
    private QuickAdapter<Bean> adapter;

    private TextView okBtn;

    /**
     * Position of the checked row; it starts at 0 to match the row initData creates checked, and
     * holds 3 instead of 2 after the OK button has run.
     */
    private int curSelectPosition = 0;

    @Override
    protected int getResId() {
        return R.layout.hesvitband_type_select;
    }

    @Override
    protected void preInitView() {

    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        okBtn = (TextView) findViewById(R.id.ok_btn);
    }

    @Override
    protected void initViewListener() {
        okBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // bracelet type 3 is shown at list position 2
                if (curSelectPosition == 3) {
                    curSelectPosition = 2;
                }

                // The mapping just above undoes the OK button's conversion, so returning to this
                // page after confirming still indexes the list correctly. Tapping the row that is
                // already checked does nothing; otherwise only the old and new rows change before
                // the list is redrawn.
                if (curSelectPosition != position) {
                    data.get(curSelectPosition).isCheck = false;
                    data.get(position).isCheck = true;
                    curSelectPosition = position;

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        baseHead.setBackgroundResource(R.color.white);
        baseBack.setVisibility(View.INVISIBLE);
        showHead.setText(R.string.please_select_device_type);
        showHead.setTextColor(0xFF000000);
        initData();
        // Each row shows its image, its name and a check box driven by isCheck, so the check mark
        // follows the flags the click handler flips.
        adapter = new QuickAdapter<Bean>(mContext, R.layout.hesvitband_type_select_item, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setImageResource(R.id.hesvitband_type_iv, item.imageResId)
                        .setText(R.id.hesvitband_type_tv, item.hesvitbandName)
                        .setChecked(R.id.hesvitband_type_cb, item.isCheck);

            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ok_btn: {
                // list position 2 is saved as bracelet type 3
                if (curSelectPosition == 2) {
                    curSelectPosition = 3;
                }
                // Stored value: position 0 is saved as 0, position 1 as 1 and the third row as 3.
                AccountManagerUtil.saveCurBraceletType(curSelectPosition);
                Intent intent = new Intent(mContext, BasicInfoSetActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Row model: image resource, display name and whether the row's check box is on.
     */
    private class Bean {
        public Bean(int imageResId, String hesvitbandName, boolean isCheck) {
            this.imageResId = imageResId;
            this.hesvitbandName = hesvitbandName;
            this.isCheck = isCheck;
        }

        int imageResId;
        String hesvitbandName;
        boolean isCheck = false;


    }

    /**
     * Clears first so rebuilding never duplicates rows. The first two rows are always added; the
     * third appears only when neither the blood pressure mask nor the overseas flag is set, so
     * position 2 exists only then.
     */
    private void initData() {
        data.clear();

        Bean bean = new Bean(R.drawable.s3, getString(R.string.set_bracelet_type_S3), true);
        data.add(bean);

        Bean bean2 = new Bean(R.drawable.g1, getString(R.string.set_bracelet_type_G1), false);
        data.add(bean2);

        if (!AppConstants.BLOOD_PRESS_MEASURE_MASK &&
                !AppConstants.isOverSeasVersion) {
            Bean bean1 = new Bean(R.drawable.bloodpressure, getString(R.string.blood_pressuremeter), false);
            data.add(bean1);
        }

    }
}
