/*
 * Registers face images for search: a bitmap must show exactly one face, which is aligned,
 * detected again, cropped, saved to the given path and turned into an embedding. The embedding is
 * stored through a log DAO under the image's file name. Deleting removes both the file and the row
 * with that name. A single shared instance is built through getInstance, which also fetches the
 * DAO. Results come back through a Callback, or through a suspend wrapper that turns them into a
 * Boolean.
 */
package com.ai.face.faceSearch.search

import android.app.Application
import android.graphics.Bitmap
import com.ai.face.core.db.DatabaseManger
import com.ai.face.faceSearch.utils.BitmapUtils
import dao.SearchLogDao
import imageprocessing.ImageUtils
import analytics.AnalyticsLogger
import detection.FaceAligner
import detection.FaceLocator
import embedding.FaceEmbedder
import entity.RegisteredFace
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FaceSearchImagesManger private constructor(mContext: Application) {
    private var embeddingExtractor: FaceEmbedder
    private val faceDetector: FaceLocator

    companion object {
        @Volatile
        private lateinit var instance: FaceSearchImagesManger
        private var faceDatabase: SearchLogDao? = null

        /**
         * Double-checked locking means the Application from the first call builds the models and
         * the DAO, and later arguments are ignored.
         */
        fun getInstance(application: Application): FaceSearchImagesManger {
            if (!this::instance.isInitialized) {
                synchronized(FaceSearchImagesManger::class.java) {
                    if (!this::instance.isInitialized) {
                        instance = FaceSearchImagesManger(application)
                        faceDatabase = DatabaseManger.getDatabase(application).getLogDao()
                    }
                }
            }
            return instance
        }

    }

    init {
        embeddingExtractor = FaceEmbedder(mContext.getAssets())
        faceDetector = FaceLocator(mContext.getAssets())
    }


    fun deleteFaceImage(fileName: String): Boolean {
        return deleteFile(fileName)
    }


    /**
     * Returns true only if the file existed and was deleted. The row delete, keyed by the bare
     * file name, runs later on the IO dispatcher and is not awaited.
     */
    fun deleteFile(filePath: String?): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            val delete = file.delete()
            if (delete) {
                val fileName = file.name
                CoroutineScope(Dispatchers.IO).launch {
                    faceDatabase?.deleteByName(fileName)
                }
                return true
            }
        }
        return false
    }



    /**
     * Each insert call reports through one of these methods. onFailed runs on the caller's thread
     * before insert returns, while onSuccess is posted to the main thread.
     */
    interface Callback {
        fun onSuccess()
        fun onFailed(msg: String)
    }

    @Deprecated(
        message = "please check callback msg why insert failed!)",
        replaceWith = ReplaceWith("insertOrUpdateFaceImage(bitmap, filePathName, callback)")
    )
    fun insertOrUpdateFaceImage(bitmap: Bitmap?, filePathName: String) {
        this.insertOrUpdateFaceImage(bitmap, filePathName, null)
    }


    /**
     * The coroutine resumes once per call, with true on success or false on any failure, and the
     * failure message is dropped.
     */
    suspend fun insertOrUpdateFaceImageSuspend(bitmap: Bitmap?, name: String): Boolean =
        suspendCoroutine { continuation ->
            insertOrUpdateFaceImage(bitmap, name, object : Callback {
                override fun onSuccess() {
                    continuation.resume(true)
                }

                override fun onFailed(msg: String) {
                    continuation.resume(false)
                }
            })
        }


    /**
     * 插入或更新人脸图片
     */
    fun insertOrUpdateFaceImage(bitmap: Bitmap?, filePathName: String, callBack: Callback?) {

        if (bitmap == null) {
            callBack?.onFailed("Bitmap is null - $filePathName")
            return
        }
        var bitmapNew = bitmap

        // Only non-square images narrower than 432 pixels (240 × 1.8) are padded. For example,
        // 400x300 is padded, while 500x300 and 300x300 go to detection unchanged.
        if (bitmapNew.getWidth() != bitmapNew.getHeight()) {
            if (bitmapNew.getWidth() < 240 * 1.8) {
                // small non-square images are made square before detection
                bitmapNew = BitmapUtils.padToSquare(bitmapNew)
            }
        }

        val detectedFaces = faceDetector.detectFaces(bitmapNew, 113)
        if (detectedFaces.size == 0) {
            callBack?.onFailed("No face Detected or face area too small - $filePathName")
            return
        } else if (detectedFaces.size > 1) {
            AnalyticsLogger.logEvent("Add Face", "Detected too much faces $filePathName")
            callBack?.onFailed("Detected too much faces - $filePathName")
            return
        }

        val faceImageFile = File(filePathName)
        val parentFile = File(faceImageFile.path)
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }

        // An existing image at this path is removed before alignment, so if a later step fails,
        // that path holds no image.
        if (faceImageFile.exists()) {
            faceImageFile.delete()
        }

        // The first detection only supplies the box for alignment. The crop box comes from
        // detecting again on the aligned bitmap.
        val face = detectedFaces[0]
        val alignedBitmap = FaceAligner.alignFace(bitmapNew, face.boundingBox)
        val alignedFaces = faceDetector.detectFaces(alignedBitmap, 113)


        if (alignedFaces.size == 0) {
            AnalyticsLogger.logEvent("Add Face", "矫正人脸失败 $filePathName")
            callBack?.onFailed("face align error - $filePathName")
            return
        }
        // Only the first face found on the aligned bitmap is used.
        val detectedFace = alignedFaces[0]
        detectedFace.normalize()

        // The box is normalized, then scaled to the aligned bitmap's size before cropping, so it
        // matches that bitmap.
        detectedFace.scaleTo(alignedBitmap.getWidth(), alignedBitmap.getHeight())
        val boundingBoxValue = detectedFace.boundingBox

        val faceBitmap = ImageUtils.cropBitmap(alignedBitmap, boundingBoxValue)

        BitmapUtils.saveBitmap(faceBitmap, filePathName)
        // The embedding is taken from the same crop that was saved to disk.
        val feature = embeddingExtractor.extractFeature(faceBitmap)
        // The row key is the file name only, matching deleteFile's key. onSuccess is posted to the
        // main thread 100 ms after the insert, so the synchronous overload returns before the row
        // exists.
        CoroutineScope(Dispatchers.IO).launch {
            faceDatabase?.insertSearchLog(RegisteredFace(faceImageFile.name, feature))
            delay(100)
            launch(Dispatchers.Main) { callBack?.onSuccess() }
        }
    }

    fun isFaceImageExist(bitmap: Bitmap?, filePathName: String) {


    }

}
