package com.ai.face.base.baseImage

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import com.ai.face.faceSearch.utils.BitmapUtils
import detection.FaceLocator
import imageprocessing.ImageUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Process-wide singleton around one FaceLocator; extractFace detects a single face, crops it,
 * detects again inside that crop and crops a second time.
 */
@Deprecated("new class: FaceAIUtils")
class AddFaceUtils private constructor(mContext: Application) {
    private val faceDetector: FaceLocator = FaceLocator(mContext.assets)

    companion object {
        @Volatile
        private lateinit var instance: AddFaceUtils
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two racing threads from each building one; later calls ignore the
        // application passed in.
        fun getInstance(application: Application): AddFaceUtils {
            if (!::instance.isInitialized) {
                synchronized(AddFaceUtils::class.java) {
                    if (!::instance.isInitialized) {
                        instance = AddFaceUtils(application)
                    }
                }
            }
            return instance
        }
    }

    interface Callback {
        fun onSuccess(bitmap: Bitmap)
        /**
         * The codes used are -6 for a null bitmap, -9 for no face, -11 for more than one face and
         * -1 when the second detection finds nothing.
         */
        fun onFailed(msg: String, errorCode: Int)
    }

    /**
     * An empty path means no file is deleted or written, so this only runs the checks and reports.
     */
    fun checkFaceQuality(bitmap: Bitmap?, callBack: Callback?) {
        extractFace(bitmap, "", callBack)
    }

    /**
     * Failures are reported at once on the caller's thread, while success is posted to the main
     * thread.
     */
    fun extractFace(bitmap: Bitmap?, filePathName: String, callBack: Callback?) {
        if (null == bitmap) {
            callBack?.onFailed("bitmap == null", -6)
            return
        }
        val detectedFaces = faceDetector.detectFaces(bitmap, 180)
        if (detectedFaces.size == 0) {
            Log.e("Add Face", "人脸区域像素过小或者没有检测到人脸 ")
            callBack?.onFailed("No face Detected or face area too small ", -9)
            return
        }
        if (detectedFaces.size > 1) {
            Log.e("Add Face", "检测到多个人脸 ")
            callBack?.onFailed("Detected too much faces ", -11)
            return
        }
        // The old file is deleted before the second detection, so a -1 failure leaves no file at
        // that path.
        if (filePathName.isNotEmpty()) {
            val faceFile = File(filePathName)
            if (faceFile.exists()) {
                faceFile.delete()
            }
        }
        val detectedFace = detectedFaces[0]
        val detectedBitmap = ImageUtils.cropBitmap(bitmap, detectedFace.boundingBox)

        //align the detectedFace
        val alignedFaces = faceDetector.detectFaces(detectedBitmap, 180)
        if (alignedFaces.size == 0) {
            Log.e("Add Face", "矫正人脸失败 ")
            callBack?.onFailed("face align error ", -1)
            return
        }
        val alignedFace = alignedFaces[0]
        // Scaling to the crop's width and height puts the box in the crop's pixels for the second
        // crop.
        alignedFace.normalize()
        alignedFace.scaleTo(detectedBitmap.width, detectedBitmap.height)
        val box = alignedFace.boundingBox

        val finalBitmap = ImageUtils.cropBitmap(detectedBitmap, box)
        if (filePathName.isNotEmpty()) {
            BitmapUtils.saveBitmap(finalBitmap, filePathName)
        }
        // extractFace returns before onSuccess runs.
        CoroutineScope(Dispatchers.IO).launch {
            launch(Dispatchers.Main) {
                callBack?.onSuccess(finalBitmap)
            }
        }
    }
}
