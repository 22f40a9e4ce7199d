/*
 * Runs live face search on camera frames. Each frame becomes a bitmap, and the face with the
 * highest confidence is checked against size bounds relative to the frame. That face is then
 * detected again on a scaled bitmap, cropped, embedded and compared with every registered face.
 * The inherited running flag lets only one frame be processed at a time, and frames that arrive
 * meanwhile are dropped. Tips and results reach the builder's callback through coroutines on the
 * main thread, while detection, embedding and the 500 ms pauses run on the caller's thread.
 */
package app.license

import android.graphics.Bitmap
import android.util.ArrayMap
import analytics.AnalyticsLogger
import androidx.camera.core.ImageProxy
import collections.BoundedQueue
import com.ai.face.base.utils.DataConvertUtils
import com.ai.face.faceSearch.search.SearchProcessBuilder
import com.ai.face.faceSearch.utils.FaceSearchResult
import detection.DetectedFace
import detection.FaceAlignUtils
import entity.RegisteredFace
import imageprocessing.ImageUtils
import java.util.Vector
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 实时人脸搜索处理类
 */
class LiveFaceSearchProcessor(processBuilder: SearchProcessBuilder) : BaseFaceSearchProcess(processBuilder) {

    /**
     * Set for every frame handed to processBitmap, including frames that are then dropped;
     * matchFaces logs the time elapsed since it.
     */
    private var lastFrameTime: Long = 0
    /**
     * Set on the main thread when a throttled onFaceMatched callback actually runs, so the 200 ms
     * gap is measured between deliveries, not launches.
     */
    private var lastCallbackTime: Long = 0
    private val processBuilder: SearchProcessBuilder = processBuilder
    /**
     * Set on a match and when the no-match tip is sent, which limits that tip to at most one per
     * second.
     */
    private var lastMatchTime: Long = 0
    /**
     * Main-thread callbacks read this field when they run, so they may receive a frame newer than
     * the one that produced the result.
     */
    private lateinit var tempRealTimeBitmap: Bitmap
    /**
     * Holds every registered face scoring above the threshold for the last frame, keyed by name,
     * so a duplicate name keeps the last score seen.
     */
    private val similarityMap = ArrayMap<String, Float>()
    private val boundedQueue = BoundedQueue<Bitmap>(queueSize = 5)
    /**
     * Callbacks receive this same list object, and the next pass clears it.
     */
    private val faceResults: ArrayList<FaceSearchResult> = ArrayList(1)
    private val faceBitmaps: ArrayList<Bitmap> = ArrayList(1)


    /**
     * 启动处理器
     */
    override fun start() {
        // Clearing running lets the next frame through even if an earlier pass left it set.
        running = false
        boundedQueue.clear()
    }


    /**
     * 处理图像
     */
    override fun processImage(imageProxy: ImageProxy, rotationDegrees: Int) {
        // Checking before conversion means the ImageProxy to Bitmap step is skipped while a frame
        // is in progress.
        if (running) {
            return
        }

        if (!checkFaceLibReady()) {
            return
        }

        // Rotation and optional flipping are applied here, so every box found later refers to this
        // converted bitmap.
        val bitmap: Bitmap = DataConvertUtils.imageProxy2Bitmap(imageProxy, rotationDegrees, processBuilder.isImageFlipped)
        processBitmap(bitmap)
    }

    /**
     * 处理图像 bitmap
     */
    override fun processBitmap(bitmap: Bitmap) {
        // These run before the running check, so even a dropped frame refreshes the timestamp and
        // the bitmap that pending callbacks read.
        lastFrameTime = System.currentTimeMillis()
        this.tempRealTimeBitmap = bitmap

        if (running) {
            return
        }

        if (!checkFaceLibReady()) {
            return
        }

        // Every return below this line resets running to false, or later frames would be
        // dropped.
        running = true

        val width = bitmap.width
        val height = bitmap.height

        /*
        实时人脸搜索流程:
        1. 检测人脸
        2. 判断人脸数量
            2-1. 无人脸重置 Result, 执行回调.
            2-2. 多人脸执行多人脸回调
            2-3. 有人脸则进入人脸大小判断
        3. 判断最大人脸的大小
            3-1. 人脸太小提示靠近
            3-2. 人脸太大提示拉远
        4. 高清人脸检测 -> 更新图像, 检测人脸, 裁剪人脸, 执行回调.
        5. 人脸匹配
            5-1. 获取人脸embedding并比较相似度
            5-2. 执行回调
         */

        //1. 检测人脸 (最小人脸尺寸 100)
        val liveBoxes: Vector<DetectedFace> = landmarkDetector.detectFaces(bitmap, 100)

        // 2. 无人脸
        if (liveBoxes.size == 0) {
            boundedQueue.clear()

            MainScope().launch {
                processBuilder.processCallBack.onProcessTips(3)
                // The list is only cleared and re-sent when it held a face, so the callback hears
                // once that the face left rather than on every empty frame.
                if (faceResults.isNotEmpty()) {
                    faceResults.clear()
                    faceBitmaps.clear()
                    processBuilder.processCallBack.onFaceMatched(faceResults, tempRealTimeBitmap)
                }
            }
            // running is still true while this thread sleeps, so frames that arrive in these 500
            // ms are dropped by processBitmap after only updating lastFrameTime and
            // tempRealTimeBitmap.
            Thread.sleep(500)
            running = false
            return
        }

        //多人脸
        if (liveBoxes.size > 1) {
            // Several faces only add tip 7; processing still continues with a single face.
            MainScope().launch {
                processBuilder.processCallBack.onProcessTips(7)
            }
        }

        faceResults.clear()
        faceBitmaps.clear()

        //3. 先筛选最大的人脸, 然后检测最大人脸
        var bestFaceBox: DetectedFace = liveBoxes[0]
        // Picks the highest confidence, not the widest box; on a tie the earlier face is kept.
        for (box: DetectedFace in liveBoxes) {
            if (box.confidence > bestFaceBox.confidence) {
                bestFaceBox = box
            }
        }
        val faceRect = bestFaceBox.boundingBox
        val faceWidth = faceRect.right - faceRect.left

        //判断人脸大小
        val faceLen = min(width, height)
        // Width must be at least 144 px and at least 3/10 of the shorter side, and at most 13/20
        // of it. For a 640x480 frame, faceLen is 480, giving bounds of 144 and 312, so a 100 px
        // face gives tip 6 and a 320 px face gives tip 9.
        if (faceWidth < faceLen * 3 / 10 || faceWidth < 144) {
            CoroutineScope(Dispatchers.Main).launch {
                processBuilder.processCallBack.onProcessTips(6)
                // faceResults was just cleared, so this sends an empty list.
                processBuilder.processCallBack.onFaceMatched(faceResults, tempRealTimeBitmap)
            }
            Thread.sleep(500)
            running = false
            return
        } else if (faceWidth > faceLen * 13 / 20) {
            MainScope().launch {
                processBuilder.processCallBack.onProcessTips(9)
                processBuilder.processCallBack.onFaceMatched(faceResults, tempRealTimeBitmap)
            }
            Thread.sleep(500)
            running = false
            return
        } else {
            MainScope().launch {
                processBuilder.processCallBack.onProcessTips(10)
            }

            // 4. 高清人脸检测 -> 更新图像, 检测人脸, 裁剪人脸, 执行回调.
            // 4.1 更新图像. 拿到输入图片
            val newBitmap: Bitmap = FaceAlignUtils.scaleBitmap(bitmap, bestFaceBox.scale)

            // 4.2 检测人脸
            val detailFaces: Vector<DetectedFace> = landmarkDetector.detectFaces(newBitmap, 144)

            // If the second detection, with minimum size 144, finds nothing, the frame ends here
            // and no further callback is made.
            if (detailFaces.size == 0) {
                AnalyticsLogger.logMetric("FaceSearch1", "face align then detectFaces failed!")
                running = false
                return
            }

            // 4.3 这里直接选是【第一个】脸作为结果 (归一化数据）
            val detectFace: DetectedFace = detailFaces[0]
            // Only the first face is used, whatever its score; the crop below comes from
            // newBitmap, so the box is scaled to newBitmap's size, not the frame's.
            detectFace.normalize()

            detectFace.scaleTo(newBitmap.width, newBitmap.height)
            val detailFaceRect = detectFace.boundingBox

            AnalyticsLogger.logEvent("FaceSearch1", detailFaceRect.toString())

            val faceBitmap: Bitmap = ImageUtils.cropBitmap(newBitmap, detailFaceRect)

            // Name and score stay empty and zero until matchFaces writes them into this same
            // object.
            faceResults.add(FaceSearchResult(detailFaceRect, "", 0.0f, faceBitmap))

            // Limits delivery of the unmatched box to about one every 200 ms; a match still calls
            // onFaceMatched from matchFaces.
            if (System.currentTimeMillis() - lastCallbackTime > 200) {
                MainScope().launch {
                    processBuilder.processCallBack.onFaceMatched(faceResults, tempRealTimeBitmap)
                    lastCallbackTime = System.currentTimeMillis()
                }
            }

            AnalyticsLogger.logEvent("RECT", detailFaceRect.toString() + "  " + detectFace.score)

            // 可以拿到结果啦 (人脸在图片中的位置)

            faceBitmaps.add(faceBitmap)

            // 5. 人脸比对
            matchFaces(bitmapList = faceBitmaps, faceResults)
            // Reset after matching, including when matchFaces returns early.
            running = false
        }
    }

    /**
     * 人脸比对
     * 1. 获取人脸embedding并比较相似度
     * 2. 执行回调
     * @param bitmapList 必须是单人脸, 如果是多人脸需要外部处理
     */
    fun matchFaces(bitmapList: List<Bitmap>, faceSearchResults: List<FaceSearchResult>) {
        val similarity = processBuilder.threshold

        // The threshold must lie within [0.85, 0.95]; otherwise only tip 5 is sent and no
        // comparison is made.
        if (similarity < 0.85 || similarity > 0.95) {
            CoroutineScope(Dispatchers.Main).launch {
                processBuilder.processCallBack.onProcessTips(5)
            }
            return
        }

        // 5.1 获取人脸embedding并比较相似度
        faceEmbedding = faceEmbedder.extractFeature(bitmapList[0])
        similarityMap.clear()

        var name = ""
        var maxSimilarity = 0f
        // Checks every registered face. With threshold 0.9 and scores 0.93, 0.91 and 0.8, the map
        // holds the first two, and name and maxSimilarity come from the 0.93 face.
        for (i in faceLibList.indices) {
            val face: RegisteredFace = faceLibList[i]

            val score: Float = faceEmbedder.computeSimilarity(faceEmbedding, face.embedding)
            if (score > similarity) {
                // 高于阈值的都加入进来
                similarityMap[face.name] = score
                if (score > maxSimilarity) {
                    maxSimilarity = score
                    name = face.name
                }
            }
        }

        // Writes into an object that may already have been handed to onFaceMatched by reference.
        faceSearchResults[0].faceName = name
        faceSearchResults[0].faceScore = maxSimilarity


        // With an empty library or no score above the threshold, maxSimilarity stays 0 and name
        // stays empty, so this branch is skipped.
        if (maxSimilarity > similarity) {
            //匹配到
            lastMatchTime = System.currentTimeMillis()
            //同步 主线程
            CoroutineScope(Dispatchers.Main).launch {
                processBuilder.processCallBack.onLog(
                    "Face img num=" + faceLibList.size +
                            "  take(ms)=" +
                            (System.currentTimeMillis() - lastFrameTime)
                )
                processBuilder.processCallBack.onMostSimilar(
                    name, maxSimilarity, tempRealTimeBitmap
                )
                processBuilder.processCallBack.onSimilarMap(
                    similarityMap, tempRealTimeBitmap
                )

                // Runs on the main thread after each match, before onFaceMatched.
                ModelLicenseChecker.getInstance(processBuilder.context)
                    .checkModel(processBuilder.context, true)

                processBuilder.processCallBack.onFaceMatched(faceSearchResults, tempRealTimeBitmap)
            }
        } else {
            if (System.currentTimeMillis() - lastMatchTime > 1000) {
                MainScope().launch {
                    processBuilder.processCallBack.onProcessTips(-2)
                    lastMatchTime = System.currentTimeMillis()
                }
            }
        }
    }
}
