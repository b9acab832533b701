/*
 * Bottom-anchored dialog that lets the user set a head portrait from the gallery or the camera. It
 * then passes the image through CropImageActivity and reports the result to a listener. The
 * gallery path opens a GET_CONTENT picker and turns the returned Uri into a file path. The camera
 * path first checks manifest declarations and runtime permissions, asking for them with code 15 if
 * needed, and then writes a photo to a fixed file. Both paths start the crop with the same request
 * code, sending path, restKey and healthGroupId. The crop's result code decides between notifying
 * the listener and showing a failure toast; either way the dialog closes.
 */
package com.zenmeno.bracelet.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.view.cropImage.CropImageActivity;

import java.io.File;

@SuppressLint("ValidFragment")
public class SetHeadPortraitDialog extends DialogFragment  {

    private TextView photographBtn, localPhotosBtn, cancleBtn;

    private Context mContext;

    /**
     * Passed unchanged to CropImageActivity along with healthGroupId. Only the constructors with
     * arguments set these, so a dialog made through the empty constructor sends null and -1.
     */
    private String restKey;
    /**
     * Stays -1 unless the three-argument constructor supplies a value.
     */
    private long healthGroupId = -1;

    /**
     * Request codes for startActivityForResult. Camera and gallery results both lead to a crop
     * started with FROM_CROP_PICTURE_CODE.
     */
    private static final int FROM_PICTURE_CODE = 2;
    private static final int FROM_CAMERA_CODE = 3;
    private static final int FROM_CROP_PICTURE_CODE = 4;
    private static final int FROM_CROP_CAMERA_CODE = 5;
    /**
     * Static: each constructor with a listener replaces it for all instances, and the empty
     * constructor leaves it as it was.
     */
    static SetHeadPortraitFinishedListener mListener;

    /**
     * Result codes checked after the crop step. 6 reads the imageUrl extra and notifies the
     * listener; 7 and 8 both show the upload-failed toast.
     */
    private static final int CROP_RESULTCODE = 6;
    private static final int CROP_RESULTCANCLECODE = 7;
    private static final int CROP_RESULTFAILED = 8;

    public SetHeadPortraitDialog(){}

    public SetHeadPortraitDialog(String restKey,long healthGroupId,SetHeadPortraitFinishedListener listener) {
        this.restKey = restKey;
        this.healthGroupId = healthGroupId;
        mListener = listener;
    }

    public SetHeadPortraitDialog(String restKey,SetHeadPortraitFinishedListener listener) {
        this.restKey = restKey;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        setCancelable(true);

        View view = inflater.inflate(R.layout.photo_picture_dialog, container);
        photographBtn = (TextView) view.findViewById(R.id.photograph_tv);
        localPhotosBtn = (TextView) view.findViewById(R.id.localPhotos_tv);
        cancleBtn = (TextView) view.findViewById(R.id.cancle_tv);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        localPhotosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.netState(mContext)) {
                    Intent localIntent = new Intent();
                    localIntent.setType("image/*");
                    localIntent.setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(localIntent, FROM_PICTURE_CODE);
                }
            }
        });

        photographBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // All four permissions must be declared in the manifest, READ_PHONE_STATE
                // included, but only the first three are checked and requested at runtime. If any
                // declaration is missing or netState is false, the click does nothing.
                if (NetUtil.netState(mContext) && hasPermissionInManifest(mContext, "android.permission.READ_EXTERNAL_STORAGE")
                && hasPermissionInManifest(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")
                && hasPermissionInManifest(mContext, "android.permission.CAMERA")
                && hasPermissionInManifest(mContext, "android.permission.READ_PHONE_STATE")) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        setCamera();
                    } else {
                        // The request is made on this fragment with code 15, so the results go to
                        // the override below.
                        String[] permissions = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        };
                        requestPermissions(permissions,15);
                    }
                }
            }
        });
        return view;
    }

    /**
     * 跳转相机
     */
    private void setCamera() {
        // Without mounted external storage, only a toast is shown.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mContext, R.string.notSdCard,Toast.LENGTH_SHORT).show();
        } else {
            // Fixed target path, rebuilt the same way in onActivityResult to find the photo, so
            // the two must stay equal. Each capture overwrites the previous file.
            String name = FileConstant.FILE_HEAD_PORTRAIT + "head_portrait" + ".jpg";
            File dir = new File(FileConstant.FILE_HEAD_PORTRAIT);
            if (!dir.exists()) {
                // File.mkdir creates only the last directory level, so the parent of
                // FILE_HEAD_PORTRAIT must already exist.
                dir.mkdir();
            }
            ShowLog.e("---file-name---", "" + name);
            Intent sdintent = new Intent();
            // If the com.android.camera package has a launch intent, the capture intent is pinned
            // to it. Otherwise it stays implicit and the system picks a camera app.
            Intent intent_camera = mContext.getPackageManager().getLaunchIntentForPackage("com.android.camera");
            if (intent_camera != null) {
                sdintent.setPackage("com.android.camera");
            }
            sdintent.setAction("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT asks the camera to write the image to that file, so the result intent
            // is not read for FROM_CAMERA_CODE.
            sdintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(name)));
            startActivityForResult(sdintent, FROM_CAMERA_CODE);
        }
    }

    /**
     * Scans the permissions the app declares in its manifest for an exact name match; this says
     * nothing about whether the user granted them. Returns false when none are declared or the
     * package lookup fails.
     */
    public boolean hasPermissionInManifest(Context context, String permissionName) {
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arrive in request order: read storage, write storage, camera. All three must be
        // granted. An empty result, which the system gives when the request is cancelled, shows
        // the settings hint instead.
        if (requestCode == 15) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                setCamera();
            } else {
                Toast.makeText(mContext,"请点击->设置->权限->打开->存储空间及相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stretches the window to the full display width and anchors it to the bottom, keeping its
     * current height. This is done in onStart, when the dialog window exists.
     */
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.height =getDialog().getWindow().getAttributes().height;
        layoutParams.gravity = Gravity.BOTTOM;//调整dialog的位置
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FROM_PICTURE_CODE:// 系统相册
                // Nothing happens on cancel or when the result intent is missing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // 有authority时通过ShareHelper解析文件路径
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        String path = ShareHelper.getInstance().getPath(mContext, uri);
                        Intent intent = new Intent(mContext, CropImageActivity.class);
                        intent.putExtra("path", path);
                        intent.putExtra("restKey", restKey);
                        intent.putExtra("healthGroupId", healthGroupId);
                        startActivityForResult(intent, FROM_CROP_PICTURE_CODE);
                    } else {
                        Intent intent = new Intent(mContext, CropImageActivity.class);
                        intent.putExtra("path", uri.getPath());
                        intent.putExtra("restKey", restKey);
                        intent.putExtra("healthGroupId", healthGroupId);
                        startActivityForResult(intent, FROM_CROP_PICTURE_CODE);
                    }
                }
                break;
            case FROM_CAMERA_CODE:// 相机
                if (resultCode == Activity.RESULT_OK) {
                    String path = FileConstant.FILE_HEAD_PORTRAIT + "head_portrait" + ".jpg";
                    Intent intent = new Intent(mContext, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("restKey", restKey);
                    intent.putExtra("healthGroupId", healthGroupId);
                    // The camera photo also goes to crop under FROM_CROP_PICTURE_CODE, so both
                    // sources share one result branch.
                    startActivityForResult(intent, FROM_CROP_PICTURE_CODE);
                }
                break;
            case FROM_CROP_PICTURE_CODE:
                // Any other result code, such as Activity.RESULT_CANCELED, leaves the dialog open
                // with no message.
                if (CROP_RESULTCODE == resultCode) {
                    // Dismissed before the listener is called; the listener gets the imageUrl
                    // string from the crop result.
                    this.dismiss();
                    String imagePathString = data.getStringExtra("imageUrl");
                    ShowLog.i("onActivityResult", imagePathString);
                    ShowLog.i("onActivityResult", "设置图片成功");
                    if (mListener != null) {
                        mListener.OnSetHeadPortraitSuccess(imagePathString);
                    }
                } else if (CROP_RESULTCANCLECODE == resultCode) {
                    Toast.makeText(mContext, getResources().getString(R.string.personInfo_uploadHeadFail), Toast.LENGTH_SHORT).show();
                    this.dismiss();
                } else if (CROP_RESULTFAILED == resultCode) {
                    Toast.makeText(mContext, getResources().getString(R.string.personInfo_uploadHeadFail), Toast.LENGTH_SHORT).show();
                    this.dismiss();
                }
                break;
        }
    }

    public interface SetHeadPortraitFinishedListener{
        public void OnSetHeadPortraitSuccess(String imagePath);
    }
}
