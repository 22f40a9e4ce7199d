package detection

/** Stand-in: the face detector under the name the search library uses. */
typealias FaceEmbedder = FaceLocator
