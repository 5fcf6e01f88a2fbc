package app.settings;

/** Told of each file event in a watched folder, with the file's full path. */
public interface FileEventListener {
    void onEvent(int event, String path);
}
