package com.zenmeno.bracelet.share;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenmeno.bracelet.activity.BaseActivity;
import com.zenmeno.bracelet.utils.CommonMethod;

import java.io.FileNotFoundException;

/**
 * Activity with no layout of its own that hands the share text, link and picture to the Weibo
 * app (or, without it, to any app that takes a share), then finishes itself. The text "null" as
 * image path means no picture.
 */
public class SinaShareActivity extends BaseActivity {

    protected String getSharePackage() {
        return "com.sina.weibo";
    }

    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void preInitView() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    protected void initEvent() {
        Intent intent = getIntent();
        String shareContent = intent.getStringExtra("shareContent");
        String shareImagePath = intent.getStringExtra("shareImagePath");
        String shareUrl = intent.getStringExtra("shareUrl");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareUrl == null ? shareContent : shareContent + " " + shareUrl);
        if (shareImagePath != null && !"null".equals(shareImagePath)) {
            try {
                // Another app may read the picture only through the media store.
                String image = MediaStore.Images.Media.insertImage(getContentResolver(), shareImagePath, null, null);
                if (image != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (CommonMethod.isAppInstalled(this, getSharePackage())) {
            send.setPackage(getSharePackage());
        }
        startActivity(Intent.createChooser(send, null));
        finish();
    }
}
