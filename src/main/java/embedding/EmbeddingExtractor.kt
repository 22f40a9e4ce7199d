package embedding

typealias EmbeddingExtractor = FaceEmbedder
