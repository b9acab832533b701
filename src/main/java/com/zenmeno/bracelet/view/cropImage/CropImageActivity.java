/*
 * Shows a picture from a file path passed in the Intent, lets the user rotate and crop it with
 * CropImageView/CropImage, and uploads the cropped result as a head image in a background thread.
 * preInitView reads the Intent extras and screen size, then initEvent decodes the file down to
 * screen size, rotates it by the angle CropImage.readPictureDegree reads, and hands it to a new
 * CropImage together with mHandler. The upload thread posts codes 16 or 18 to mHandler, which sets
 * a result code (and on success the returned image path) and closes the screen. The two progress
 * codes show or hide a centred ProgressBar added at runtime.
 */
package com.zenmeno.bracelet.view.cropImage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.entity.ChangeHeadInfo;
import com.zenmeno.bracelet.entity.json.HeadImageJson;
import com.zenmeno.bracelet.entity.json.ReturnDataJson;
import com.zenmeno.bracelet.http.BraceletHelper;
import com.zenmeno.bracelet.utils.AccountManagerUtil;
import com.zenmeno.bracelet.utils.CommonMethod;
import com.zenmeno.bracelet.utils.FileConstant;
import com.zenmeno.bracelet.utils.ImageToBase64;
import com.zenmeno.bracelet.utils.NetUtil;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 用于图片裁剪的Activity
 */
@SuppressWarnings("deprecation")
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 打印调试信息使用的TAG
     */
    private static final String TAG = "CropImageActivity";

    /**
     * 先前页面传过来的图片的路径
     */
    private String mPath = TAG;

    /**
     * 健康组ID
     */
    private long healthGroupId = -1;

    /**
     * Created in addProgressbar at the end of initEvent; the SHOW_PROGRESS and REMOVE_PROGRESS
     * handler cases toggle its visibility.
     */
    private ProgressBar mProgressBar;

    /**
     * 上传成功返回
     */
    private static final int CROP_RESULTCODE = 6;

    /**
     * 取消操作返回
     */
    private static final int CROP_RESULTCANCLECODE = 7;

    /**
     * 裁剪成功却上传失败返回
     */
    private static final int CROP_RESULTFAILED = 8;

    /**
     * 进度条关闭请求码
     */
    public static final int REMOVE_PROGRESS = 2001;

    /**
     * 进度条显示请求码
     */
    public static final int SHOW_PROGRESS = 2000;

    /**
     * 用户头像处理返回结果成功
     */
    private static final int SUCCESS_STATUE = 1;

    /**
     * 用户头像处理返回结果失败
     */
    private static final int FAILURE_STATUE = 0;

    /**
     * 用户头像操作失败
     */
    private static final int ERROR = 100;

    /**
     * 屏幕宽度
     */
    public int screenWidth = 0;

    /**
     * 屏幕高度
     */
    public int screenHeight = 0;

    private Bitmap bitmap;

    private String flag;

    private String type = null;// 记录哪个类名创建的被裁减图片
    private Bitmap mBitmap;

    private Button picture_cancle;// 拍照页面的重拍

    private CropImageView mImageView;

    /**
     * Built in resetImageView only after a successful decode; the rotate buttons and the upload
     * thread use it.
     */
    private CropImage mCrop;

    private Button picture_choose;// 拍照页面的使用图片

    private Button rotateLeft;// 左旋转

    private Button rotateRight;// 右旋转

    /** 进度框 */
    private LoadingDialog dialog;

    /**
     * 操作结果回调更新界面
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * 更改头像请求使用的restKey
     */
    private String restKey;

    @Override
    protected int getResId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void preInitView() {
        // Must run first: initEvent passes screenWidth and screenHeight to createBitmap as the
        // decode bounds.
        getWindowWH();
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("path")) {// 请求路径
            mPath = getIntent().getStringExtra("path");
        }
        if (getIntent().hasExtra("healthGroupId")) {
            // Stays -1 when the extra is absent, and is sent that way in HeadImageJson.
            healthGroupId = getIntent().getLongExtra("healthGroupId", -1);
        }
        if (getIntent().hasExtra("restKey")) {
            restKey = getIntent().getStringExtra("restKey");
        }
    }

    @Override
    protected void initView() {
        mImageView = (CropImageView) findViewById(R.id.gl_modify_avatar_image);
        picture_choose = (Button) findViewById(R.id.picture_choose);
        picture_cancle = (Button) findViewById(R.id.picture_cancle);
        rotateLeft = (Button) findViewById(R.id.gl_modify_avatar_rotate_left);
        rotateRight = (Button) findViewById(R.id.gl_modify_avatar_rotate_right);
    }

    @Override
    protected void initViewListener() {
        picture_choose.setOnClickListener(this);
        picture_cancle.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        // Relabels the buttons as "use picture" and "retake" only in the camera flow.
        if ("picture".equals(flag)) {
            picture_choose.setText(R.string.use_picture);
            picture_cancle.setText(R.string.repeat_photo);
        }
        try {
            // The angle is read from the original file, then applied to the downscaled bitmap
            // before cropping starts.
            float degree = CropImage.readPictureDegree(mPath);
            mBitmap = createBitmap(mPath, screenWidth, screenHeight);
            // A decode failure shows "picture not found" and closes the screen instead of
            // cropping.
            if (mBitmap == null) {
                Toast.makeText(mContext, getString(R.string.pictureNotFound), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                resetImageView(CropImage.rotaingImageView(mBitmap, degree));
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.pictureNotFound), Toast.LENGTH_SHORT).show();
            finish();
        }
        // 把进度条添加到当前页面中
        addProgressbar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops this activity's reference to the decoded bitmap; the view and CropImage still hold
        // the rotated copy.
        if (mBitmap != null) {
            mBitmap = null;
        }
    }

    /**
     * 获取当前手机的宽与高
     */
    private void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    private void resetImageView(Bitmap b) {
        // Clears the previous image, shows the new bitmap with its base matrix reset, and starts a
        // new CropImage session wired to mHandler.
        mImageView.clear();
        mImageView.setImageBitmap(b);
        mImageView.setImageBitmapResetBase(b, true);
        mCrop = new CropImage(this, mImageView, mHandler);
        mCrop.crop(b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_cancle:// 重拍
                if (("picture").equals(flag)) {
                    // The camera writes to external storage, so retaking stops with a toast when
                    // it is not mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(this, R.string.notSdCard, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String name = FileConstant.FILE_HEAD_PORTRAIT + "head_portrait.jpg";
                    ShowLog.e("---file-name---", "" + name);
                    Intent sdintent = new Intent();
                    // The stock camera package is pinned only if it has a launch intent; otherwise
                    // any app handling IMAGE_CAPTURE can answer.
                    Intent intent_camera = getPackageManager().getLaunchIntentForPackage("com.android.camera");
                    if (intent_camera != null) {
                        sdintent.setPackage("com.android.camera");
                    }
                    sdintent.setAction("android.media.action.IMAGE_CAPTURE");
                    // The photo goes to the fixed head-portrait file that renameFile later moves.
                    sdintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(name)));
                    startActivityForResult(sdintent, 22);
                    // This screen closes right after launching the camera, so it does not wait for
                    // request code 22 itself.
                    finish();
                } else {
                    picture_cancle.setTextColor(Color.parseColor("#1AA9F1"));
                    // Result code 7 tells the caller the crop was cancelled.
                    setResult(CROP_RESULTCANCLECODE);
                    finish();
                }
                break;
            case R.id.gl_modify_avatar_rotate_left:// 左旋转
                // 270 degrees clockwise is one quarter turn to the left.
                mCrop.startRotate(270.0f);
                break;
            case R.id.gl_modify_avatar_rotate_right:// 右旋转
                mCrop.startRotate(90.0f);
                break;
            case R.id.picture_choose:// 使用图片
                if (NetUtil.netState(mContext)) {
                    // The button is disabled before the upload starts so repeated taps cannot
                    // start more threads; it is enabled again only if the second network check
                    // fails.
                    picture_choose.setClickable(false);
                    picture_choose.setTextColor(Color.parseColor("#1AA9F1"));
                    if (!CommonMethod.isNetworkAccessiable(this)) {
                        picture_choose.setClickable(true);
                        return;
                    }
                    startThread();
                }
                break;
        }
    }

    /**
     * 裁减的结果返回
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a closed activity be collected while messages are still queued;
         * messages that arrive after that are dropped.
         */
        private final WeakReference<CropImageActivity> mActivity;

        public MyHandler(CropImageActivity activity) {
            this.mActivity = new WeakReference<CropImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                CropImageActivity activity = mActivity.get();
                switch (msg.what) {
                    // 16 and 18 are posted by UpLoadHeadPicThread; this handler is also passed to
                    // CropImage. Each of codes 16, 17 and 18 sets a result code and closes the
                    // screen.
                    case 16:// 上传失败
                        activity.setResult(CROP_RESULTFAILED);
                        activity.finish();
                        break;
                    case 18: {// 上传成功
                        Intent intent = new Intent();
                        intent.putExtra("imageUrl", activity.mPath);
                        activity.setResult(CROP_RESULTCODE, intent);
                        activity.finish();
                        break;
                    }
                    case 17:// 取消
                        activity.setResult(CROP_RESULTCANCLECODE);
                        activity.finish();
                        break;
                    case SHOW_PROGRESS:
                        activity.mProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case REMOVE_PROGRESS:
                        // Removing queued SHOW messages first stops a delayed show from making the
                        // bar reappear after it was hidden.
                        activity.mHandler.removeMessages(SHOW_PROGRESS);
                        activity.mProgressBar.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * 把进度框添加到当前页面中
     */
    protected void addProgressbar() {
        mProgressBar = new ProgressBar(this);
        // -2 is WRAP_CONTENT for both sides; gravity centres the bar over the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        addContentView(mProgressBar, params);
        mProgressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * 指定位置创建bitmap
     *
     * @param path 文件路径
     * @param w    宽度
     * @param h    高度
     * @return 返回图片
     */
    public Bitmap createBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            int destWidth = 0;
            int destHeight = 0;
            double ratio = 0.0;
            // When the source is smaller than the screen on either side, ratio stays 0 and
            // inSampleSize becomes 1, so the file decodes at full size; e.g. 800×600 on a
            // 1080×1920 screen.
            if (srcWidth < w || srcHeight < h) {
                ratio = 0.0;
                destWidth = srcWidth;
                destHeight = srcHeight;
            } else if (srcWidth > srcHeight) {
                ratio = (double) srcWidth / w;
                destWidth = w;
                destHeight = (int) (srcHeight / ratio);
            } else {
                ratio = (double) srcHeight / h;
                destHeight = h;
                destWidth = (int) (srcWidth / ratio);
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The truncated ratio plus one always downsamples at least as much as needed: ratio
            // 3.70 becomes inSampleSize 4.
            newOpts.inSampleSize = (int) (ratio) + 1;
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = destHeight;
            newOpts.outWidth = destWidth;
            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } catch (Exception e) {
        }
        // Null when decoding fails or throws; initEvent treats null as a missing picture.
        return bitmap;
    }

    private void startThread() {
        UpLoadHeadPicThread deviceThread = new UpLoadHeadPicThread();
        deviceThread.start();
    }

    /**
     * Runs off the UI thread because cropAndSave and the HTTP call can block; results come back
     * only through mHandler.
     */
    private class UpLoadHeadPicThread extends Thread {
        public void run() {
            try {
                // The picture name is taken from the original path, and the cropped data is
                // produced here, right before the request.
                HeadImageJson headImage = new HeadImageJson(mCrop.getpicName(mPath), mCrop.cropAndSave(), healthGroupId);
                String content = BraceletHelper.getInstance().setHeadImage(mContext, restKey, headImage);
                if (content != null) {
                    ReturnDataJson<ChangeHeadInfo> userChangeHeadData = ReturnDataJson.fromJson(content, ChangeHeadInfo.class);
                    // Code 0 means success; mPath is replaced with the server's image path before
                    // code 18 is posted, so the handler puts that path into the result Intent.
                    if (userChangeHeadData.code == 0) {
                        mPath = userChangeHeadData.data.imagePath;
                        mHandler.obtainMessage(18).sendToTarget();
                        ShowLog.d("UpLoadHeadPicThread", "----设置头像成功----" + content);
                    } else {
                        mHandler.obtainMessage(16).sendToTarget();
                    }
                } else {
                    mHandler.obtainMessage(16).sendToTarget();
                }
            } catch (Exception e) {
                // Any exception, including a null data field or a parse error, is reported as an
                // upload failure (code 16).
                mHandler.obtainMessage(16).sendToTarget();
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog button listener that runs the upload again in a new thread.
     */
    private class RetryQuery implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            startThread();
        }
    }

    /**
     * Turns a status code into a toast; only SUCCESS_STATUE closes the screen, while failure and
     * server errors keep it open.
     */
    private static class UpLoadHeadPicHandler extends Handler {
        private final WeakReference<CropImageActivity> mActivity;

        public UpLoadHeadPicHandler(CropImageActivity activity) {
            this.mActivity = new WeakReference<CropImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                CropImageActivity activity = mActivity.get();
                switch (msg.what) {
                    case SUCCESS_STATUE:
                        Toast.makeText(activity, activity.getString(R.string.personInfo_uploadHeadSuccess), Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;
                    case FAILURE_STATUE:
                        Toast.makeText(activity, activity.getString(R.string.personInfo_uploadHeadFail), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        Toast.makeText(activity, activity.getString(R.string.personInfo_connectedServerException), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Takes the file name between the last '/' and the last '.', e.g. ".../img/123.jpg" gives
     * "123". It renames the fixed head-portrait file to that name in the same folder, stores the
     * name and saves the URL for the current account.
     */
    private boolean renameFile(String picUrl) {
        String fromPath = FileConstant.FILE_HEAD_PORTRAIT + "head_portrait.jpg";
        boolean result = false;
        int pointPos = picUrl.lastIndexOf(".");
        int slashPos = picUrl.lastIndexOf("/");
        // A URL with no '.' or no '/', or with its last '.' before its last '/', leaves the file
        // alone and returns false.
        if (pointPos >= 0 && slashPos >= 0 && slashPos + 1 <= pointPos) {
            String picName = picUrl.substring(slashPos + 1, pointPos);
            File target1 = new File(fromPath);
            File target2 = new File(FileConstant.FILE_HEAD_PORTRAIT + picName);
            target1.renameTo(target2);
            Remember.putString("headPicName", picName);
            AccountManagerUtil.saveCurAccountHeadPicUrl(picUrl);
            result = true;
        }
        return result;
    }


    /**
     * 将获取的图片转换为base64位的字符串类型
     *
     * @param path 图片的路径
     * @return base64位的字符串
     */
    public String getBitmapBase64(String path) {
        // Stays empty when the conversion throws; the exception is only logged.
        String pictureString = "";
        try {
            pictureString = ImageToBase64.pictureToString(path);
        } catch (Exception ex) {
            ShowLog.e(TAG, "getBitmapBase64,ex:" + ex.toString());
        }
        return pictureString;
    }

    /**
     * Reads the whole file into one array; a null file gives null without opening anything.
     */
    public static byte[] getByte(File f) throws Exception {
        byte[] result = null;
        if (f != null) {
            InputStream is = new FileInputStream(f);
            try {
            int length = (int) f.length();
            if (length > Integer.MAX_VALUE) {
                return result;
            }
            result = new byte[length];
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked for, so the loop continues until the array is
            // full or read returns -1 at end of file.
            while (offset < result.length && (numRead = is.read(result, offset, result.length - offset)) >= 0) {
                offset = offset + numRead;
            }
            // If the file ended before length bytes were read, the partial data is discarded and
            // null is returned.
            if (offset < result.length) {
                result = null;
                return result;
            }
            } finally {
                // Runs on every exit, including the early returns, so the stream is closed each
                // time.
                is.close();
            }
        }
        return result;
    }

}
