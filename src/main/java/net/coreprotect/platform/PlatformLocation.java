package net.coreprotect.platform;

/** A block position in a named world. */
public record PlatformLocation(String worldName, int x, int y, int z) {
}
