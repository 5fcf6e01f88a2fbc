package text;

public abstract class StringUtil {

    /** Puts the separator between the words of a name: ("-", "Ski Weekend") gives "Ski-Weekend". */
    public static String applySeparator(String separator, String name) {
        return name.replace(" ", separator);
    }
}
