package io;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class ChannelHelper {

    public static void copy(Path source, Path target, CopyOption[] options) throws IOException {
        Files.copy(source, target, options);
    }
}
