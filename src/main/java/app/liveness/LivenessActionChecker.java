/*
 * Decides whether a face has performed a requested liveness action (open mouth, smile, blink,
 * shake or nod) by collecting per-frame samples and testing the collected set. checkLivenessAction
 * is the entry point: it stores the mode in the static currentMode, appends the new sample or
 * samples to the caller's list, and reruns the matching check over the whole list, so the list
 * must persist across the frames of one action. Every check and measureLipGap reads currentMode
 * for its thresholds, so calling them directly uses whichever mode was last set. The checks count
 * samples past thresholds and ignore the order in which they arrived.
 */
package app.liveness;

import android.graphics.PointF;

import com.ai.face.faceVerify.verify.VerifyStatus.ALIVE_DETECT_TYPE_ENUM;
import com.ai.face.faceVerify.verify.liveness.LivenessDetectionMode;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;

import java.util.List;

/**
 * 活体动作判定
 */
public abstract class LivenessActionChecker {

    /**
     * Being static, one value serves all callers; it stays FAST until checkLivenessAction first
     * stores a mode.
     */
    public static LivenessDetectionMode currentMode = LivenessDetectionMode.FAST;

    /**
     * 检测张嘴口型
     */
    public static boolean checkContourSequence(List<ActionTypeRecord> actionTypeList) {
        // Samples come from measureLipGap as 0 (closed), 1 (open) or -1 (transition or no
        // contours), and -1 counts toward neither total. Example: values [0, -1, 1, 1] give
        // closeMouth 1 and openMouth 2, so the check passes whatever their order.
        int closeMouth = 0;
        int openMouth = 0;
        // 行为存在判定
        for (ActionTypeRecord item : actionTypeList) {
            if (item.getActionType() == ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE) {
                if (item.getActionValue() == 0) {
                    closeMouth++;
                } else if (item.getActionValue() == 1) {
                    openMouth++;
                }
            }
        }
        // 至少两次张嘴且至少一次闭嘴
        if (openMouth > 1 && closeMouth > 0) {
            return true;
        }

        return false;
    }

    /**
     * 检测微笑动作
     */
    public static boolean checkSmileSequence(List<ActionTypeRecord> actionTypeList) {
        // 0 doubles as "unset" for both extremes, so the first sample replaces them, and a later
        // sample also replaces any stored 0.
        float smileValMax = 0;
        float smileValMin = 0;
        int minCount = 0;
        int maxCount = 0;

        float smileTh = currentMode.equals(LivenessDetectionMode.FAST) ? 0.7f : 0.80f;

        for (ActionTypeRecord item : actionTypeList) {
            if (item.getActionType() == ALIVE_DETECT_TYPE_ENUM.SMILE) {
                if (item.getActionValue() > smileValMax
                        || smileValMax == 0) {
                    smileValMax = item.getActionValue();
                }
                if (item.getActionValue() < smileValMin
                        || smileValMin == 0) {
                    smileValMin = item.getActionValue();
                }
                // Each sample counts at most once: above the threshold as smiling, below 0.31 as
                // neutral; values in between only affect the range.
                if (item.getActionValue() > smileTh) {
                    maxCount++;
                }else if (item.getActionValue() < 0.31f) {
                    minCount++;
                }
            }
        }

        // There are three ways to pass: two smiling samples with a spread over 0.11; one smiling
        // plus one neutral sample; or a spread over 0.22 alone.
        if (maxCount > 1 && (smileValMax - smileValMin) > 0.11) {
            return true;
        }
        // Example in FAST: [0.25, 0.75] gives maxCount 1 and minCount 1, so this returns true.
        if (maxCount > 0 && minCount > 0) {
            return true;
        }

        // 范围判定
        return (smileValMax - smileValMin) > 0.22;
    }

    /**
     * 检测闭眼动作
     */
    public static boolean checkEyeBlinkSequence(List<ActionTypeRecord> actionTypeList) {
        int countClose = 0;
        int countOpen = 0;

        // The open threshold is 0.82 in FAST and 0.92 otherwise; closed is below 0.2 in both, and
        // values in between count for neither.
        float eyeOpenTh = currentMode.equals(LivenessDetectionMode.FAST) ? 0.82f : 0.92f;

        for (ActionTypeRecord item : actionTypeList) {
            if (item.getActionType() == ALIVE_DETECT_TYPE_ENUM.BLINK) {
                if (item.getActionValue() > eyeOpenTh) {
                    countOpen++;
                }else if (item.getActionValue() < 0.2) {
                    countClose++;
                }
            }
        }
        // Each frame adds two records (right eye, then left), so one frame with both eyes shut
        // gives countClose 2. FAST passes with one closed and two open eye samples. Other modes
        // need two closed and three open samples, which takes at least two open frames.
        if (currentMode.equals(LivenessDetectionMode.FAST)) {
            return countClose > 0 && countOpen > 1;
        }else {
            return countClose > 1 && countOpen > 2;
        }
    }

    /**
     * 判断摇头动作
     */
    public static boolean checkHeadYaw(List<ActionTypeRecord> actionTypeList) {
        float yLimitHigh;
        float yLimitLow;
        float yStrictHigh;
        float yStrictLow;

        // The outer limits mark a wide turn and the strict limits a moderate one; modes other than
        // FAST widen both.
        if (currentMode.equals(LivenessDetectionMode.FAST)) {
            yLimitHigh = 10;
            yLimitLow = -10;
            yStrictHigh = 6;
            yStrictLow = -6;
        }else {
            yLimitHigh = 12;
            yLimitLow = -12;
            yStrictHigh = 9;
            yStrictLow = -9;
        }

        int outLimitL = 0;
        int outLimitR = 0;
        int inLimitL = 0;
        int inLimitR = 0;
        float minV = 0;
        float maxV = 0;
        for (ActionTypeRecord item : actionTypeList) {
            if (item.getActionType() == ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD) {
                // The two if-chains are independent, so a sample past the outer limit also counts
                // as strict. For example, FAST -11 raises both outLimitL and inLimitL. Samples
                // arrive only when the yaw is beyond ±5, so none is 0, and the 0 test on maxV/minV
                // just picks up the first sample.
                if (item.getActionValue() < yLimitLow) {
                    outLimitL++;
                } else if (item.getActionValue() > yLimitHigh) {
                    outLimitR++;
                }
                if (item.getActionValue() < yStrictLow) {
                    inLimitL++;
                } else if (item.getActionValue() > yStrictHigh) {
                    inLimitR++;
                }
                if (item.getActionValue() > maxV || maxV == 0) {
                    maxV = item.getActionValue();
                }
                if (item.getActionValue() < minV || minV == 0) {
                    minV = item.getActionValue();
                }
            }
        }
        // Every rule needs movement to both sides. For example, FAST [-7, -8, 7, 8] gives inLimitL
        // 2 and inLimitR 2.
        if (inLimitL > 1 && inLimitR > 1) { // 极限值-- +2
            return true;
        }
        if (outLimitL > 0 && outLimitR > 0) { // 极限值-- +1
            return true;
        }
        if (inLimitL > 1 && outLimitR > 0) { // 极限值-- +2
            return true;
        }
        if (outLimitL > 0 && inLimitR > 1) { // 极限值-- +2
            return true;
        }
        // This falls back to the total span. FAST [-7, 17] gives inLimitL 1, inLimitR 1 and
        // outLimitR 1, so it meets no count rule, but it spans 24 > 23 and passes.
        float distance = 23;
        return (maxV - minV) > distance; // 极限值点差判定
    }

    /**
     * 判断点头动作
     */
    public static boolean checkHeadPitch(List<ActionTypeRecord> actionTypeList) {
        float pLimitHigh;
        float pLimitLow;
        float pStrictHigh;
        float pStrictLow;
        // In FAST the outer band is asymmetric: above 9 or below -8.
        if (currentMode.equals(LivenessDetectionMode.FAST)) {
            pLimitHigh = 9;
            pLimitLow = -8;
            pStrictHigh = 5;
            pStrictLow = -5;
        }else {
            pLimitHigh = 14;
            pLimitLow = -14;
            pStrictHigh = 7;
            pStrictLow = -6;
        }

        int outLimitL = 0;
        int outLimitR = 0;
        int inLimitL = 0;
        int inLimitR = 0;

        float minV = 0;
        float maxV = 0;
        for (ActionTypeRecord item : actionTypeList) {
            if (item.getActionType() == ALIVE_DETECT_TYPE_ENUM.NOD_HEAD) {
                // This is one else-if chain, so each sample is counted once, in the outer band
                // before the strict band; unlike checkHeadYaw, an outer sample does not also count
                // as strict. FAST examples: 10 goes to outLimitL, 6 to inLimitL, -6 to inLimitR,
                // and 4 to none.
                if (item.getActionValue() > pLimitHigh) {
                    outLimitL++;
                } else if (item.getActionValue() < pLimitLow) {
                    outLimitR++;
                } else if (item.getActionValue() > pStrictHigh) {
                    inLimitL++;
                } else if (item.getActionValue() < pStrictLow) {
                    inLimitR++;
                }
                if (item.getActionValue() > maxV || maxV == 0) {
                    maxV = item.getActionValue();
                }
                if (item.getActionValue() < minV || minV == 0) {
                    minV = item.getActionValue();
                }
            }
        }
        // Here the "L" counts hold positive pitch and the "R" counts negative pitch; every rule
        // needs both signs. For example, FAST [10, -9] passes at this first rule.
        if (outLimitL > 0 && outLimitR > 0) { // 点下-- +1
            return true;
        }
        if (inLimitL > 1 && inLimitR > 0) { // 点下-- +2
            return true;
        }
        if (inLimitL > 0 && inLimitR > 1) { // 点下-- +2
            return true;
        }
        if (outLimitL > 0 && inLimitR > 1) {
            return true;
        }
        if (outLimitR > 0 && inLimitL > 1) {
            return true;
        }
        // The span threshold is 15 in FAST and 19 otherwise; maxV/minV start from the first sample
        // because the ±3 filter keeps 0 out.
        int strictDistance = currentMode.equals(LivenessDetectionMode.FAST) ? 15 : 19;
        return (maxV - minV) > strictDistance;
    }

    /**
     * 验证活体动作
     */
    public static boolean checkLivenessAction(int motionType, Face face, List<ActionTypeRecord> actionTypeList, LivenessDetectionMode mode) {
        // The mode must be stored first, because measureLipGap and every check read currentMode.
        currentMode = mode;
        // 张嘴
        if (motionType == ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE) {
            float lipDepth = measureLipGap(face);
            // Every call adds one record here, even a -1 transition sample.
            actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE, lipDepth));
            return checkContourSequence(actionTypeList);
        }
        // 微笑
        else if (motionType == ALIVE_DETECT_TYPE_ENUM.SMILE) {
            // With no smile probability, nothing is appended, but the check still runs on the
            // earlier samples.
            if (face.getSmilingProbability() != null) {
                actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.SMILE, face.getSmilingProbability()));
            }
            return checkSmileSequence(actionTypeList);
        }
        // 闭眼
        else if (motionType == ALIVE_DETECT_TYPE_ENUM.BLINK) {
            // Only the right-eye value is tested before both eye values are appended.
            if (face.getRightEyeOpenProbability() != null) {
                actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.BLINK, face.getRightEyeOpenProbability()));
                actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.BLINK, face.getLeftEyeOpenProbability()));
            }
            return checkEyeBlinkSequence(actionTypeList);
        }
        // 摇头
        else if (motionType == ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD) {
            // Yaw within ±5 degrees is not recorded, so only turned poses add samples.
            if (face.getHeadEulerAngleY() < -5 || face.getHeadEulerAngleY() > 5) {
                actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD, face.getHeadEulerAngleY()));
            }
            return checkHeadYaw(actionTypeList);
        }
        // 点头
        else if (motionType == ALIVE_DETECT_TYPE_ENUM.NOD_HEAD) {
            // Pitch within ±3 degrees is not recorded.
            if (face.getHeadEulerAngleX() < -3 || face.getHeadEulerAngleX() > 3) {
                actionTypeList.add(new ActionTypeRecord(ALIVE_DETECT_TYPE_ENUM.NOD_HEAD, face.getHeadEulerAngleX()));
            }
            return checkHeadPitch(actionTypeList);
        }
        // For any other motionType nothing is appended and the result is false.
        return false;
    }

    /**
     * Classifies the mouth from the vertical gap between the middle points of the two lip
     * contours, in the face image's pixel units. It returns 0 for closed, 1 for open, and -1 for
     * in between or when either contour is absent.
     */
    public static float measureLipGap(Face face) {
        FaceContour upperLip = null;
        FaceContour lowerLip = null;

        // 从 contour 列表里找上下唇轮廓
        for (FaceContour contour : face.getAllContours()) {
            // If several contours share a type, the last one seen wins.
            if (contour.getFaceContourType() == 9) {
                upperLip = contour;
            } else if (contour.getFaceContourType() == 10) {
                lowerLip = contour;
            }
        }

        if (upperLip != null && lowerLip != null) {
            // size / 2 picks the middle point; for example, 9 points gives index 4.
            float upperY = upperLip.getPoints().get(upperLip.getPoints().size() / 2).y;
            float lowerY = lowerLip.getPoints().get(lowerLip.getPoints().size() / 2).y;
            float lipGap = lowerY - upperY;

            // Closed is below 6 in both modes. Example: a gap of 18 gives 1 in FAST but -1
            // otherwise, since open there needs more than 21.
            if (currentMode.equals(LivenessDetectionMode.FAST)) {
                if (lipGap < 6) {
                    return 0f; // closed
                } else if (lipGap > 15) {
                    return 1f; // open
                }else {
                    return -1f; // transition
                }
            }else {
                if (lipGap < 6) {
                    return 0f; // closed
                } else if (lipGap > 21) {
                    return 1f; // open
                }else {
                    return -1f; // transition
                }
            }
        } else {
            return -1f; // invalid
        }
    }
}
