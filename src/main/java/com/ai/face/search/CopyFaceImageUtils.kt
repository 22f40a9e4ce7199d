/*
 * Imports every image in the test assets folder into the face search library, naming each entry by
 * the library folder plus the asset's file name. Images are decoded one at a time and handed to
 * FaceSearchImagesManger. Its callbacks count down a pending total, and the caller's Callback
 * fires once, after the last image. It gets the first failure message if any image failed,
 * otherwise success.
 */
package com.ai.face.search

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import com.ai.face.FaceAIConfig
import com.ai.face.faceSearch.search.FaceSearchImagesManger

/**
 * Fills the face search library with the test face images shipped in the assets folder
 * "testFaces".
 */
class CopyFaceImageUtils {
    companion object {
        private const val TEST_FACE_DIR = "testFaces"

        interface Callback {
            fun onSuccess()
            fun onFailed(msg: String?)
        }

        /**
         * Only shows a short toast saying that test faces are being imported; nothing else happens
         * here.
         */
        fun showAppFloat(context: Context) {
            Toast.makeText(context, "正在导入测试人脸…", Toast.LENGTH_SHORT).show()
        }

        /** Adds each test image under its own file name; reports once every image is done. */
        fun copyTestFaceImage(context: Application, callBack: Callback) {
            // A null listing is treated as an empty folder, so an empty or absent folder reports a
            // failure at once.
            val names = context.assets.list(TEST_FACE_DIR).orEmpty()
            if (names.isEmpty()) {
                callBack.onFailed("no test face images in assets/$TEST_FACE_DIR")
                return
            }
            var pending = names.size
            var failure: String? = null
            val manager = FaceSearchImagesManger.getInstance(context)
            for (name in names) {
                val bitmap = context.assets.open("$TEST_FACE_DIR/$name").use { BitmapFactory.decodeStream(it) }
                // The target path depends on FaceAIConfig.init having set the library folder,
                // which MyApplication.onCreate does.
                manager.insertOrUpdateFaceImage(bitmap, FaceAIConfig.CACHE_SEARCH_FACE_DIR + name,
                    object : FaceSearchImagesManger.Callback {
                        override fun onSuccess() = done(null)
                        override fun onFailed(msg: String) = done(msg)

                        fun done(msg: String?) {
                            // Keeps the first failure message; later failures don't overwrite it.
                            failure = failure ?: msg
                            // With three images and the second one failing, nothing is reported
                            // until the third finishes. Then onFailed gets the second image's
                            // message.
                            if (--pending == 0) {
                                failure?.let { callBack.onFailed(it) } ?: callBack.onSuccess()
                            }
                        }
                    })
            }
        }
    }
}
