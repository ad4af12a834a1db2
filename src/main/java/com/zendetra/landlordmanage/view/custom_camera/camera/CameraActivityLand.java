package com.zendetra.landlordmanage.view.custom_camera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.view.custom_camera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Describe 横屏拍摄身份证的自定义拍照页面: a landscape camera preview with a frame of the ID card's
 * proportions (85.6 x 54 mm) in its middle. The shutter takes a photo, keeps the part inside the
 * frame, saves it as a JPEG (FileUtil) and answers RESULT_OK with its path in the "result" extra;
 * closing the page answers RESULT_CANCELED without data. Start it with
 * {@link #navToCamera(Context, int)}, which uses request code {@link #REQUEST_CODE}.
 * <p>
 * When no camera can be opened the preview stays black and the shutter does nothing.
 */
public class CameraActivityLand extends Activity implements View.OnClickListener {
    private static final String TAG = "CameraActivityLand";

    /** Request code navToCamera starts this page with; the caller reads "result" for it. */
    public static final int REQUEST_CODE = 20;
    /** int extra: which side of the ID card is photographed, {@link #TYPE_FRONT} or {@link #TYPE_BACK}. */
    public static final String EXTRA_TYPE = "type";
    /** 人像面 (the side with the photo, name and number). */
    public static final int TYPE_FRONT = 1;
    /** 国徽面 (the side with the issuing authority and validity). */
    public static final int TYPE_BACK = 2;

    /** Width : height of an ID card. */
    private static final float CARD_RATIO = 85.6f / 54.0f;
    /** Height of the frame as a part of the preview's height. */
    private static final float FRAME_HEIGHT_PART = 0.75f;

    private CustomCameraPreview mCustomCameraPreview;
    private ImageView mCropView;
    private View mMenuLayout;
    private ExecutorService pool;
    /** Set once the shutter is pressed, so only one photo is taken. Main thread only. */
    private boolean mTaking;

    /**
     * Opens the page for the given side of the card (TYPE_FRONT or TYPE_BACK; any other value
     * counts as the front). The context must be an Activity, which gets the answer in
     * onActivityResult under {@link #REQUEST_CODE}.
     */
    public static void navToCamera(Context context, int type) {
        Intent intent = new Intent(context, CameraActivityLand.class);
        intent.putExtra(EXTRA_TYPE, type);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_camera_idcard_land);
        pool = Executors.newSingleThreadExecutor();

        mCustomCameraPreview = (CustomCameraPreview) findViewById(R.id.camera_surface_p);
        mCropView = (ImageView) findViewById(R.id.camera_crop_p);
        mMenuLayout = findViewById(R.id.camera_option);
        TextView descView = (TextView) findViewById(R.id.desc_p);
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_FRONT);
        descView.setText(type == TYPE_BACK ? "请将身份证国徽面放在框内拍摄" : "请将身份证人像面放在框内拍摄");

        layoutPreviewAndFrame();

        mCustomCameraPreview.setOnClickListener(this);
        findViewById(R.id.camera_close_p).setOnClickListener(this);
        findViewById(R.id.camera_take_p).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A photo still being saved finishes; nothing new is accepted.
        pool.shutdown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_surface_p) {
            mCustomCameraPreview.focus();
        } else if (id == R.id.camera_close_p) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.camera_take_p) {
            takePhoto();
        }
    }

    /**
     * Sizes the preview to the largest 16:9 area the screen holds (the preview's ratio) and the
     * frame to FRAME_HEIGHT_PART of its height at the card's ratio; the layout centres both.
     */
    private void layoutPreviewAndFrame() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The page is landscape, but the metrics may still be the portrait ones while it turns.
        int screenW = Math.max(dm.widthPixels, dm.heightPixels);
        int screenH = Math.min(dm.widthPixels, dm.heightPixels);
        int previewW = screenW;
        int previewH = screenW * 9 / 16;
        if (previewH > screenH) {
            previewH = screenH;
            previewW = screenH * 16 / 9;
        }
        ViewGroup.LayoutParams plp = mCustomCameraPreview.getLayoutParams();
        plp.width = previewW;
        plp.height = previewH;
        mCustomCameraPreview.setLayoutParams(plp);

        int frameH = (int) (previewH * FRAME_HEIGHT_PART);
        int frameW = (int) (frameH * CARD_RATIO);
        if (frameW > previewW) {
            frameW = previewW;
            frameH = (int) (frameW / CARD_RATIO);
        }
        ViewGroup.LayoutParams clp = mCropView.getLayoutParams();
        clp.width = frameW;
        clp.height = frameH;
        mCropView.setLayoutParams(clp);
    }

    /**
     * 拍照: hands the JPEG to the saving task, which answers and closes the page; the buttons are
     * hidden meanwhile. Only the first press counts (without an open camera it does nothing).
     */
    private void takePhoto() {
        if (mTaking) {
            return;
        }
        mTaking = true;
        mCustomCameraPreview.setEnabled(false);
        // The frame's place in the preview, as parts of the preview's size, read on the main
        // thread now.
        final float[] frame = framePartsOfPreview();
        mCustomCameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mMenuLayout.setVisibility(View.GONE);
                if (!pool.isShutdown()) {
                    pool.execute(new SaveTask(data, frame));
                }
            }
        });
    }

    /** {left, top, width, height} of the frame as parts of the preview's width and height. */
    private float[] framePartsOfPreview() {
        float pw = Math.max(1, mCustomCameraPreview.getWidth());
        float ph = Math.max(1, mCustomCameraPreview.getHeight());
        float left = (mCropView.getLeft() - mCustomCameraPreview.getLeft()) / pw;
        float top = (mCropView.getTop() - mCustomCameraPreview.getTop()) / ph;
        float width = mCropView.getWidth() > 0 ? mCropView.getWidth() / pw : mCropView.getLayoutParams().width / pw;
        float height = mCropView.getHeight() > 0 ? mCropView.getHeight() / ph : mCropView.getLayoutParams().height / ph;
        return new float[]{left, top, width, height};
    }

    /**
     * Turns the JPEG upright (by its EXIF orientation), cuts out the frame's part, saves it and
     * answers: RESULT_OK with "result" = the file's path, or a toast and RESULT_CANCELED when the
     * photo cannot be read or saved.
     */
    private class SaveTask implements Runnable {
        private final byte[] data;
        private final float[] frame;

        SaveTask(byte[] data, float[] frame) {
            this.data = data;
            this.frame = frame;
        }

        @Override
        public void run() {
            String path = null;
            Bitmap bitmap = decodeUpright(data);
            if (bitmap != null) {
                Bitmap cropped = crop(bitmap, frame);
                if (FileUtil.saveBitmap(cropped)) {
                    path = FileUtil.getImgPath();
                }
                if (cropped != bitmap && !cropped.isRecycled()) {
                    cropped.recycle();
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            final String result = path;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        setResult(RESULT_OK, intent);
                    } else {
                        Toast.makeText(CameraActivityLand.this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        }
    }

    /** The JPEG as a bitmap turned by its EXIF orientation; null when it cannot be decoded. */
    static Bitmap decodeUpright(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        // ExifInterface reads a stream only from API 24; older systems keep the photo as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read the photo's orientation", e);
            }
        }
        return degree == 0 ? bitmap : BitmapUtils.rotaingImageView(degree, bitmap);
    }

    /**
     * The part of bitmap that frame ({left, top, width, height} as parts of the whole) covers,
     * kept inside the bitmap; the whole bitmap when the frame covers nothing of it.
     */
    static Bitmap crop(Bitmap bitmap, float[] frame) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int left = clamp((int) (bw * frame[0]), 0, bw - 1);
        int top = clamp((int) (bh * frame[1]), 0, bh - 1);
        int width = clamp((int) (bw * frame[2]), 1, bw - left);
        int height = clamp((int) (bh * frame[3]), 1, bh - top);
        if (width <= 1 || height <= 1) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
