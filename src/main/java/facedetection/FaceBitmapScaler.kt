package facedetection

typealias FaceBitmapScaler = detection.FaceAlignUtils
