/*
 * Copies chunks back to back into one heap buffer whose capacity is fixed at construction.
 */
package app.buffer;

import java.nio.ByteBuffer;

// Collects chunks into a fixed-size buffer until it is full
public final class FixedBufferWriter implements BufferSink {
    public final ByteBuffer buffer;

    public FixedBufferWriter(int bufferSize) {
        this.buffer = ByteBuffer.allocate(bufferSize);
    }

    @Override
    public final ByteBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public final boolean appendChunk(byte[] chunk) {
        this.buffer.put(chunk);
        // True only when the buffer is exactly full, e.g. size 20 after chunks of 8 and 12; a
        // chunk larger than the space left makes put throw.
        return this.buffer.position() == this.buffer.capacity();
    }
}
