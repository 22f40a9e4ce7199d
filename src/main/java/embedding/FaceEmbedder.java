/*
 * Turns face bitmaps into 192-value feature vectors with a TensorFlow Lite model and scores how
 * alike two faces are. compareFaces scales both bitmaps to 112x112 and passes each one to
 * extractFeature, which builds a 1x112x112x3 float tensor through toInputTensor and runs the
 * shared interpreter. It then hands the two vectors to computeSimilarity. The interpreter is
 * created once in the constructor and reused by every extraction.
 */
package embedding;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import imageprocessing.ImageUtils;
import org.tensorflow.lite.Interpreter;

/**
 * 使用 TFLite 模型提取人脸特征并比较两张人脸
 */
public class FaceEmbedder {
    public Interpreter interpreter;
    public Interpreter.Options options;

    public FaceEmbedder(AssetManager assetManager) {
        options = (new Interpreter.Options());
        options.setNumThreads(4);

        try {
            // A load failure is logged and not rethrown, so the constructor still returns an
            // object.
            interpreter = new Interpreter(ImageUtils.loadModelFile(assetManager, "v3.tflite"), options);
        } catch (IOException e) {
            Log.e("open", "loadModelFile Failed:" + e.toString());
            e.printStackTrace();
        }
    }

    public final float[][][][] toInputTensor(Bitmap bitmap) {
        // The shape is one batch of 112x112 pixels with 3 channels; row 0 is then replaced by the
        // array from toNormalizedArray.
        float ret[][][][] = new float[1][112][112][3];
        ret[0] = ImageUtils.toNormalizedArray(bitmap);
        return ret;
    }

    public float compareFaces(Bitmap faceBmp1, Bitmap faceBmp2) {
        Bitmap scaledFaceBmp1 = Bitmap.createScaledBitmap(faceBmp1, 112, 112, true);
        Bitmap scaledFaceBmp2 = Bitmap.createScaledBitmap(faceBmp2, 112, 112, true);

        float[][] faceFeatures = new float[2][192];
        faceFeatures[0] = extractFeature(scaledFaceBmp1); //第一个人脸特征
        faceFeatures[1] = extractFeature(scaledFaceBmp2); //第二个人脸特征
        return computeSimilarity(faceFeatures[0], faceFeatures[1]);
    }

    /**
     * 比较两个人脸属于同一个人的概率
     *
     * @param feature1 特征值1
     * @param feature2 特征值2
     * @return float 返回 两个人脸匹配的可能性
     */
    public float computeSimilarity(float[] feature1, float[] feature2) {
        float dist = 0.0f;
        // This is the squared Euclidean distance over 192 components, so both arrays must hold at
        // least 192 values.
        for (int i = 0; i < 192; i++) {
            dist += (float) Math.pow(feature1[i] - feature2[i], 2);
        }

        float similarity = 0;
        // Each of the 400 thresholds from 0.01 to 4.00 that dist falls below adds 0.0025. For
        // example, dist 1.005 passes i=101..400, which gives 300 x 0.0025 = 0.75. Dist 0 gives
        // 1.0, and any dist of 4 or more gives 0.
        for (int i = 1; i <= 400; i++) {
            if (dist < 0.01f * i) {
                similarity += 0.0025f;
            }
        }
        BigDecimal similarityDecimal = new BigDecimal(similarity);
        // Rounding half up to three decimals removes the float drift from adding 0.0025 up to 400
        // times.
        return similarityDecimal.setScale(3, RoundingMode.HALF_UP).floatValue();
    }


    /**
     * 获取人脸特征
     *
     * @param faceBmp 人脸位图
     * @return float[] 返回人脸特征值
     */
    public float[] extractFeature(Bitmap faceBmp) {
        // The bitmap is scaled again here so that direct callers can pass a bitmap of any size.
        float inputs[][][][] = toInputTensor(Bitmap.createScaledBitmap(faceBmp, 112, 112, false));
        //模型输出 192
        float[][] out = new float[1][192];
        interpreter.run(inputs, out);
        return out[0];
    }

}
