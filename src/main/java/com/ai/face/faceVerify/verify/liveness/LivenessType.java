/*
 * Each constant names the set of liveness checks that one verify session runs.
 */
package com.ai.face.faceVerify.verify.liveness;

/**
 * Liveness checks of a verify session: none, motion actions, silent (anti-spoofing), infrared,
 * and their combinations.
 */
public enum LivenessType {
    NONE, MOTION, SILENT, SILENT_MOTION, IR, IR_MOTION
}
