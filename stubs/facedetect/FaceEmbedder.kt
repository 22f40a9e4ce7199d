package facedetect

/** Stand-in: the face detector under the name FaceAIUtils uses. */
typealias FaceEmbedder = detection.FaceLocator
