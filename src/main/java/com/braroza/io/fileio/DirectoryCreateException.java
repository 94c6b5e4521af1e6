package com.braroza.io.fileio;

import java.io.File;

/**
 * The directory that stands for an installed file could not be created.
 */
public class DirectoryCreateException extends InstallException {

    public DirectoryCreateException(File file, File other, String reason) {
        super(file, other, reason);
    }
}
