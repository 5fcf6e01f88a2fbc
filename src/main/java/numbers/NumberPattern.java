package numbers;

/** A regular expression that a number must match as a whole; empty matches nothing. */
public final class NumberPattern {

    public final String pattern;

    public NumberPattern(String pattern) {
        this.pattern = pattern;
    }
}
