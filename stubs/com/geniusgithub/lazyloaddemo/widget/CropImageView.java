// Stand-in for the outside library LazyLoadDemo (class CropImageView): a small working replacement
// written from this app's callers.
package com.geniusgithub.lazyloaddemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ImageView for cropping: a focus frame of fixed size sits in the middle of the view with the
 * outside dimmed, and the user drags and pinch-zooms the picture under it. The picture always
 * covers the frame. {@link #saveBitmapToFile(File, int, int, boolean)} writes the part under
 * the frame to a new file.
 */
public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";
    private static final float MAX_ZOOM = 4f;

    /** Result of {@link #saveBitmapToFile(File, int, int, boolean)}, called on the main thread. */
    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    private final Matrix mMatrix = new Matrix();
    private final RectF mFocusRect = new RectF();
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector mScaleDetector;

    private int mFocusWidth;
    private int mFocusHeight;
    private float mMinScale = 1f;
    private float mLastX;
    private float mLastY;
    private boolean mSaving;
    private OnBitmapSaveCompleteListener mListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mFocusWidth = (int) (250 * density);
        mFocusHeight = (int) (250 * density);
        mMaskPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Math.max(1f, density));
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, current * detector.getScaleFactor()));
                float factor = target / current;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitImage();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        mListener = listener;
    }

    /** Width of the focus frame in pixels. */
    public void setFocusWidth(int width) {
        mFocusWidth = width;
        fitImage();
    }

    public int getFocusWidth() {
        return mFocusWidth;
    }

    /** Height of the focus frame in pixels. */
    public void setFocusHeight(int height) {
        mFocusHeight = height;
        fitImage();
    }

    public int getFocusHeight() {
        return mFocusHeight;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can get here before this class's fields exist.
        if (mMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Returns bitmap turned clockwise by degree (e.g. from the file's EXIF orientation); the same
     * bitmap when degree is a multiple of 360 or bitmap is null.
     */
    public Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Places the frame in the middle and scales the picture to just cover it, centred. */
    private void fitImage() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mFocusRect.set(cx - mFocusWidth / 2f, cy - mFocusHeight / 2f, cx + mFocusWidth / 2f, cy + mFocusHeight / 2f);
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            invalidate();
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        mMinScale = Math.max(mFocusRect.width() / dw, mFocusRect.height() / dh);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate(cx - dw * mMinScale / 2f, cy - dh * mMinScale / 2f);
        applyMatrix();
    }

    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Moves the picture back so it covers the frame, then shows the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
            float dx = 0;
            float dy = 0;
            if (r.left > mFocusRect.left) dx = mFocusRect.left - r.left;
            else if (r.right < mFocusRect.right) dx = mFocusRect.right - r.right;
            if (r.top > mFocusRect.top) dy = mFocusRect.top - r.top;
            else if (r.bottom < mFocusRect.bottom) dy = mFocusRect.bottom - r.bottom;
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Drag follows the centre of the fingers still down.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float x = sumX / count;
        float y = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                applyMatrix();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        RectF f = mFocusRect;
        canvas.drawRect(0, 0, w, f.top, mMaskPaint);
        canvas.drawRect(0, f.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mMaskPaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, mMaskPaint);
        canvas.drawRect(f, mBorderPaint);
    }

    /**
     * Crops the picture under the frame, scales it to expectWidth x expectHeight (the frame's own
     * size when either is not positive) and writes it to a new time-stamped file in folder: a JPEG
     * when isSaveRectangle, otherwise a PNG holding only the oval inscribed in the frame. Writing
     * happens on a background thread; the listener is told on the main thread. Calls made while a
     * save is running are ignored.
     */
    public void saveBitmapToFile(File folder, int expectWidth, int expectHeight, final boolean isSaveRectangle) {
        if (mSaving) {
            return;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + (isSaveRectangle ? ".jpg" : ".png");
        final File file = new File(folder, name);
        final Bitmap cropped = crop(expectWidth, expectHeight, isSaveRectangle);
        if (cropped == null) {
            if (mListener != null) {
                mListener.onBitmapSaveError(file);
            }
            return;
        }
        mSaving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    ok = cropped.compress(isSaveRectangle ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                } catch (IOException e) {
                    Log.w(TAG, "save failed: " + file, e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            ok = false;
                        }
                    }
                }
                final boolean success = ok;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSaving = false;
                        if (mListener == null) return;
                        if (success) mListener.onBitmapSaveSuccess(file);
                        else mListener.onBitmapSaveError(file);
                    }
                });
            }
        }, TAG).start();
    }

    /** Draws the frame's content into a new bitmap; null without a picture or a laid-out frame. */
    private Bitmap crop(int expectWidth, int expectHeight, boolean rectangle) {
        Drawable d = getDrawable();
        if (d == null || mFocusRect.width() <= 0 || mFocusRect.height() <= 0) {
            return null;
        }
        int outW = expectWidth > 0 ? expectWidth : Math.round(mFocusRect.width());
        int outH = expectHeight > 0 ? expectHeight : Math.round(mFocusRect.height());
        Bitmap out;
        try {
            out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.scale(outW / mFocusRect.width(), outH / mFocusRect.height());
        canvas.translate(-mFocusRect.left, -mFocusRect.top);
        canvas.concat(mMatrix);
        Rect oldBounds = new Rect(d.getBounds());
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        d.setBounds(oldBounds);
        if (rectangle) {
            return out;
        }
        Bitmap oval = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(out, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(oval).drawOval(new RectF(0, 0, outW, outH), paint);
        out.recycle();
        return oval;
    }
}
