/*
 * Reads the 64-bit ELF file header from a RandomAccessSource in the given byte order. It keeps the
 * program and section header offsets, their entry sizes and the program header count in fields
 * inherited from ElfFile. The create methods build section, program header and section header
 * objects over the same source, passing this file along with it.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64File extends ElfFile {
  public final RandomAccessSource source;

  public Elf64File(boolean bigEndian, RandomAccessSource source) throws IOException {
    this.bigEndian = bigEndian;
    this.source = source;
    // An 8-byte buffer holds the widest field read, a long, and its byte order has to be set
    // before the first read.
    ByteBuffer b = ByteBuffer.allocate(8);
    b.order(bigEndian
        ? ByteOrder.BIG_ENDIAN
        : ByteOrder.LITTLE_ENDIAN);
    source.readShort(b, 16);
    // Offsets follow the fixed ELF64 header layout: 8-byte file offsets at 32 and 40, then 2-byte
    // fields from 54 to 62.
    programHeaderOffset = source.readLong(b, 32 /*E_PHOFF_64*/);
    sectionHeaderOffset = source.readLong(b, 40 /*E_SHOFF_64*/);
    programHeaderEntrySize = source.readShort(b, 54 /*E_PHENTSIZE_64*/);
    programHeaderCount = source.readShort(b, 56 /*E_PHNUM_64*/);
    sectionHeaderEntrySize = source.readShort(b, 58 /*E_SHENTSIZE_64*/);
    source.readShort(b, 60 /*E_SHNUM_64*/);
    source.readShort(b, 62 /*E_SHSTRNDX_64*/);
  }

  @Override
  public Section createSection(long offset, int stringTableSectionShNameOffset)
      throws IOException {
    return new ElfSection(source, this, offset, stringTableSectionShNameOffset);
  }

  @Override
  public TimeSpan createProgramHeader(long offset)
      throws IOException {
    return new ElfProgramHeader(source, this, offset);
  }

  @Override
  public SectionHeader createSectionHeader(int index)
      throws IOException {
    return new ElfSectionHeader(source, this, index);
  }
}
