/*
 * A Room entity keyed by name, so each name holds one row. The nested converter packs each float
 * of the embedding into four bytes and unpacks them in the same order.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;

import java.nio.ByteBuffer;

/**
 * A face of the search library: the image file name and the embedding of the face in it.
 */
@Entity(tableName = "registered_face")
public class RegisteredFace {
    @PrimaryKey
    @NonNull
    public String name;
    public float[] embedding;

    public RegisteredFace(@NonNull String name, float[] embedding) {
        this.name = name;
        this.embedding = embedding;
    }

    /** Stores an embedding as its float values in bytes. */
    public static class EmbeddingConverter {
        @TypeConverter
        public static byte[] toBytes(float[] embedding) {
            // Both directions use ByteBuffer's default big-endian order, so a 128-float embedding
            // round-trips through 512 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(embedding.length * 4);
            buffer.asFloatBuffer().put(embedding);
            return buffer.array();
        }

        @TypeConverter
        public static float[] toEmbedding(byte[] bytes) {
            // A byte count not divisible by four drops its trailing bytes: 10 bytes give 2 floats.
            float[] embedding = new float[bytes.length / 4];
            ByteBuffer.wrap(bytes).asFloatBuffer().get(embedding);
            return embedding;
        }
    }
}
