/*
 * Each chunk replaces the buffer with a wrap of that array, so only the latest chunk is exposed.
 */
package app.buffer;

import java.nio.ByteBuffer;

// Wraps each received chunk as the whole buffer
public final class WrappingBufferWriter implements BufferSink {
    public ByteBuffer buffer;

    public WrappingBufferWriter() {
    }

    @Override
    public final ByteBuffer getBuffer() {
        // Null until appendChunk is first called.
        return buffer;
    }

    @Override
    public final boolean appendChunk(byte[] chunk) {
        this.buffer = ByteBuffer.wrap(chunk);
        return true;
    }
}
