/*
 * Empty holder exposed as CacheFactory.Companion; it declares no members.
 */
package com.braroza.io.media;

public final class CacheFactoryCompanion {
}
