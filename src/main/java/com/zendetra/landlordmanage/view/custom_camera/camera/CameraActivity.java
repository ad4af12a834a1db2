package com.zendetra.landlordmanage.view.custom_camera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Describe 登记表单的人像拍照页面: the portrait camera page of {@link PhotoCameraActivity} (preview,
 * frame, shutter, cropped JPEG) started for a given kind of photo. It answers like that page:
 * RESULT_OK with the saved picture's path in the "result" extra, under request code
 * {@link PhotoCameraActivity#REQUEST_CODE} (19).
 */
public class CameraActivity extends PhotoCameraActivity {

    /** int extra: which photo is taken; {@link #TYPE_FACE} is the only kind so far. */
    public static final String EXTRA_TYPE = "type";
    /** 人像照: the person's face in the frame. */
    public static final int TYPE_FACE = 1;

    /**
     * Opens the page for the given kind of photo. The context must be an Activity, which gets the
     * answer in onActivityResult under request code {@link PhotoCameraActivity#REQUEST_CODE}.
     */
    public static void navToCamera(Context context, int type) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a camera no layout is set and there is no hint to show.
        if (mDescView != null && getIntent().getIntExtra(EXTRA_TYPE, TYPE_FACE) == TYPE_FACE) {
            mDescView.setText("请将人脸放在框内拍摄");
        }
    }
}
