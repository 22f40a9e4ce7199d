package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit face detection, which no registry here serves. Without its model it finds no face.
 */
public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        // Completes at once; ML Kit's task completes after detection runs.
        return Tasks.forResult(new ArrayList<>());
    }
}
