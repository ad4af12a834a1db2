/*
 * Shows a full-width camera preview with a fixed crop frame, takes one picture, cuts the decoded
 * image down to that frame and returns the saved file's path to the calling activity. onCreate
 * locks portrait and calls initView, which opens the camera once to read its supported sizes and
 * picks the 16:9 or 4:3 layout from the preview ratio, setting picMode and sizing the preview and
 * crop views. A tap on the shutter runs takePhoto, whose picture callback hands the JPEG bytes to
 * a single-thread executor running Thread16_9 or Thread4_3 according to picMode. Each job rotates
 * the image by its EXIF orientation, maps the crop view onto the bitmap as fractions of the
 * preview size, saves the cut and finishes with RESULT_OK.
 */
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.view.custom_camera.util.CamParaUtil;
import com.zendetra.landlordmanage.view.custom_camera.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Describe 调取相机后的自定义拍照页面 - 长宽可控制
 */
public class PhotoCameraActivity extends Activity implements View.OnClickListener {

    /**
     * The caller matches this code in its result handler to read the "result" extra that the crop
     * jobs set.
     */
    public static final int REQUEST_CODE = 19;
    CustomCameraPreview mCustomCameraPreview;
    ImageView mCropView;
    LinearLayout mMenuLayout;
    TextView mDescView;
    /**
     * Created in initView and shut down right after the first picture is queued, so it runs one
     * crop job per activity instance.
     */
    ExecutorService pool;
    /**
     * Stays 0 until initView picks a layout; 1 routes the picture to Thread16_9, 2 to Thread4_3,
     * and any other value queues no job.
     */
    int picMode; // 1 表示使用的是16:9的比例 2 表示使用 4:3 的比例


    /**
     * The context is cast to Activity, so it must be one for startActivityForResult to be reached.
     */
    public static void navToCamera(Context context) {
        Intent intent = new Intent(context, PhotoCameraActivity.class);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The no-title feature must be requested before any content view is set, and initView is
        // what calls setContentView, so this call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pool.shutdown();
        pool = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_surface_p: // 实时预览图展示
                // Tapping the live preview asks it to focus; takePhoto disables the preview so
                // these taps stop during capture.
                mCustomCameraPreview.focus();
                break;
            case R.id.camera_close_p: // 返回退出
                finish();
                break;
            case R.id.camera_take_p: // 拍照
                takePhoto();
                break;
        }
    }

    private void initView() {

        // 初始化一个单线程池
        pool = Executors.newSingleThreadExecutor();

        // The camera is opened only to read its supported picture and preview sizes and is
        // released straight after; if it cannot be opened, no layout is set at all.
        Camera camera = CamParaUtil.openCamera();
        if (camera != null) {
            // 获取相机支持的图片尺寸
            List<Camera.Size> picList = camera.getParameters().getSupportedPictureSizes();
            List<Camera.Size> preList = camera.getParameters().getSupportedPreviewSizes();
            camera.release();

            Camera.Size preSize = CamParaUtil.getBestSizeMax(preList);
            Camera.Size picSize = CamParaUtil.getBestPicSize(picList, preSize);


            // With either size missing, initView returns before any setContentView, so no layout
            // is shown.
            if (preSize == null || picSize == null) {
                return;
            }

            // This is an exact float comparison: 1920x1080 and 1280x720 both divide to the same
            // float as 16f/9f, so any ratio of exactly 16:9 selects the 16:9 layout, while any
            // other ratio, such as 1440x1080, falls back to 4:3.
            float s_r = preSize.width * 1.0f / preSize.height;
            float b_r = 16.0f / 9.0f;


            if (s_r == b_r)  // 16:9 图片拍摄
                init16_9View();
            else
                init4_3View();

        }
    }

    private void init16_9View() {
        picMode = 1;
        setContentView(R.layout.layout_camera_face_16_9);
        this.mCustomCameraPreview = (CustomCameraPreview) findViewById(R.id.camera_surface_p);
        this.mCropView = (ImageView) findViewById(R.id.camera_crop_p);
        this.mDescView = (TextView) findViewById(R.id.desc_p);
        this.mMenuLayout = (LinearLayout) findViewById(R.id.camera_option);


        // CustomCameraPreview 的宽度尺寸设置为当前屏幕的宽度
        int screenWid = getResources().getDisplayMetrics().widthPixels;
        // In 16:9 mode only the width is forced to the screen width; the height comes from the
        // layout file.
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) mCustomCameraPreview.getLayoutParams();
        clp.width = screenWid;
        mCustomCameraPreview.setLayoutParams(clp);

        // 剪切裁剪框图片的高度设置为屏幕宽度的 .85 倍,宽度设置为 高度的 5/7 大小
        // 在确定长和宽的时候，应该先确定其中的一个，另一个应该根据他计算得出
        float cW = screenWid * 0.85f; // Corp 的高度
        // For a 1080 px wide screen, cW = 1080 * 0.85 = 918 becomes the crop view's height, and cH
        // = 5 * 918 / 7 ≈ 655.7, truncated to 655, becomes its width, keeping a 5:7 portrait
        // frame.
        float cH = (5.0f * cW) / 7.0f; // Corp 的宽度
        ConstraintLayout.LayoutParams clp1 = (ConstraintLayout.LayoutParams) mCropView.getLayoutParams();
        clp1.width = (int) (cH);
        clp1.height = (int) (cW);
        mCropView.setLayoutParams(clp1);

        mCustomCameraPreview.setOnClickListener(this);
        findViewById(R.id.camera_close_p).setOnClickListener(this);
        findViewById(R.id.camera_take_p).setOnClickListener(this);
    }

    private void init4_3View() {
        picMode = 2;
        setContentView(R.layout.layout_camera_face_4_3);
        this.mCustomCameraPreview = (CustomCameraPreview) findViewById(R.id.camera_surface_p);
        // 设置传入的是否是 16:9 的比例
        this.mCustomCameraPreview.setIs16_9(false);
        this.mDescView = (TextView) findViewById(R.id.desc_p);
        this.mMenuLayout = (LinearLayout) findViewById(R.id.camera_option);

        this.mCropView = (ImageView) findViewById(R.id.camera_crop_p);


        // CustomCameraPreview 的宽度尺寸设置为当前屏幕的宽度
        int screenWid = getResources().getDisplayMetrics().widthPixels;
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) mCustomCameraPreview.getLayoutParams();
        clp.width = screenWid;
        // Height is 4/3 of the width to fit a 4:3 portrait preview; a 1080 px screen gives (1080 /
        // 3) * 4 = 1440 px.
        clp.height = (int) ((screenWid / 3.0f) * 4.0f);
        mCustomCameraPreview.setLayoutParams(clp);

        // 剪切裁剪框图片的高度设置为屏幕宽度的 .7 倍,宽度设置为 高度的 5/7 大小
        // 在确定长和宽的时候，应该先确定其中的一个，另一个应该根据他计算得出
        float cW = screenWid * 0.7f; // Corp 的高度
        // The frame here is smaller: on a 1080 px screen it is 1080 * 0.7 = 756 px high and 5 *
        // 756 / 7 = 540 px wide.
        float cH = (5.0f * cW) / 7.0f; // Corp 的宽度
        ConstraintLayout.LayoutParams clp1 = (ConstraintLayout.LayoutParams) mCropView.getLayoutParams();
        clp1.width = (int) (cH);
        clp1.height = (int) (cW);
        mCropView.setLayoutParams(clp1);

        mCustomCameraPreview.setOnClickListener(this);
        findViewById(R.id.camera_close_p).setOnClickListener(this);
        findViewById(R.id.camera_take_p).setOnClickListener(this);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Hiding the menu and disabling the preview keep the user from tapping close, the shutter
        // or focus while the capture is in progress.
        mMenuLayout.setVisibility(View.GONE);
        mCustomCameraPreview.setEnabled(false);
        mCustomCameraPreview.takePhoto(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                if (picMode == 1) {
                    // Decoding, rotating, cropping and saving run on the pool's thread instead of
                    // in the callback itself.
                    PhotoCameraActivity.this.pool.execute(new Thread16_9(data, camera));
                } else if (picMode == 2) {
                    PhotoCameraActivity.this.pool.execute(new Thread4_3(data, camera));
                }

                // shutdown lets the job just queued run to completion but rejects any later
                // submit, so a second picture would not be processed.
                PhotoCameraActivity.this.pool.shutdown();
            }
        });
    }

    class Thread4_3 implements Runnable {

        byte[] data;
        Camera camera;

        public Thread4_3(@NonNull byte[] data, @NonNull Camera camera) {
            this.data = data;
            this.camera = camera;
        }

        @Override
        public void run() {

            Bitmap bitmap = null;
            if (data != null) {
                InputStream sbs = new ByteArrayInputStream(data);
                // 图片旋转角度
                int degree = -1;
                // ExifInterface reads from an InputStream only from API 24 (N) on, so older
                // devices skip the EXIF read and keep the decoded bitmap unrotated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(sbs);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // Normal orientation and any other tag, such as the mirrored ones, leave
                        // degree at -1, which skips rotation.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        Log.w("DEGREE", "旋转角度：" + degree);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (degree != -1)
                            bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            // A null bitmap, from missing data or a failed decode, ends the job without saving,
            // setting a result or finishing.
            if (bitmap != null) {
                // 这里接收到图片拍照的数据了
                int customCameraViewWid = PhotoCameraActivity.this.mCustomCameraPreview.getWidth(); // 这个是自定义的实时预览的宽度
                int customCameraViewHight = PhotoCameraActivity.this.mCustomCameraPreview.getHeight(); // 这个是自定义的实时预览的高度

                int tip = PhotoCameraActivity.this.mDescView.getHeight(); // 文字提示区域的高度
                int topWid = PhotoCameraActivity.this.findViewById(R.id.view_top).getHeight(); // 上空白区域的高度
                int leftHeight = PhotoCameraActivity.this.findViewById(R.id.view_left).getWidth(); // 左空白区域的宽度
                int cL = PhotoCameraActivity.this.mCropView.getLeft(); // 裁剪框左边距
                int cT = PhotoCameraActivity.this.mCropView.getTop(); // 裁剪框顶部边距

                int sL = PhotoCameraActivity.this.mCustomCameraPreview.getLeft(); // 实时预览图的左边位置
                int sT = PhotoCameraActivity.this.mCustomCameraPreview.getTop(); // 实时预览图的顶部位置


                // Each value is a fraction of the preview, so it applies to a bitmap of any
                // resolution; for a 1080x1440 preview with the 540x756 frame at left 270 and top
                // 342, the fractions are 0.25, 0.2375, 0.5 and 0.525.
                float cropLeft = (float) cL / (float) customCameraViewWid; // 裁剪左边的边距，占宽的比例
                float cropTop = (float) cT / (float) customCameraViewHight; // 裁剪顶部的边距，占高的比例
                // Width and height come from the layout params set in init4_3View, not from the
                // measured view size.
                float cropWid = (float) PhotoCameraActivity.this.mCropView.getLayoutParams().width / (float) customCameraViewWid; // 裁剪的宽，占宽的比例
                float cropHit = (float) PhotoCameraActivity.this.mCropView.getLayoutParams().height / (float) customCameraViewHight; // 裁剪的高，占高的比例


                Bitmap resBitmap = null;

                // Continuing the example, a 3000x4000 bitmap is cut at left 750, top 950, width
                // 1500 and height 2100; the mapping is proportional, so it lines up with the
                // on-screen frame only when the bitmap has the preview's aspect ratio.
                int left1 = (int) ((float) bitmap.getWidth() * cropLeft);
                int top1 = (int) ((float) bitmap.getHeight() * cropTop);
                int wid = (int) ((float) bitmap.getWidth() * cropWid);
                int hig = (int) ((float) bitmap.getHeight() * cropHit);

                resBitmap = Bitmap.createBitmap(bitmap, left1, top1, wid, hig);

                // The cut is saved before either bitmap is recycled, because recycling frees the
                // pixels that saveBitmap reads.
                FileUtil.saveBitmap(resBitmap); // 保存图片

                if (!bitmap.isRecycled())
                    bitmap.recycle();

                if (!resBitmap.isRecycled())
                    resBitmap.recycle();

                Intent intent = new Intent();
                // The caller receives the location reported by FileUtil.getImgPath() in the
                // "result" extra.
                intent.putExtra("result", FileUtil.getImgPath());
                PhotoCameraActivity.this.setResult(RESULT_OK, intent);
                PhotoCameraActivity.this.finish();
            }
        }
    }

    /**
     * Does the same job as Thread4_3 for the 16:9 layout, reading only the preview's size and the
     * crop view's position and layout size.
     */
    class Thread16_9 implements Runnable {

        byte[] data;
        Camera camera;

        public Thread16_9(@NonNull byte[] data, @NonNull Camera camera) {
            this.data = data;
            this.camera = camera;
        }


        @Override
        public void run() {

            Bitmap bitmap = null;
            if (data != null) {
                InputStream sbs = new ByteArrayInputStream(data);
                // 图片旋转角度
                int degree = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(sbs);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        Log.w("DEGREE", "旋转角度：" + degree);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (degree != -1)
                            bitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }

            // As in the 4:3 job, a null bitmap ends the job with no saved file and no result.
            if (bitmap != null) {
                // 这里接收到图片拍照的数据了
                int customCameraViewWid = PhotoCameraActivity.this.mCustomCameraPreview.getWidth(); // 这个是自定义的实时预览的宽度
                int customCameraViewHight = PhotoCameraActivity.this.mCustomCameraPreview.getHeight(); // 这个是自定义的实时预览的高度

                int cL = PhotoCameraActivity.this.mCropView.getLeft(); // 裁剪框左边距
                int cT = PhotoCameraActivity.this.mCropView.getTop(); // 裁剪框顶部边距


                // The crop view's left and top are turned into fractions of the preview's measured
                // size, and its layout-param size is turned into fractions in the same way, as in
                // the 4:3 job.
                float cropLeft = (float) cL / (float) customCameraViewWid; // 裁剪左边的边距，占宽的比例
                float cropTop = (float) cT / (float) customCameraViewHight; // 裁剪顶部的边距，占高的比例
                float cropWid = (float) PhotoCameraActivity.this.mCropView.getLayoutParams().width / (float) customCameraViewWid; // 裁剪的宽，占宽的比例
                float cropHit = (float) PhotoCameraActivity.this.mCropView.getLayoutParams().height / (float) customCameraViewHight; // 裁剪的高，占高的比例


                Bitmap resBitmap = null;

                // 得到需要截取的图片的位置信息
                int left = (int) ((float) bitmap.getWidth() * cropLeft);
                int top = (int) ((float) bitmap.getHeight() * cropTop);
                int wid = (int) ((float) bitmap.getWidth() * cropWid);
                int hig = (int) ((float) bitmap.getHeight() * cropHit);

                // The fractions are scaled by the rotated bitmap's own dimensions, so the cut
                // follows the image after EXIF rotation.
                resBitmap = Bitmap.createBitmap(bitmap, left, top, wid, hig);

                FileUtil.saveBitmap(resBitmap); // 保存图片

                // Both bitmaps are recycled only after saveBitmap has written the cut.
                if (!bitmap.isRecycled())
                    bitmap.recycle();

                if (!resBitmap.isRecycled())
                    resBitmap.recycle();

                Intent intent = new Intent();
                intent.putExtra("result", FileUtil.getImgPath());
                // RESULT_OK with the path is set just before finish, so the caller sees it once
                // this activity closes.
                PhotoCameraActivity.this.setResult(RESULT_OK, intent);
                PhotoCameraActivity.this.finish();
            }
        }
    }
}
