/*
 * Receives byte chunks and exposes the ByteBuffer they are gathered into.
 */
package app.buffer;

import java.nio.ByteBuffer;

public interface BufferSink {
    ByteBuffer getBuffer();

    boolean appendChunk(byte[] chunk);
}
