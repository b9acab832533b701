/*
 * Shows a titled list of text rows with check marks and OK/Cancel buttons, lets the user pick one
 * row or several, and reports the picked rows to a DialogClickListener. Callers create it with
 * newInstance and call the setters before it is shown. onCreateView reads title, button texts,
 * rows and mode from plain fields, which are not put into the arguments. Clicks edit the select
 * flags of the caller's Bean objects in place, and OK gathers the flagged ones.
 */
package com.zenmeno.bracelet.utils;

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
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;
import com.zenmeno.bracelet.view.ListViewForScrollView;

import java.util.ArrayList;

public class SelectDialog extends DialogFragment {

    /**
     * Static, so it is shared by all instances. Only newInstance(Context) sets it.
     */
    private static Context mContext;
    /**
     * When null or empty, the button keeps the text from the layout.
     */
    private String ok,cancel;
    private String title;
    /**
     * This is the caller's list itself, not a copy, so row clicks change its beans' select flags
     * directly.
     */
    private ArrayList<Bean> datas;
    private DialogClickListener mListener;
    private QuickAdapter<Bean> adapter;
    private boolean isMultiple = false; //是否多选
    /**
     * When false, pressing OK with nothing selected shows a toast and keeps the dialog open.
     */
    private boolean ifSelectNone = false;  //是否允许不选择

    /**
     * The arguments Bundle is empty; every setting lives in fields set after creation.
     */
    public static SelectDialog newInstance() {
        Bundle args = new Bundle();
        SelectDialog fragment = new SelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the static mContext, shared by every instance, before creating the fragment.
     */
    public static SelectDialog newInstance(Context context) {
        mContext = context;
        return newInstance();
    }

    public void setButtonText(String ok,String cancel) {
        this.ok = ok;
        this.cancel = cancel;
    }

    public void setListener(DialogClickListener mListener) {
        this.mListener = mListener;
    }

    public void setDatas(ArrayList<Bean> datas) {
        this.datas = datas;
    }

    public void setIsMultiselect(boolean isMultiselect) {
        isMultiple = isMultiselect;
    }

    //设置是否允许不选择（不允许时提示）
    public void setiIfSelectNone(boolean ifSelectNone) {
        this.ifSelectNone = ifSelectNone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        setCancelable(true);
        View view = inflater.inflate(R.layout.select_dialog, container);

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        // Without a title, the layout's own title text stays.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        ListView contentView = (ListView) view.findViewById(R.id.content);
        adapter = new QuickAdapter<Bean>(getActivity(), R.layout.upload_dialog_item, datas) {
            @Override
            public void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.desc, item.text)
                        .setChecked(R.id.icon, item.select);
            }
        };
        contentView.setAdapter(adapter);
        ListViewForScrollView.setListViewHeightBasedOnChildren(contentView);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single mode, every bean whose position differs from the clicked row is
                // deselected. This depends on position matching each bean's list index.
                datas.get(position).select = !datas.get(position).select;
                // Example with three rows and row 0 selected: clicking row 2 sets it, then the
                // loop clears rows 0 and 1. Clicking row 2 again clears it and leaves none
                // selected, because the toggle runs before the loop.
                if (!isMultiple) { //单选状态
                    for (Bean bean:datas) {
                        if (bean.position == position) {

                        } else {
                            bean.select = false;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        if (!TextUtils.isEmpty(cancel)) {
            cancelBtn.setText(cancel);
        }
        if (!TextUtils.isEmpty(ok)) {
            okBtn.setText(ok);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the OK button does nothing, not even close. The selected
                // beans keep the order they have in datas.
                if (mListener != null) {
                    ArrayList<Bean> selects = new ArrayList<>();
                    for (Bean bean:datas) {
                        if (bean.select) {
                            selects.add(bean);
                        }
                    }
                    // An empty selection is passed on only when ifSelectNone is true.
                    if (selects.size()==0 && !ifSelectNone) { //没有选择
                        Toast.makeText(getActivity(), R.string.select_error_nocontent,Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                        mListener.OnOkClick(selects);
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes, with or without a listener. Beans toggled before
                // cancelling stay toggled in the caller's list.
                dismiss();
                if (mListener != null) {
                    mListener.OnCancelClick();
                }
            }
        });
        return view;
    }


    /**
     * Public and static so callers can build the rows they pass to setDatas and read the ones
     * returned in OnOkClick.
     */
    public static class Bean {
        public String text;
        public boolean select;
        public int position;    //主要是看是否在适配器中被当前选择的position

        public Bean(String text, boolean select,int position) {
            this.text = text;
            this.select = select;
            this.position = position;
        }
    }

    /**
     * OnOkClick receives the same Bean objects held in datas, filtered to the selected ones.
     */
    public interface DialogClickListener {
        public void OnCancelClick();
        public void OnOkClick(ArrayList<Bean> datas);
    }
}
