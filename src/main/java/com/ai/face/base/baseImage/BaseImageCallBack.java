/*
 * Abstract callback with two required hooks: tip codes while the image is being captured, then one
 * final bitmap once it is accepted.
 */
package com.ai.face.base.baseImage;

import android.graphics.Bitmap;

/**
 * Results of BaseImageDispose: tips while a base face image is being taken, then the accepted
 * image.
 */
public abstract class BaseImageCallBack {
    public abstract void onProcessTips(int code);

    public abstract void onCompleted(Bitmap bitmap);
}
