package com.ai.face.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.ImageProxy;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the face SDK's CameraX preview fragment. CameraX is not available here, so it
 * shows an empty preview area and delivers no frames to its analyzer.
 */
public class CameraXFragment extends Fragment {

    public interface OnAnalyzerListener {
        void analyze(ImageProxy imageProxy);
    }

    private OnAnalyzerListener analyzerListener;

    public static CameraXFragment newInstance(int lensFacing, float linearZoom, int rotation) {
        CameraXFragment fragment = new CameraXFragment();
        Bundle args = new Bundle();
        args.putInt("lensFacing", lensFacing);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCameraLensFacing() {
        return getArguments() != null ? getArguments().getInt("lensFacing") : 0;
    }

    public void setOnAnalyzerListener(OnAnalyzerListener listener) {
        analyzerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
