/*
 * Shows one checkable row per user of the current account, read from the local database, with the
 * current user checked at the start. Tapping a row toggles it. Confirming gives the checked users'
 * IDs to the listener, or only shows a toast and stays open when nothing is checked. The other
 * button notifies the listener and closes.
 */
package com.zenmeno.bracelet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class UploadDataDialog extends DialogFragment {

    /**
     * Static, so it keeps the listener last passed to the constructor, and an instance created
     * through the no-argument constructor still reports to it.
     */
    static DialogClickListener mListener;

    private Context context;
    private List<UserInfo> userInfos;
    private List<Bean> datas;
    private QuickAdapter<Bean> adapter;

    public UploadDataDialog() {
    }

    public UploadDataDialog(DialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        setCancelable(true);
        View view = inflater.inflate(R.layout.upload_dialog, container);

        // Must run before the adapter is built, because it fills the datas list that the adapter
        // wraps.
        initData();

        ListView contentView = (ListView) view.findViewById(R.id.content);

        adapter = new QuickAdapter<Bean>(context, R.layout.upload_dialog_item, datas) {

            @Override
            public void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.desc, item.dec)
                        .setChecked(R.id.icon, item.box);
            }
        };
        contentView.setAdapter(adapter);

        // 点击切换选中状态
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The checked state lives in the Bean, so notifyDataSetChanged redraws the row
                // from it.
                datas.get(position).box = !datas.get(position).box;
                adapter.notifyDataSetChanged();

            }
        });

        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);

        //关闭
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the listener without any selection, and always dismisses.
                if (mListener != null) {
                    mListener.OnPositiveClick();
                }
                dismiss();
            }
        });
        //确定
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                List<Long> selectBUserIds = new ArrayList<>();
                // Index i of datas matches index i of userInfos, because initData adds exactly one
                // Bean per UserInfo, in the same order.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).box) {
                        selectBUserIds.add(Long.valueOf(userInfos.get(i).userId));
                    }
                }
                if (selectBUserIds.isEmpty()) {
                    Toast.makeText(context, R.string.upload_dialog_noselect_user, Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    if (mListener != null) {
                        mListener.OnNegativeClick(selectBUserIds);
                    }
                }
            }
        });
        return view;
    }

    private void initData() {
        // The loop below needs a non-null list of users for AppConstants.CUR_ACCOUNT_ID.
        userInfos = BraceletSql.getInstance(getActivity()).getUserInfoByAccountId(AppConstants.CUR_ACCOUNT_ID);

        datas = new ArrayList<>();

        for (UserInfo userInfo : userInfos) {

            Bean bean = new Bean();
            // Writes the no_band string into the UserInfo itself, so the brackets of the label are
            // never empty.
            if (TextUtils.isEmpty(userInfo.braceletName)) {
                userInfo.braceletName = getString(R.string.no_band);
            }
            bean.dec = userInfo.braceletRemarksName + "(" + userInfo.braceletName + ")";
            // Checks at the start only the row whose userId equals AppConstants.CUR_USER_ID.
            bean.box = AppConstants.CUR_USER_ID == userInfo.userId;

            datas.add(bean);
        }
    }

    /**
     * One row: its label "remark(braceletName)" in dec and its checked state in box.
     */
    private class Bean {
        String dec;
        boolean box;
    }

    public interface DialogClickListener {
        void OnPositiveClick();

        void OnNegativeClick(List<Long> selectedBUserIds);
    }

}
