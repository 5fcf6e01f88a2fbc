package encode;

/** The options an encoder is called with. */
public final class EncodeOptions {
}
