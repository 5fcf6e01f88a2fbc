package text;

public abstract class StringUtils2 {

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
