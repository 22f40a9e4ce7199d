/*
 * Callback through which a photo-taking step reports whether it succeeded, together with the
 * resulting bitmap.
 */
package com.garnetec.digitalscale.view.fragment;

import android.graphics.Bitmap;

public interface TakePhoteCallBack {
     void result(boolean isSuccess, Bitmap photo);
}
