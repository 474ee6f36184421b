package net.coreprotect.consumer;

/**
 * One logged action. Data is space-separated key=value tokens, with "type=" first for blocks, e.g.
 * "type=minecraft:chest data=facing=north,type=single".
 */
public record LogEntry(long time, String actor, String action, String world, int x, int y, int z, String data) {
}
