package com.braroza.io.media;

/**
 * Empty holder exposed as ViewAnimations.Companion; it declares no members.
 */
public final class ViewAnimationsCompanion {
}
