// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit;

import com.sk89q.worldedit.event.extent.EditSessionEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.util.eventbus.EventBus;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

/**
 * A batch of block changes. The extent chain starts at the world; for each stage (BEFORE_CHANGE,
 * then BEFORE_REORDER, then BEFORE_HISTORY) an EditSessionEvent is posted and whatever extent the
 * subscribers set becomes the next layer. Writes go through the outermost layer, unbuffered.
 */
public class EditSession implements Extent, AutoCloseable {
    public enum Stage {
        BEFORE_HISTORY,
        BEFORE_REORDER,
        BEFORE_CHANGE
    }

    private final World world;
    private final Actor actor;
    private final Extent extent;
    private int changed;

    EditSession(EventBus eventBus, World world, Actor actor) {
        this.world = world;
        this.actor = actor;
        Extent current = world;
        for (Stage stage : new Stage[] { Stage.BEFORE_CHANGE, Stage.BEFORE_REORDER, Stage.BEFORE_HISTORY }) {
            EditSessionEvent event = new EditSessionEvent(world, actor, stage, current);
            eventBus.post(event);
            current = event.getExtent();
        }
        this.extent = current;
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return extent.getBlock(position);
    }

    @Override
    public <T extends BlockStateHolder<T>> boolean setBlock(BlockVector3 position, T block) throws WorldEditException {
        boolean result = extent.setBlock(position, block);
        if (result) {
            changed++;
        }
        return result;
    }

    /** Sets every block of the region; returns how many actually changed. */
    public <T extends BlockStateHolder<T>> int setBlocks(Region region, T block) throws WorldEditException {
        int count = 0;
        for (BlockVector3 position : region) {
            if (setBlock(position, block)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void close() {
        // Nothing is buffered: every write already reached the world.
    }
}
