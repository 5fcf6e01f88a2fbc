package header;

import java.io.IOException;

/** The data ended before a read was complete. */
public final class EndOfStreamException extends IOException {

    public EndOfStreamException() {
        super("Unexpected end of stream");
    }
}
