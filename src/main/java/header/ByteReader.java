package header;

import java.io.IOException;

/** Reads an image header byte by byte; the end of the data throws EndOfStreamException. */
public interface ByteReader {

    /** The next byte, 0 to 255. */
    short readByte() throws IOException;

    /** The next two bytes, big-endian. */
    int readUnsignedShort() throws IOException;

    /** Skips up to count bytes; returns how many were skipped. */
    long skip(long count) throws IOException;
}
