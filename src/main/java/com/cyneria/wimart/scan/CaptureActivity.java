/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only when both the
 * camera and the surface exist, whichever comes second. Each preview frame goes to one shared
 * MultiFormatReader, and the first successful decode returns its text and closes the screen.
 */
package com.cyneria.wimart.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.util.AssistantUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描条形码/二维码：摄像头的预览帧交给ZXing解码，识别成功后以RESULT_OK和"RESULT"返回扫描结果
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static String TAG = "扫码CaptureActivity>>>>>";
	private Camera camera = null;
	private SurfaceView preview_view = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Set and cleared by the surface callbacks, so onResume knows whether it can start the preview
	 * at once or must wait for surfaceCreated.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader is reused for every frame and reset after each attempt rather than created per
	 * frame.
	 */
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		// The activity is registered so AssistantUtil.exitClient can finish it with the rest of
		// the screens.
		AssistantUtil.AddActivityList(this);

		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview_view.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open with no argument opens the first back-facing camera and returns null if
			// there is none, so the null check below covers that case as well as a thrown failure.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "打开摄像头失败：" + e);
		}
		if (camera == null) {
			AssistantUtil.ShowToast2(this, "无法打开摄像头", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// The callback is set as soon as the camera is open; the preview itself starts once the
		// surface exists.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame is delivered for a released
			// camera. Nulling the field stops surfaceCreated from using the camera after a pause.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// setPreviewDisplay needs a created surface, which is why this is called only once
			// hasSurface is true.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "摄像头预览失败：" + e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not stopped here; onPause releases it, and the next onResume restarts the
		// preview once a new surface exists.
		hasSurface = false;
	}

	/**
	 * 预览帧（NV21）的亮度部分交给ZXing解码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The preview size is read again on every frame, so the width and height always match the
		// current parameters.
		Camera.Size size = cam.getParameters().getPreviewSize();
		// An NV21 frame begins with its width*height luminance bytes, so the source reads them in
		// place. The crop is the whole frame, and false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = multiFormatReader.decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			// Further frames are stopped before setResult, so a later frame cannot decode again
			// and set a second result while the activity is finishing.
			cam.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("RESULT", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别到条码，等待下一帧
		} finally {
			// Runs after both a hit and a miss, so state from one frame never carries into the
			// next decode.
			multiFormatReader.reset();
		}
	}
}
