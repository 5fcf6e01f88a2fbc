package defaults;

/** The values shared by the holders that need none of their own. */
public final class DefaultValues {

    public static final DefaultValues shared = new DefaultValues();

    private DefaultValues() {
    }
}
