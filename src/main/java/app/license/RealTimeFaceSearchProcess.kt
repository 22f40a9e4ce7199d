/*
 * Runs live face search on camera frames or bitmaps: a frame becomes a bitmap, faces are detected,
 * cropped and scaled to the bitmap, and each crop is matched by embedding against the registered
 * list. Results go to the builder's callback on the main thread, first as unnamed boxes at most
 * every 200 ms, then with names and scores. The running flag makes frames that arrive during a
 * search be skipped.
 */
package app.license

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.ai.face.base.utils.DataConvertUtils
import com.ai.face.faceSearch.search.SearchProcessBuilder
import com.ai.face.faceSearch.utils.FaceSearchResult
import imageprocessing.ImageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 实时人脸识别处理类
 */
class RealTimeFaceSearchProcess(processBuilder: SearchProcessBuilder) :
    BaseFaceSearchProcess(processBuilder) {
    //临时的bitmap
    private lateinit var tempRealTimeBitmap: Bitmap
    private var searchBuilder: SearchProcessBuilder = processBuilder

    private var startTimeMillis = 0L
    private var lastReportTime = 0L

    /**
     * Only clears the busy flag, so a stuck or interrupted search lets frames through again.
     */
    override fun start() {
        this.running = false
    }

    override fun processImage(imageProxy: ImageProxy, rotationDegrees: Int) {
        if (!running && checkFaceLibReady()) {
            val bitmap = DataConvertUtils.imageProxy2Bitmap(
                imageProxy,
                rotationDegrees,
                searchBuilder.isImageFlipped
            )
            processBitmap(bitmap)
        }
    }

    override fun processBitmap(bitmap: Bitmap) {
        // Stored before the guard, so callbacks posted later to the main thread read whichever
        // bitmap was assigned most recently.
        this.tempRealTimeBitmap = bitmap
        if (running || !checkFaceLibReady()) {
            return
        }
        startTimeMillis = System.currentTimeMillis()
        running = true
        //人脸识别
        val faces = landmarkDetector.detectFaces(bitmap, 122)
        // With no faces, tip 3 and an empty result list are posted so the caller can clear earlier
        // boxes.
        if (faces.size == 0) {
            MainScope().launch {
                searchBuilder.processCallBack.onProcessTips(3)
                searchBuilder.processCallBack.onFaceMatched(arrayListOf(), tempRealTimeBitmap)
            }
            running = false
            return
        }
        val faceInfoList: ArrayList<FaceSearchResult> = ArrayList()
        val cropFaceList = ArrayList<Bitmap>()
        // Each face adds one entry to both lists in the same order, so matchFaces can pair crop i
        // with result i.
        for (face in faces) {
            face.normalize()
            face.scaleTo(bitmap.width, bitmap.height)
            val detectInfo = face.boundingBox

            val faceBitmap = ImageUtils.cropBitmap(bitmap, detectInfo)

            faceInfoList.add(FaceSearchResult(detectInfo, "", 0f, faceBitmap))
            cropFaceList.add(faceBitmap)
        }
        //匹配人脸数据库
        if (System.currentTimeMillis() - lastReportTime > 200) {
            MainScope().launch {
                searchBuilder.processCallBack.onFaceMatched(
                    faceInfoList, this@RealTimeFaceSearchProcess.tempRealTimeBitmap
                )
            }
            lastReportTime = System.currentTimeMillis()
        }
        matchFaces(cropFaceList, faceInfoList)
        running = false
    }

    fun matchFaces(bitmapList: List<Bitmap>, faceSearchResults: List<FaceSearchResult>) {
        // Outside the 0.85 to 0.95 range, tip 5 is posted and no crop is matched, so only the
        // unnamed boxes sent earlier reach the caller.
        if (searchBuilder.threshold < 0.85 || searchBuilder.threshold > 0.95) {
            CoroutineScope(Dispatchers.Main).launch {
                searchBuilder.processCallBack.onProcessTips(5)
            }
            return
        }
        for (i in 0 until bitmapList.size) {
            //计算bitmap的特征向量
            faceEmbedding = faceEmbedder.extractFeature(bitmapList[i])
            // Starting at the threshold means only a strictly higher score names a face: with
            // threshold 0.9 and scores 0.88 and 0.93, the 0.93 entry wins, while scores all at or
            // below 0.9 leave the name empty and the score 0.
            var maxScore = searchBuilder.threshold
            var maxName = ""
            for (j in faceLibList.indices) {
                //计算人脸特征向量与人脸库中的特征向量的相似性
                val simScore = faceEmbedder.computeSimilarity(
                    faceEmbedding,
                    faceLibList[j].embedding
                )
                if (simScore > maxScore) {
                    maxScore = simScore
                    maxName = faceLibList[j].name
                }
            }
            if (maxScore > searchBuilder.threshold) {
                faceSearchResults[i].faceName = maxName
                faceSearchResults[i].faceScore = maxScore
            }
        }
        // The elapsed time is measured when this block runs on the main thread, so it includes the
        // wait for dispatch; after reporting, checkModel is called with the builder's context.
        CoroutineScope(Dispatchers.Main).launch {
            val endT = System.currentTimeMillis() - startTimeMillis
            searchBuilder.processCallBack.onLog("Face Image Num:${faceLibList.size}  takes(ms)=$endT")
            searchBuilder.processCallBack.onFaceMatched(faceSearchResults, tempRealTimeBitmap)

            var client = ModelLicenseChecker.getInstance(searchBuilder.context)
            client.checkModel(searchBuilder.context, true)
        }
    }
}
