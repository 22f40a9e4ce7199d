/*
 * Checks that a bitmap holds exactly one face, then crops that face in two detection passes: first
 * by the box found in the whole image, then by a second box found inside that crop. A single
 * FaceLocator, built with the singleton, serves both passes. checkFaceQuality runs the same path
 * without touching any file, while disposeBaseFaceImage can also replace a file with the final
 * crop. Failures call onFailed at once on the caller's thread with a negative code, and success
 * reaches onSuccess later on the main dispatcher.
 */
package com.ai.face.base.baseImage

import detection.DetectedFace
import detection.FaceLocator
import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import com.ai.face.faceSearch.utils.BitmapUtils
import imageprocessing.ImageUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton: only the first Application passed in builds the FaceLocator, and later arguments are
 * ignored.
 */
class FaceAIUtils private constructor(mContext: Application) {

    private val faceDetector: FaceLocator = FaceLocator(mContext.assets)

    companion object {
        @Volatile
        private var instance: FaceAIUtils? = null
        fun getInstance(application: Application): FaceAIUtils {
            return instance ?: synchronized(FaceAIUtils::class.java) {
                instance ?: FaceAIUtils(application).also { instance = it }
            }
        }
    }

    /**
     * onFailed receives a message and one of the codes -6, -9, -11 or -1 used below.
     */
    interface Callback {
        fun onSuccess(bitmap: Bitmap)
        fun onFailed(msg: String, errorCode: Int)
    }


    /**
     * 检查图片中的人脸质量，不保存裁剪结果
     *
     * @param bitmap               人像图片原始位图
     * @param callBack             返回裁剪后的人脸位图或错误信息
     */
    fun checkFaceQuality(
        bitmap: Bitmap?,
        callBack: Callback?,
    ) {
        // The empty path fails both length checks, so no file is deleted or written.
        disposeBaseFaceImage(bitmap, "", callBack)
    }

    /**
     * 人脸检测、校准并裁剪，可选保存到文件
     *
     * @param bitmap               人像图片原始位图
     * @param filePathName         保存的文件路径名，为空时不保存
     * @param callBack             返回裁剪后的人脸位图或错误信息
     */
    fun disposeBaseFaceImage(
        bitmap: Bitmap?,
        filePathName: String,
        callBack: Callback?
    ) {


        if (bitmap == null) {
            callBack?.onFailed("bitmap == null", -6)
            return
        }

        // 非正方形且宽度小于432的图片先缩放
        var bitmapNew: Bitmap = bitmap

        // Only non-square images narrower than 432 are padded: 300x400 goes through padToSquare,
        // while 800x600 or 500x900 are detected as given.
        if (bitmapNew.width != bitmapNew.height) {  //非等高等宽的图片
            if (bitmap.width < 432) {
                bitmapNew = BitmapUtils.padToSquare(bitmap)
            }
        }



        val facesList: List<DetectedFace> = faceDetector.detectFaces(
            bitmapNew, 112
        )

        // Exactly one face must be found: zero gives code -9, and two or more give -11.
        if (facesList.isEmpty()) {
            // No face or face area too small
            Log.e("Add Face", "No face or face area too small")
            callBack?.onFailed("No face or face area too small!", -9)

            return
        } else if (facesList.size > 1) {
            // Detected too much faces
            Log.e("Add Face", "Detected too much faces  ")
            callBack?.onFailed("Detected too much faces ", -11)
            return
        }

        //删除已存在的同名文件
        if (filePathName.length > 0) {
            // This runs before cropping, so if the align step fails, the old file is already gone
            // and nothing replaces it; mkdir creates only the immediate parent directory.
            val file = File(filePathName)
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdir()
            }

            if (file.exists()) {
                file.delete()
            }
        }

        // 第1步，按检测到的人脸框裁剪
        val detectedFace = facesList[0]
        val rectFace = detectedFace.boundingBox
        var croppedImage = ImageUtils.cropBitmap(bitmapNew, rectFace)


        // 第2步，人脸校准处理,获取精确的人脸框
        val alignedFaces = faceDetector.detectFaces(croppedImage, 112)

        if (alignedFaces.isEmpty()) {
            Log.e("Add Face", "face align error ")
            callBack?.onFailed("face align error ", -1)

            return
        }

        // Only the first face from the second pass is used, and extra faces here are not rejected
        // as they are in the first pass.
        val alignedFace = alignedFaces[0]

        // 人脸框换算到裁剪后图片的尺寸
        alignedFace.normalize()
        alignedFace.scaleTo(croppedImage.width, croppedImage.height)

        //裁剪人脸图片
        val faceRect = alignedFace.boundingBox
        croppedImage =
            ImageUtils.cropBitmap(croppedImage, faceRect)


        //保存成新文件名
        if (filePathName.length > 0) {
            BitmapUtils.saveBitmap(croppedImage, filePathName)
        }

        // onSuccess is posted to the main dispatcher, so this method returns before the callback
        // runs.
        CoroutineScope(Dispatchers.IO).launch {
            launch(Dispatchers.Main) {
                callBack?.onSuccess(croppedImage)
            }
        }

    }

}
