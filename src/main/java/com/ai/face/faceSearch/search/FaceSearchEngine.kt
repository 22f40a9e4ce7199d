/*
 * Routes camera frames or bitmaps to one face search process built from a SearchProcessBuilder.
 * initSearchParams must come first: it stores the builder, checks the licence key, makes the face
 * library folder and then creates the process on a background coroutine, so the process appears
 * some time after the call returns. Until then, and after stopSearchProcess, the run methods hand
 * nothing to a process and instead may report tips code 0 on the main thread.
 */
package com.ai.face.faceSearch.search

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageProxy
import app.license.BaseFaceSearchProcess
import app.license.LiveFaceSearchProcessor
import app.license.RealTimeFaceSearchProcess
import com.ndk.face.FaceAIModelInterface
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FaceSearchEngine private constructor() {

    /**
     * Null until the coroutine in initSearchParams finishes, and null again after
     * stopSearchProcess.
     */
    private var faceSearchProcess: BaseFaceSearchProcess? = null
    private var searchProcessBuilder: SearchProcessBuilder? = null

    companion object {
        @Volatile
        private var instance: FaceSearchEngine? = null

        fun getInstance(): FaceSearchEngine {
            return instance ?: synchronized(FaceSearchEngine::class.java) {
                instance ?: FaceSearchEngine().also { instance = it }
            }
        }
    }

    /**
     * search param
     * @param searchProcessBuilder search config
     * */
    fun initSearchParams(searchProcessBuilder: SearchProcessBuilder) {
        this.searchProcessBuilder = searchProcessBuilder
        //Check license
        FaceAIModelInterface.checkLicense(searchProcessBuilder.getLicenceKey())


        //create folder
        val folder = File(searchProcessBuilder.getFaceLibFolder())
        // mkdirs creates every missing directory in the path.
        if (!folder.exists()) {
            folder.mkdirs()
        }

        //create process
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {

            // N_SEARCH_1 selects LiveFaceSearchProcessor, and any other search type selects
            // RealTimeFaceSearchProcess.
            faceSearchProcess = if (searchProcessBuilder.getSearchType() == SearchProcessBuilder.SearchType.N_SEARCH_1) {
                LiveFaceSearchProcessor(searchProcessBuilder)
            } else {
                RealTimeFaceSearchProcess(searchProcessBuilder)
            }
        }

        val spliter = "\n\n"
        Log.e("FaceAISDK", spliter)
        Log.e("FaceAISDK", "关于 About FaceAISDK：https://code.example/faceaisdk/FaceVerificationSDK")
        Log.e("FaceAISDK", spliter)
    }


    /**
     * 人脸搜索
     * @param imageProxy 安卓原生imageProxy格式数据
     * @param rotationDegrees 图像旋转角度
     */
    fun runSearch(imageProxy: ImageProxy, rotationDegrees: Int) {
        // Read once into a local, so the null check and the call see the same process even if
        // stopSearchProcess clears the field in between.
        val currentProcess = faceSearchProcess
        if (currentProcess == null) {
            // MainScope runs the tips callback on the main thread, and if the builder is also
            // null, nothing is reported.
            MainScope().launch {
                // warning tips
                searchProcessBuilder?.getProcessCallBack()?.onProcessTips(0)
            }
        } else {
            currentProcess.processImage(imageProxy, rotationDegrees)
        }
    }

    /**
     * 带红外照片的人脸搜索，搜索使用可见光照片
     * @param irBitmap  红外照片格式：Bitmap
     * @param rgbBitmap 可见光照片格式：Bitmap
     */
    fun runSearchWithIR(irBitmap: Bitmap, rgbBitmap: Bitmap) {
        val currentProcess = faceSearchProcess
        if (currentProcess == null) {
            MainScope().launch {
                // warning tips
                searchProcessBuilder?.getProcessCallBack()?.onProcessTips(0)
            }
        } else {
            currentProcess.processBitmap(rgbBitmap)
        }
    }

    /**
     * Destroy face search process
     */
    fun stopSearchProcess() {
        // Marked busy, so a frame already on its way to the process is dropped.
        faceSearchProcess?.running = true
        faceSearchProcess = null
        // With the builder cleared too, later run calls find no callback and report nothing.
        searchProcessBuilder = null
    }

    /**
     * run search process
     * @param rgbBitmap 人脸识别照片
     */
    fun runSearch(rgbBitmap: Bitmap) {
        val currentProcess = faceSearchProcess
        if (currentProcess == null) {
            MainScope().launch {
                // warning tips
                searchProcessBuilder?.getProcessCallBack()?.onProcessTips(0)
            }
        } else {
            currentProcess.processBitmap(rgbBitmap)
        }
    }
}
