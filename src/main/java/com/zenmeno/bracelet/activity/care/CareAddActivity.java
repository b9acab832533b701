/*
 * Lets the user add a cared-for contact by phone number or email with a remark name, or edit the
 * remark name of an existing contact and delete it. preInitView reads the mode and any parcelled
 * relation from the intent, and initView shapes the screen for that mode. onClick sends the save
 * button through check and then saveCare, and sends the header action to a delete confirmation.
 * check validates the input and writes it into mFamilyRelation, which the background request then
 * reads. Outcomes are posted as NetworkEvent objects on the default EventBus; the success events
 * carry a listener that closes the progress dialog and finishes with RESULT_OK.
 */
package com.zenmeno.bracelet.activity.care;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.enentbus.NetworkEvent;
import com.zenmeno.bracelet.entity.AccountInfo;
import com.zenmeno.bracelet.entity.FamilyAdd;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.zenmeno.bracelet.entity.FamilyRelationReturn;
import com.zenmeno.bracelet.entity.json.ReturnDataBaseJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

public class CareAddActivity extends BaseActivity {
    public static final String TAG = CareAddActivity.class.getName();
    public static final String DATA = "data";
    private EditText mNameEt;
    private EditText mContactsEt;
    /**
     * True means add mode and false means edit mode. It is read from the boolean intent extra
     * keyed by TAG, and every later branch on this screen depends on it.
     */
    private boolean isAdd = true;
    /**
     * In edit mode this arrives as a parcel. In add mode it stays null until check creates it.
     * check writes accountName and remarkName into it, and saveCare sends those fields.
     */
    private FamilyRelation mFamilyRelation;
    /**
     * Holds the remark name as it was when the screen opened, so check can skip a save when the
     * name is unchanged.
     */
    private String mSavedRemarkName;

    @Override
    protected int getResId() {
        return R.layout.activity_care_add;
    }

    @Override
    protected void preInitView() {
        // A missing extra defaults to add mode.
        isAdd = getIntent().getBooleanExtra(TAG, true);
        if (!isAdd) {
            // The parcel may be absent, and then mSavedRemarkName stays null.
            mFamilyRelation = getIntent().getParcelableExtra(DATA);
            if (null != mFamilyRelation) {
                mSavedRemarkName = mFamilyRelation.remarkName;
            }
        }

    }

    @Override
    protected void initView() {
        baseHead.setBackgroundResource(R.color.white);
        showHead.setTextColor(Color.BLACK);
        baseBack.setImageResource(R.drawable.act_bar_back_light);

        mNameEt = (EditText) findViewById(R.id.nameEt);
        mContactsEt = (EditText) findViewById(R.id.contactsEt);

        if (isAdd) {
            showHead.setText(R.string.add);
        } else {
            showHead.setText(R.string.edit);
            // The delete action appears only in edit mode.
            baseEnter.setVisibility(View.VISIBLE);
            baseEnter.setImageResource(R.drawable.act_bar_delete);
            if (null != mFamilyRelation) {
                mNameEt.setText(mFamilyRelation.remarkName);
                mContactsEt.setText(mFamilyRelation.accountName);
                // In edit mode the contact is shown greyed and read-only. saveCare sends the
                // parcel's accountName, so edits to this field would be ignored anyway.
                mContactsEt.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                mContactsEt.setEnabled(false);
                mContactsEt.setFocusable(false);
                mContactsEt.setClickable(false);
            }
        }
    }

    @Override
    protected void initViewListener() {
        findViewById(R.id.saveBtn).setOnClickListener(this);
        baseEnter.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The connectivity test runs after the base click handling and before both save and
        // delete, so neither request starts while offline.
        if (!CommonMethod.isNetworkAccessiable(mContext)) {
            showToast(R.string.pleasechecknet);
            return;
        }

        if (v.getId() == R.id.saveBtn) {
            saveCare();
        } else if (v.getId() == R.id.baseEnter) {
            // The delete action is hidden in add mode, and this guard also ignores it there.
            if (!isAdd) {
                showDeleteDialog();
            }
        }
    }

    private void saveCare() {
        // check fills mFamilyRelation as a side effect. It can return false without any toast, and
        // in that case nothing is sent.
        if (check()) {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
            // The request runs off the main thread, and its results reach the screen only through
            // the posted events.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FamilyAdd param = new FamilyAdd();
                        param.accountName = mFamilyRelation.accountName;
                        param.remarkName = mFamilyRelation.remarkName;
                        // The id is set only when editing. In add mode it is left unset and the
                        // server assigns one in its reply.
                        if (!isAdd) {
                            param.id = String.valueOf(mFamilyRelation.id);
                        }
                        String resultStr = BraceletHelper.getInstance().saveFamilyRelation(mContext, param);
                        if (!TextUtils.isEmpty(resultStr)) {
                            ReturnDataJson<FamilyRelationReturn> result = ReturnDataJson.fromJson(resultStr, FamilyRelationReturn.class);
                            // A result code of 0 is the only success case.
                            if (0 == result.code) {
                                // Only in add mode are the server-assigned id, relationUserId and
                                // image URLs copied in, and the owner is set to the current
                                // account. Edit mode keeps the values that came with the parcel.
                                if (isAdd) {
                                    mFamilyRelation.id = result.data.id;
                                    mFamilyRelation.relationUserId = result.data.relationUserId;
                                    mFamilyRelation.imagePathUrl = result.data.imagePathUrl;
                                    mFamilyRelation.imagePathThumbUrl = result.data.imagePathThumbUrl;
                                    mFamilyRelation.userId = AppConstants.CUR_ACCOUNT_ID;
                                }
                                // The local database is written before the success event is
                                // posted, so the row already exists when the screen finishes.
                                BraceletSql.getInstance(mContext).saveCareUser(mFamilyRelation);
                                EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, result.code,
                                        new NetworkEvent.OnFinishedListener() {
                                            @Override
                                            public void onFinish() {
                                                dismissProgressDialog();
                                                // CareDetailActivity treats RESULT_OK from this
                                                // screen as a signal to finish itself as well.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }));
                            } else {
                                // A non-zero code forwards the server's message.
                                EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, result.message));
                            }
                        } else {
                            // An empty response uses a failure message chosen by the mode.
                            EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, isAdd ? getString(R
                                    .string.request_fail) : getString(R
                                    .string.personInfo_uploadHeadFail)));
                        }
                    } catch (Exception e) {
                        // Any exception, including a parse failure or missing reply data, posts
                        // the same mode-dependent message.
                        EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, isAdd ? getString(R
                                .string.request_fail) : getString(R
                                .string.personInfo_uploadHeadFail)));
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showDeleteDialog() {
        // OK runs deleteCare, and Cancel only dismisses the dialog.
        showNoticeDialog(getString(R.string.delete),
                getString(R.string.if_delete_care), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCare();
                            }
                        }, R.string.ok, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissNoticeDialog();
                            }
                        }, R.string.cancel);
    }

    private void deleteCare() {
        // Deletion needs the parcelled relation; when it is null, nothing happens.
        if (null != mFamilyRelation) {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.loading), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resultStr = BraceletHelper.getInstance().deleteFamilyRelation(mContext, mFamilyRelation.id);
                        if (!TextUtils.isEmpty(resultStr)) {
                            ReturnDataBaseJson result = (ReturnDataBaseJson) JsonUtils.parseJson2Obj(resultStr, ReturnDataBaseJson.class);
                            if (0 == result.code) {
                                // The local row is removed only after the server returns code 0.
                                BraceletSql.getInstance(mContext).deleteCareUser(mFamilyRelation.id);
                                EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, result.code,
                                        new NetworkEvent.OnFinishedListener() {
                                            @Override
                                            public void onFinish() {
                                                dismissProgressDialog();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }));
                            } else {
                                // A failure code is posted on its own, without a message.
                                EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this, result.code));
                            }
                        } else {
                            EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this,
                                    getString(R.string.personInfo_uploadHeadFail)));
                        }
                    } catch (Exception e) {
                        EventBus.getDefault().post(new NetworkEvent(CareAddActivity.this,
                                getString(R.string.personInfo_uploadHeadFail)));
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true only when the nickname is non-empty and one of two checks passes. In add mode
     * the contact must be a non-empty mobile number or email that is not the user's own. In edit
     * mode the nickname must differ from the saved one. On true it writes the nickname into
     * mFamilyRelation.
     */
    private boolean check() {
        String nickName = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.nickname_notnull);
        } else {
            if (isAdd) {
                String contacts = mContactsEt.getText().toString().trim();
                if (TextUtils.isEmpty(contacts)) {
                    showToast(R.string.phone_or_email_null);
                    return false;
                } else {
                    // Both formats are tested. In the default branch below, a mobile match decides
                    // which of the account's fields is compared.
                    boolean isMobile = CommonMethod.isMobileNO2Contact(contacts);
                    boolean isEmail = CommonMethod.checkEmail(contacts);
                    if (isMobile || isEmail) {
                        // The current account's source decides the self check. For source 0 or 2
                        // the contact is compared with accountName; any other source compares it
                        // with the stored mobile or email.
                        AccountInfo info = BraceletSql.getInstance(mContext).getAccountInfoById(AppConstants.CUR_ACCOUNT_ID);
                        switch (info.source) {
                            case 0:
                            case 2:
                                if (contacts.equals(info.accountName)) {
                                    showToast(R.string.cant_add_self);
                                    return false;
                                }
                                break;
                            default:
                                // For example, if the contact equals the account's stored mobile,
                                // check returns false with no toast, so the save silently does
                                // nothing.
                                if (isMobile) {
                                    // 手机号
                                    if (!TextUtils.isEmpty(info.mobile) && contacts.equals(info.mobile)) {
                                        return false;
                                    }
                                } else {
                                    // 邮箱
                                    if (!TextUtils.isEmpty(info.email) && contacts.equals(info.email)) {
                                        return false;
                                    }
                                }
                                break;
                        }
                        // The object is reused if an earlier check already created it, so a
                        // retried save overwrites the same object.
                        if (null == mFamilyRelation) {
                            mFamilyRelation = new FamilyRelation();
                        }
                        mFamilyRelation.accountName = contacts;
                    } else {
                        showToast(R.string.phone_or_email_form_error);
                        return false;
                    }
                }
            } else {
                // An unchanged name returns false without a toast, so pressing save does nothing.
                if (nickName.equals(mSavedRemarkName)) {
                    return false;
                }
            }
            // remarkName is written only after every test has passed, so a failed check never
            // changes it.
            mFamilyRelation.remarkName = nickName;
            return true;
        }
        return false;
    }

    private void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
