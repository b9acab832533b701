/*
 * Shows a checklist of chart types and lets the user switch each one on or off, except the default
 * one. Its inputs arrive through the fragment arguments, and onCreateView builds the rows from
 * them. braceletType 0 gives one row per flag, and braceletType 1 gives three rows, the third tied
 * to chart type 5. Each toggle updates both the row's check mark and the flag array, keeping them
 * in step. The button labelled OK closes the dialog and returns that array through
 * DialogClickListener.
 */
package com.zenmeno.bracelet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.baseadapterhelper.BaseAdapterHelper;
import com.zenmeno.bracelet.utils.baseadapterhelper.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor with arguments keeps them in the fragment arguments, so the framework can
 * re-create the dialog through the empty constructor; the listener is not kept, and is null then.
 * Lint's check on the constructor with arguments is suppressed.
 */
@SuppressLint("ValidFragment")
public class SelectChartTypeDialog extends DialogFragment {

    private Context context;
    private QuickAdapter<Bean> adapter;
    private ListView contentView;
    private List<Bean> datas;
    private int defaultChartType;
    private int mPreAltType;
    private boolean[] mChartTypes;
    private Button negativeButton, positiveButton;

    public interface DialogClickListener {
        public void OnNegativeClick(boolean[] chartTypes);

        public void OnPositiveClick();
    }

    public SelectChartTypeDialog() {
    }

    public SelectChartTypeDialog(int defaultChartType, int preAltType, boolean[] chartTypes, DialogClickListener listener) {
        Bundle args = new Bundle();
        args.putInt("defaultChartType", defaultChartType);
        args.putInt("preAltType", preAltType);
        // A copy of the caller's array is kept. Row toggles write into the copy, and the copy
        // is handed back on confirm.
        args.putBooleanArray("chartTypes", chartTypes.clone());
        setArguments(args);
        this.mListener = listener;
    }

    private DialogClickListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        defaultChartType = getArguments().getInt("defaultChartType");
        mPreAltType = getArguments().getInt("preAltType");
        mChartTypes = getArguments().getBooleanArray("chartTypes");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        setCancelable(true);
        View view = inflater.inflate(R.layout.upload_dialog, container);
        // The rows must exist before the adapter below is created, because the adapter is built
        // from datas.
        if (AppConstants.braceletType == 0) {
            initS3Data();
        } else if (1 == AppConstants.braceletType) {
            initG1Data();
        }
        contentView = (ListView) view.findViewById(R.id.content);
        adapter = new QuickAdapter<Bean>(context, R.layout.upload_dialog_item, datas) {
            @Override
            protected void convert(BaseAdapterHelper helper, Bean item) {
                helper.setText(R.id.desc, item.dec).setChecked(R.id.icon, item.box);
            }
        };
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A click flips the row's box and the mChartTypes entry at the row's chartType. The
            // guard compares the row position, not the chartType, so in the three-row layout row 2
            // (chart type 5) is locked only when defaultChartType is 2.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 默认图表不可取消
                if (position != defaultChartType) {
                    datas.get(position).box = !datas.get(position).box;
                    mChartTypes[datas.get(position).chartType] = mChartTypes[datas.get(position).chartType] ? false : true;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        ((TextView) view.findViewById(R.id.title)).setText(R.string.select_chart_type_title);
        ((TextView) view.findViewById(R.id.subtitle)).setText(R.string.select_chart_type_subtitle);
        // Labels are crossed: positiveButton shows the cancel text and negativeButton shows the OK
        // text.
        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setText(R.string.cancel);
        negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setText(R.string.ok);

        // The button labelled cancel reports OnPositiveClick with no data, then closes; the edited
        // flags are not passed on.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnPositiveClick();
                }
                dismiss();
            }
        });
        // The button labelled OK closes first, then hands the edited copy of the flags to the
        // listener. With no listener, nothing is reported.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.OnNegativeClick(mChartTypes);
                }
            }
        });
        return view;
    }

    /**
     * mChartTypes must have at most six entries, one per label, and row i edits chart type i.
     * Labels read e.g. "1." followed by the heart_rate text with line breaks removed. With
     * preAltType 2, the fifth label uses altitude_name instead of airPressure_name.
     */
    private void initS3Data() {
        int[] decResIds =
                new int[]{
                        R.string.heart_rate, R.string.hand_surface_temp,
                        R.string.temperature_name, R.string.humidity_name, R.string.airPressure_name,
                        R.string.you_had_go
                };
        if (2 == mPreAltType) {
            decResIds[4] = R.string.altitude_name;
        }

        datas = new ArrayList<Bean>();
        for (int i = 0; i < mChartTypes.length; i++) {
            Bean bean = new Bean();
            bean.dec = String.format("%d.", (i + 1)) + getString(decResIds[i]).replace("\n", "");
            bean.box = mChartTypes[i];
            bean.chartType = i;
            datas.add(bean);
        }
    }

    /**
     * Always three rows, whatever the array length. The third row reads and edits index 5, so
     * mChartTypes needs at least six entries. Entries 2 to 4 pass through unchanged.
     */
    private void initG1Data() {
        int[] decResIds =
                new int[]{
                        R.string.heart_rate, R.string.hand_surface_temp,
                        R.string.you_had_go
                };
        datas = new ArrayList<Bean>();
        for (int i = 0; i < decResIds.length; i++) {
            Bean bean = new Bean();
            bean.dec = String.format("%d.", (i + 1)) + getString(decResIds[i]).replace("\n", "");
            if (i != 2) {
                bean.chartType = i;
                bean.box = mChartTypes[i];
            } else {
                bean.chartType = 5;
                bean.box = mChartTypes[5];
            }
            datas.add(bean);
        }
    }


    /**
     * One list row: dec is the numbered label, box is its check state, and chartType is the
     * mChartTypes index it edits.
     */
    private class Bean {
        String dec;
        boolean box;
        int chartType;
    }

}
