package com.braroza.io.fileio;

import java.io.File;
import java.io.IOException;

/**
 * A file could not be installed. The message names the file, the other file where there is one,
 * and the reason.
 */
public class InstallException extends IOException {

    public InstallException(File file, File other, String reason) {
        super(file + (other == null ? "" : " -> " + other) + ": " + reason);
    }
}
