/*
 * Process-wide torch switch that tracks in mIsOpened whether the light is on and tells registered
 * listeners after each switch attempt. From Android M it toggles the torch through CameraManager
 * on camera id "0". Earlier versions open the legacy Camera, set the torch flash mode and keep the
 * camera open in mCamera until it is switched off.
 */
package com.zenrinor.launcher.swidget.switcher;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FlashlightController {

    private List<OnFlashlightSwitchListener> mOnFlashlightSwitchListeners = new ArrayList<OnFlashlightSwitchListener>();
    /**
     * Used only on the pre-M path, held between turning the torch on and off.
     */
    private Camera mCamera;
    private boolean mIsOpened = false;
    private static FlashlightController mInstance;

    private FlashlightController() {
    }

    public static FlashlightController getInstance() {
        if (mInstance == null) {
            mInstance = new FlashlightController();
        }
        return mInstance;
    }

    /**
     * Sends mIsOpened rather than a passed value, so listeners get whatever state the last attempt
     * left, including an unchanged one.
     */
    private void notifyAllListener() {
        if (!mOnFlashlightSwitchListeners.isEmpty()) {
            for (int i = 0; i < mOnFlashlightSwitchListeners.size(); i++) {
                mOnFlashlightSwitchListeners.get(i).onFlashlightSwitched(mIsOpened);
            }
        }
    }

    public void addOnFlashlightSwitchListener(OnFlashlightSwitchListener onAllSwitchListener) {
        // A new listener is told the current state at once, so a view added while the torch is on
        // shows it as on.
        if (!mOnFlashlightSwitchListeners.contains(onAllSwitchListener)) {
            mOnFlashlightSwitchListeners.add(onAllSwitchListener);
            onAllSwitchListener.onFlashlightSwitched(mIsOpened);
        }
    }

    public void removeOnFlashlightSwitchListener(OnFlashlightSwitchListener onAllSwitchListener) {
        mOnFlashlightSwitchListeners.remove(onAllSwitchListener);
    }

    public void switchFlashlight(Context context) {
        try {
            // Listeners are notified after both branches, even when the toggle failed and
            // mIsOpened did not change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The flag flips only after setTorchMode succeeds.
                    manager.setTorchMode("0", !mIsOpened);
                    mIsOpened = !mIsOpened;
                } catch (Exception e) {
                    // ignore
                }
            } else {
                if (!mIsOpened) {
                    // An exception anywhere here, such as the camera being unavailable, jumps to
                    // the outer catch. mIsOpened then stays false and no listener is notified.
                    mCamera = Camera.open();
                    Camera.Parameters mParameters = mCamera.getParameters();
                    List<String> flashModes = mParameters.getSupportedFlashModes();
                    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(mParameters);
                        mCamera.startPreview();
                        try {
                            mCamera.setPreviewTexture(new SurfaceTexture(0));
                        } catch (Exception e) {
                            // ignore
                        }
                        mIsOpened = true;
                    } else {
                        // Without torch support the camera is released at once and mIsOpened stays
                        // false; listeners are still notified with off.
                        mCamera.release();
                        mCamera = null;
                        CharSequence error = "it's not supported flashlight";
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Turning off clears the flash mode, stops the preview and releases the
                    // camera. mIsOpened becomes false even when there was no camera to release.
                    if (mCamera != null) {
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mParameters);
                        mCamera.stopPreview();
                        mCamera.release();
                    }
                    mIsOpened = false;
                }
            }
            notifyAllListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFlashlightSwitchListener {
        void onFlashlightSwitched(boolean opened);
    }
}
