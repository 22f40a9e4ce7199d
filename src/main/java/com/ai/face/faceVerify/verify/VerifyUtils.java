/*
 * Static helpers: a check of the app's debuggable flag, a similarity score between two face
 * bitmaps via FaceEmbedder, and loading a bitmap from assets.
 */
package com.ai.face.faceVerify.verify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import embedding.FaceEmbedder;

public class VerifyUtils {
    /**
     * True only when the FLAG_DEBUGGABLE bit is set in the application's flags.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    /**
     * The embedder is built from assets before the null check. The method returns 0 if either
     * bitmap is null, otherwise whatever compareFaces yields.
     */
    public static float evaluateFaceSimi(Context context, Bitmap bitmap1, Bitmap bitmap2) {
        //抽取特征
        FaceEmbedder faceEmbedder = new FaceEmbedder(context.getAssets());
        if (bitmap1 == null  || bitmap2 == null) {
            Log.e("evaluateFaceSimi","bitmap1==null||bitmap2==null");
            return 0;
        }
        return faceEmbedder.compareFaces(bitmap1, bitmap2);
    }
    /**
     * Returns null if the asset can't be opened or decoded; an IOException is only printed.
     */
    public static Bitmap getBitmapFromAssert(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
