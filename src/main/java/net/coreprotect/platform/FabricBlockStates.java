/*
 * Returns a block state's properties as a string, in whatever format the current FabricAdapters
 * implementation produces.
 */
package net.coreprotect.platform;

import net.coreprotect.fabric.adapter.FabricAdapters;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockStates {
    private FabricBlockStates() {
    }

    public static String properties(BlockState state) {
        return FabricAdapters.get().blockStateProperties(state);
    }
}
