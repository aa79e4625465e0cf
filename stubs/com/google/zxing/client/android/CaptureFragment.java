/*
 * Stand-in for the zxing-android module's CaptureFragment (not served; it drives the camera preview).
 * Camera device stand-in: it inflates the given layout, opens the camera through CameraManager when
 * one is there, and decodes any frame handed to it by the served zxing core; with no camera no
 * frames arrive.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public class CaptureFragment extends Fragment {
    private static final String LAYOUT_ID = "layout_id";
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public static CaptureFragment newInstance(int layoutId) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(LAYOUT_ID);
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : new View(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraManager.get().openDriver();
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraManager.get().closeDriver();
    }

    /** A preview frame from the camera: decoded and reported like the real capture loop does. */
    public void handleFrame(Bitmap frame) {
        Result result = CodeUtils.decode(frame);
        if (analyzeCallback == null) {
            return;
        }
        if (result != null) {
            analyzeCallback.onAnalyzeSuccess(result);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }
}
