package com.braroza.io.media;

/**
 * Empty holder exposed as ImageSaver.Companion; it declares no members.
 */
public final class ImageSaverCompanion {
}
