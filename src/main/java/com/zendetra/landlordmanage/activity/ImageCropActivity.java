/*
 * Lets the user crop an image inside a fixed-ratio frame and hands the saved crop's path back to
 * the caller. onCreate reads the "is4_3" extra before initView, because initView uses that flag to
 * pick both the on-screen frame size and the output pixel size. initView loads the "path" extra in
 * one of two ways: through ImageLoader when the path contains "http", or by a two-pass local
 * decode that is scaled by calculateInSampleSize and rotated by the picture's recorded degree. The
 * confirm view calls handler_enter, and CropImageView reports the save outcome through
 * onBitmapSaveSuccess or onBitmapSaveError.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.geniusgithub.lazyloaddemo.widget.CropImageView;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.BitmapUtils;

import java.io.File;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnBitmapSaveCompleteListener {
    private Bitmap mBitmap;
    CropImageView mCropImageView;
    private int mOutputX;
    private int mOutputY;
    boolean is4_3Pic;
    private boolean mIsSaveRectangle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // Must be read before initView, since the frame and output sizes depend on it; a missing
        // extra gives the 5:7 portrait layout.
        is4_3Pic=getIntent().getBooleanExtra("is4_3",false);
        initView();

    }

    public void initView() {
        initTitle("图片裁剪");
        findViewById(R.id.tv_enter).setVisibility(View.VISIBLE);
        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
        mCropImageView.setOnBitmapSaveCompleteListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWid = dm.widthPixels;
        // The 4:3 frame is 80% of the screen width, so a 1080px-wide screen gives an 864x648
        // frame, and the saved crop is 400x300.
        if(is4_3Pic) {
            mOutputX =400;
            mOutputY = 300;
            float cropWid=screenWid *0.8f;
            float cropHeight=cropWid*3/4;
            mCropImageView.setFocusWidth((int) cropWid);
            mCropImageView.setFocusHeight((int) cropHeight);
        }else{
            mOutputX =250;
            mOutputY = 350;
            float cropWid=screenWid *0.7f;
            float cropHeight=cropWid*7/5;
            mCropImageView.setFocusWidth((int) cropWid);
            mCropImageView.setFocusHeight((int) cropHeight);
        }
        mIsSaveRectangle=true;
        String imagePath = getIntent().getStringExtra("path");
        // Only paths containing "http" go through the network loader; anything else is treated as
        // a local file path.
        if (!TextUtils.isEmpty(imagePath)&&imagePath.contains("http")){
            ImageLoader imageLoader=new ImageLoader(this);
            imageLoader.setLoadResultListener(new ImageLoader.LoadResultListener() {
                @Override
                public void loadFailed() {
                    // The callback's views are touched only on the UI thread; hiding the confirm
                    // view stops a save when no image is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast("图片加载失败，无法进行裁剪操作");
                            findViewById(R.id.tv_enter).setVisibility(View.GONE);
                        }
                    });
                }
            });
            imageLoader.DisplayImage(imagePath,mCropImageView,this,true,false);
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth/outHeight so the sample size can be chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            options.inSampleSize = calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);
            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(imagePath, options);
            // The decoded bitmap is turned by the angle read from the file, so the crop frame sees
            // the picture upright.
            mCropImageView.setImageBitmap(mCropImageView.rotate(mBitmap, BitmapUtils.readPictureDegree(imagePath)));
        }
    }
    public void handler_enter(View view) {
        File file = new File(Constant.SDCARD_BASE_PATH);
        // The target directory is created on demand so saveBitmapToFile has somewhere to write.
        if(!file.exists()){
            file.mkdirs();
        }
        mCropImageView.saveBitmapToFile(file, mOutputX, mOutputY, mIsSaveRectangle);

    }


    /**
     * Picks an integer downscale from the longer side. For example, a 4000x3000 image on a
     * 1080x1920 screen exceeds the screen height, is wider than tall, and gets 4000/1080 = 3. An
     * image within both limits keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            //根据屏宽确定压缩比
            if (width > height) {
                inSampleSize = width / reqWidth;
            } else {
                //根据屏高确定压缩比
                inSampleSize = height / reqHeight;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        Intent intent=new Intent();
        intent.putExtra("path",file.getAbsolutePath());
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBitmapSaveError(File file) {
        toast("存储错误,请重试");
    }
}
