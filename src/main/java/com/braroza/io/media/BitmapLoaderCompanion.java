/*
 * Empty holder exposed as BitmapLoader.Companion; it declares no members.
 */
package com.braroza.io.media;

public final class BitmapLoaderCompanion {
}
