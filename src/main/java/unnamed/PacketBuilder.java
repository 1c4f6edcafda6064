/*
 * Allocates a fixed-size little-endian ByteBuffer with a q60 writer over it. finish hands the
 * buffer to writer.c and returns this for chaining.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PacketBuilder {
    public ByteBuffer buffer;
    public q60 writer;

    public PacketBuilder(int size) {
        buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writer = new q60(buffer);
    }

    public final PacketBuilder finish() {
        writer.c(buffer);
        return this;
    }

}
