package landmark

/** Stand-in: the face detector under the name the search processes use. */
typealias FaceLandmarkDetector = detection.FaceLocator
