/*
 * Draws one ML Kit Face onto a FaceTipsOverlay as small red dots: every contour point, then the
 * eye and cheek landmarks that are present. The detector side calls setFace with each new result,
 * which stores it and posts a redraw; the overlay later calls draw from its onDraw while holding
 * its lock. Each point is mapped from image to view coordinates with the overlay's translateX and
 * scaleY, so it follows the overlay's current scale and lens-facing mirror.
 */
package com.ai.face.faceVerify.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.List;

/**
 * 关键点绘制
 */
public class FaceGraphic extends FaceTipsOverlay.OverlayGraphic {
    public final Paint pointPaint;
    /**
     * Volatile because setFace and draw can run on different threads; draw copies it into a local
     * once, so a face swapped in mid-draw is not mixed with the old one.
     */
    public volatile Face face;


    public final Paint boxPaint;   //绘制人脸框
    public final Paint textPaint;  //绘制人脸检测状态文字提示




    public FaceGraphic(FaceTipsOverlay overlay) {
        super(overlay);
        final int selectedColor = Color.RED;
        pointPaint = new Paint();
        pointPaint.setColor(selectedColor);
        pointPaint.setStrokeWidth(1.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(33.0f);
        boxPaint = new Paint();
        boxPaint.setColor(Color.RED);
        boxPaint.setStyle(Paint.Style.STROKE);  //绘制框，中间透明
        boxPaint.setStrokeWidth(1.0f);
    }


    public void setFace(Face face) {
        this.face = face;
        requestRedraw();
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = this.face;
        // Nothing is drawn before the first setFace call or after setFace(null).
        if (face == null) return;

        float x = translateX(face.getBoundingBox().centerX());
        float y = scaleY(face.getBoundingBox().centerY());
        float w =  scaleWidth(face.getBoundingBox().width()/1.f);
        float h =  scaleHeight(face.getBoundingBox().height()/1.f);

        //绘制轮廓点
        List<FaceContour> contourList = face.getAllContours();
        // Each point becomes a circle of radius 3 in view pixels; an empty contour list simply
        // draws nothing.
        for (FaceContour faceContour: contourList) {
            List<PointF> pointFList =  faceContour.getPoints();
            for (PointF pointF: pointFList) {
                x = translateX(pointF.x);
                y = scaleY(pointF.y);
                canvas.drawCircle(x,  y, 3, pointPaint);
            }
        }


        // 左眼
        FaceLandmark leftEye = face.getLandmark(FaceLandmark.LEFT_EYE);
        // A landmark is null when the detector did not report it, so each one is checked before
        // its position is read.
        if(null != leftEye){
            canvas.drawCircle(translateX(leftEye.getPosition().x),  scaleY(leftEye.getPosition().y), 3, pointPaint);
        }
        // 右眼
        FaceLandmark rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE);
        if(null != rightEye){
            canvas.drawCircle(translateX(rightEye.getPosition().x),  scaleY(rightEye.getPosition().y), 3, pointPaint);
        }
        // 左脸颊
        FaceLandmark leftCheek = face.getLandmark(FaceLandmark.LEFT_CHEEK);
        if(null != leftCheek){
            canvas.drawCircle(translateX(leftCheek.getPosition().x),  scaleY(leftCheek.getPosition().y), 3, pointPaint);
        }
        // 右脸颊
        FaceLandmark rightCheek = face.getLandmark(FaceLandmark.RIGHT_CHEEK);
        if(null != rightCheek){
            canvas.drawCircle(translateX(rightCheek.getPosition().x),  scaleY(rightCheek.getPosition().y), 3, pointPaint);
        }

    }

}
