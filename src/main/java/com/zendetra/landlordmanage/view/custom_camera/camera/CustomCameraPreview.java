package com.zendetra.landlordmanage.view.custom_camera.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.zendetra.landlordmanage.view.custom_camera.util.CamParaUtil;

import java.io.IOException;
import java.util.List;

/**
 * Live preview of the back camera for the custom photo page. The camera is opened when the surface
 * appears and released when it goes away. The preview uses the widest 16:9 size the camera offers
 * (or 4:3 after setIs16_9(false)), the picture size matches that ratio, and the preview and the
 * JPEG are turned for the current screen orientation.
 * <p>
 * When the camera cannot be opened or set up, the view stays blank and focus and takePhoto do
 * nothing.
 */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CustomCameraPreview";

    private Camera mCamera;
    private boolean is16_9 = true;

    public CustomCameraPreview(Context context) {
        super(context);
        init();
    }

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    /**
     * 设置预览是否使用16:9的比例 (true, the default) or 4:3 (false). Call it before the surface is
     * created, i.e. right after the layout is set.
     */
    public void setIs16_9(boolean is16_9) {
        this.is16_9 = is16_9;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseCamera();
        super.onDetachedFromWindow();
    }

    /**
     * 对焦: one auto-focus run; in continuous focus mode the camera goes back to it afterwards.
     */
    public void focus() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    try {
                        camera.cancelAutoFocus();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "cancelAutoFocus failed", e);
                    }
                }
            });
        } catch (RuntimeException e) {
            // autoFocus throws when the preview is not running.
            Log.w(TAG, "autoFocus failed", e);
        }
    }

    /**
     * 拍照: the JPEG bytes reach callback on the main thread; the preview stops there. Nothing
     * happens without an open camera.
     */
    public void takePhoto(Camera.PictureCallback callback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.takePicture(null, null, callback);
        } catch (RuntimeException e) {
            Log.w(TAG, "takePicture failed", e);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        releaseCamera();
        mCamera = CamParaUtil.openCamera();
        if (mCamera == null) {
            Log.w(TAG, "no camera");
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> preList = parameters.getSupportedPreviewSizes();
            Camera.Size preSize = null;
            if (preList != null && !preList.isEmpty()) {
                preSize = is16_9 ? CamParaUtil.getBestSize(preList) : CamParaUtil.getBestSize4_3(preList);
                if (preSize == null) {
                    preSize = CamParaUtil.getBestSizeMax(preList);
                }
            }
            if (preSize != null) {
                parameters.setPreviewSize(preSize.width, preSize.height);
                List<Camera.Size> picList = parameters.getSupportedPictureSizes();
                if (picList != null) {
                    Camera.Size picSize = CamParaUtil.getBestPicSize(picList, preSize);
                    if (picSize != null) {
                        parameters.setPictureSize(picSize.width, picSize.height);
                    }
                }
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            int degrees = getCameraRotation();
            // The JPEG carries the turn in its EXIF orientation (or has its pixels turned),
            // which the photo page reads back.
            parameters.setRotation(degrees);
            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(degrees);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera setup failed", e);
            releaseCamera();
        }
    }

    /**
     * Clockwise turn from the back camera's sensor to the screen as it is now held: the sensor's
     * mounting angle minus the display rotation. A camera that reports no info counts as mounted at
     * 90 degrees, as phone back cameras are.
     */
    private int getCameraRotation() {
        int orientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
                break;
            }
        }
        int displayDegrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayDegrees = 90;
                    break;
                case Surface.ROTATION_180:
                    displayDegrees = 180;
                    break;
                case Surface.ROTATION_270:
                    displayDegrees = 270;
                    break;
                default:
                    break;
            }
        }
        return (orientation - displayDegrees + 360) % 360;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview failed", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }
}
