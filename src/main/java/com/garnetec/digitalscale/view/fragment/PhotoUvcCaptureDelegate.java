/*
 * Headless fragment over Camera2NoPreviewFragment for taking material photos without a preview: it
 * returns an empty view and turns the view, data, event, refresh and timeout hooks into no-ops.
 * captureMaterial hands off to takePhoto only while attached, and session close and camera release
 * are forwarded to the base class only while attached.
 */
package com.garnetec.digitalscale.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PhotoUvcCaptureDelegate extends Camera2NoPreviewFragment {
    private static final String TAG = "PhotoUvcDelegate";

    public static PhotoUvcCaptureDelegate newInstance() {
        return new PhotoUvcCaptureDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 不显示预览，只返回一个空 View
        View dummyView = new View(requireContext());
        return dummyView;
    }

    @Override
    public void initView() {
        // 后台模式：不需要 UI
    }

    @Override
    public void initData() {
        // 后台模式：不需要加载数据
    }

    @Override
    public void initEvent() {
        // 后台模式：没有按钮事件监听
    }

    @Override
    public void refreshListData() {}

    @Override
    protected void onTimeout() {}

    public void captureMaterial(TakePhoteCallBack callback) {
        if (!isAdded()) {
            // When detached, the callback gets false and null at once without touching the camera.
            if (callback != null) callback.result(false, null);
            return;
        }
        takePhoto(callback, false);
    }

    @Override
    public void closeMaterialUvcSession() {
        // Calls made while detached are ignored.
        if (isAdded()) {
            super.closeMaterialUvcSession();
        }
    }

    @Override
    public void forceReleaseAllCameras() {
        if (isAdded()) {
            super.forceReleaseAllCameras();
        }
    }
}
