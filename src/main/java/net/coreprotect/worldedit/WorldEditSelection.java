package net.coreprotect.worldedit;

/**
 * A player's WorldEdit selection as plain bounds: the world's name and the inclusive minimum and
 * maximum block coordinates on each axis.
 */
public record WorldEditSelection(String worldName, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
}
