package com.zenmeno.bracelet.view.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture fitted to the view with the crop box over it; the area outside the box is
 * dimmed and the box follows a drag.
 */
public class CropImageView extends ImageView {
    /** The crop box in bitmap pixels, set by CropImage; null when there is none. */
    Rect cropRect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Shows the bitmap fitted to the view again.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmap(bitmap);
    }

    /**
     * Removes the picture and the crop box.
     */
    public void clear() {
        cropRect = null;
        setImageBitmap(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect == null) {
            return;
        }
        RectF r = new RectF(cropRect);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || getDrawable() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // The drag is in view pixels; the box is kept in bitmap pixels and inside the bitmap.
            int dx = (int) ((event.getX() - lastX) / values[0]);
            int dy = (int) ((event.getY() - lastY) / values[4]);
            lastX += dx * values[0];
            lastY += dy * values[4];
            dx = Math.max(-cropRect.left, Math.min(dx, getDrawable().getIntrinsicWidth() - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, getDrawable().getIntrinsicHeight() - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
            return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
