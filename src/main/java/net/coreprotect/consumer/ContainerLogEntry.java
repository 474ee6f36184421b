package net.coreprotect.consumer;

/**
 * One container transaction: action is "add" or "remove"; slot and context may be null.
 */
public record ContainerLogEntry(long time, String actor, String action, String world, int x, int y, int z,
                                String containerType, String itemType, String itemData, int amount, Integer slot,
                                String context) {

    /** An entry with no slot and no context. */
    public ContainerLogEntry(long time, String actor, String action, String world, int x, int y, int z,
                             String containerType, String itemType, String itemData, int amount) {
        this(time, actor, action, world, x, y, z, containerType, itemType, itemData, amount, null, null);
    }
}
