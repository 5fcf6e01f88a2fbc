package text;

public abstract class StringUtil {

    /** Puts the separator between the words of a name: ("-", "Ski Weekend") gives "Ski-Weekend". */
    public static String applySeparator(String separator, String name) {
        return name.replace(" ", separator);
    }

    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder concat(String first, String second) {
        return startBuilder(first, second);
    }

    public static String concat(String first, String second, String third) {
        return startBuilder(first, second).append(third).toString();
    }
}
