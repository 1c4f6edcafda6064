/*
 * Reads one program header entry: the index argument is scaled by the ElfFile's entry size and
 * added to its header table offset. Four fields are then read in the file's byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfProgramHeader extends TimeSpan {
  public ElfProgramHeader(RandomAccessSource src, ElfFile elfFile, long offset) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(elfFile.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    offset = elfFile.programHeaderOffset + offset * elfFile.programHeaderEntrySize;
    startTime = src.readInt(buffer, offset);
    endTime = src.readLong(buffer, offset + 1 * 8);
    lastTime = src.readLong(buffer, offset + 2 * 8);
    totalTime = src.readLong(buffer, offset + 5 * 8);
  }
}
