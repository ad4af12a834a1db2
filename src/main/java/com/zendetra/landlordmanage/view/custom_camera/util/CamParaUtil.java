/*
 * Static helpers for the android.hardware.Camera API: one opens the default camera, and the others
 * scan supported size lists for exact aspect ratios, returning null when nothing matches.
 * getBestPicSize is given a preview size to match against.
 */
package com.zendetra.landlordmanage.view.custom_camera.util;

import android.hardware.Camera;

import java.util.List;

public class CamParaUtil {

	/**
	 * Any failure in Camera.open is swallowed, so a null result means the camera could not be
	 * opened.
	 */
	public static Camera openCamera() {
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
		} catch (Exception e) {

		}
		return mCamera;
	}

	/**
	 * 获得16:9比例中宽度最大的尺寸
	 */
	public static Camera.Size getBestSize(List<Camera.Size> sizeList) {
		Camera.Size bestSize = null;
		for (Camera.Size s : sizeList) {
			// This is an exact float comparison. 1920x1080 matches because 1920f/1080f and 16f/9f
			// round to the same float; among matches the widest wins, and the first one wins on
			// ties.
			float ff = 1.0f * s.width / s.height;
			if (ff == 16.0f / 9.0f) {
				if (bestSize == null) {
					bestSize = s;
				} else if (s.width > bestSize.width) {
					bestSize = s;
				}
			}
		}
		return bestSize;
	}

	/**
	 * 获得4:3比例中宽度最大的尺寸
	 */
	public static Camera.Size getBestSize4_3(
			List<Camera.Size> sizeList) {
		Camera.Size bestSize = null;
		for (Camera.Size s : sizeList) {
			float ff = 1.0f * s.width / s.height;
			if (ff == 4.0f / 3.0f) {
				if (bestSize == null) {
					bestSize = s;
				} else if (s.width > bestSize.width) {
					bestSize = s;
				}
			}
		}
		return bestSize;
	}

	public static Camera.Size getBestSizeMax(
			List<Camera.Size> preSize) {
		Camera.Size bestSize = null;
		float scal1 = 3.0f / 4.0f;
		float scal2 = 9.0f / 16.0f;
		for (Camera.Size s : preSize) {
			float scal = 1.0f * s.height / s.width;
			if (bestSize == null) {
				if (scal == scal1 || scal == scal2) {
					bestSize = s;
				}
				continue;
			}
			//如果当前的高宽比例是指定的 且 高宽超出之前保存的
			if ((scal == scal1 || scal == scal2) && (s.width > bestSize.width || s.height > bestSize.height)) {
				bestSize = s;
			}
		}
		return bestSize;
	}

	public static Camera.Size getBestPicSize(
			List<Camera.Size> picSize, Camera.Size preSize) {
		Camera.Size bestPicSize = null;
		for (Camera.Size pic : picSize) {
			// Pictures smaller in both dimensions are skipped, and the last same-ratio entry in
			// list order wins rather than the largest.
			if ((pic.width * 1.0f / pic.height) == (preSize.width * 1.0f / preSize.height)) {
				if (pic.height < preSize.height && pic.width < preSize.width) {
					continue;
				}
				bestPicSize = pic;
			}
		}
		return bestPicSize;
	}
}
