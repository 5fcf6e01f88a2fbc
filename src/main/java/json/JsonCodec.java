package json;

import com.google.gson.Gson;

/** JSON on one line, so a stored task can be read back with a single readLine. */
public final class JsonCodec {

    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public Object fromJson(Class type, String json) {
        return gson.fromJson(json, type);
    }
}
