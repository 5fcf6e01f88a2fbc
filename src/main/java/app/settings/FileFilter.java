package app.settings;

import java.io.File;

/**
 * Accepts the gallery label files, Settings/GalleryLabel_<label>_.json. kind tells the callers
 * apart in a log or a debugger (0 the main menu, 1 the settings import).
 */
public final class FileFilter implements java.io.FileFilter {

    public final int kind;

    public FileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return name.startsWith("GalleryLabel_") && name.endsWith("_.json");
    }
}
