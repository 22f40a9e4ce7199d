/*
 * Keeps the registered-face list and the detection and embedding helpers shared by concrete
 * face-search processes. The list comes from the database's log DAO through an observer bound to
 * the builder's owner, so it is replaced on every emission. Subclasses must call checkFaceLibReady
 * before searching and use running as their busy flag.
 */
package app.license

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.ai.face.core.db.DatabaseManger
import com.ai.face.faceSearch.search.SearchProcessBuilder
import dao.SearchLogDao
import detection.FaceLocator
import embedding.FaceEmbedder
import entity.RegisteredFace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class BaseFaceSearchProcess(private var processBuilder: SearchProcessBuilder) {
    var running = false
    lateinit var faceDbDao: SearchLogDao
    var faceEmbedding = FloatArray(192)

    private var cache = HashMap<Any, Any>()

    open lateinit var faceLibList: List<RegisteredFace>
    /**
     * Returns false with tip 0 until the observer has first assigned faceLibList, and false with
     * tip -1 if the assigned list is empty; tips are posted to the main thread, while the boolean
     * is returned at once.
     */
    open fun checkFaceLibReady(): Boolean {
        if (!this::faceLibList.isInitialized) {
            MainScope().launch { processBuilder.processCallBack.onProcessTips(0) }
            return false
        } else if (faceLibList.isEmpty()) {
            MainScope().launch { processBuilder.processCallBack.onProcessTips(-1) }
            return false
        }
        return true
    }

    val landmarkDetector = FaceLocator(processBuilder.context.assets)
    val faceEmbedder = FaceEmbedder(processBuilder.context.assets)
    val context: Context = processBuilder.context.applicationContext

    abstract fun processImage(imageProxy: ImageProxy, rotationDegrees: Int)
    abstract fun processBitmap(bitmap: Bitmap)

    abstract fun start()

    /**
     * Declared after context because Kotlin runs property initializers and init blocks in source
     * order, so context is set when this block runs; the DAO lookup and observer run in a
     * main-thread coroutine.
     */
    init {
        CoroutineScope(Dispatchers.Main).launch {
            faceDbDao = DatabaseManger.getDatabase(context).getLogDao()
            faceDbDao.allSearchLogs.observe(processBuilder.owner) {
                faceLibList = it.toList()
            }
        }
    }
}
