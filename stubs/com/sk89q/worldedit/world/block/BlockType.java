// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.world.block;

/** A block kind by its id, e.g. "minecraft:stone". */
public final class BlockType {
    private final String id;

    public BlockType(String id) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("id");
        }
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    public String id() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockType type && type.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
