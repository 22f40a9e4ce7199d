/*
 * Two liveness detection modes a verify session can choose between: FAST or ACCURATE.
 */
package com.ai.face.faceVerify.verify.liveness;

public enum LivenessDetectionMode {
    FAST, ACCURATE
}
