// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Converts between WorldEdit's players, worlds and block states and the game's. */
public final class FabricAdapter {
    private static final FabricAdapter INSTANCE = new FabricAdapter();

    private FabricAdapter() {
    }

    public static FabricAdapter get() {
        return INSTANCE;
    }

    public FabricPlayer fromNativePlayer(ServerPlayer player) {
        return new FabricPlayer(player);
    }

    /** Worlds made from the same level are equal. */
    public World fromNativeWorld(ServerLevel level) {
        return new FabricWorld(level);
    }

    public ServerLevel toNativeWorld(World world) {
        if (world instanceof FabricWorld fabricWorld) {
            return fabricWorld.getLevel();
        }
        throw new IllegalArgumentException("Not a Fabric world: " + world);
    }

    /** The block's registry id plus every property by name and value name. */
    public BlockState fromNativeBlockState(net.minecraft.world.level.block.state.BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Map<String, String> states = new TreeMap<>();
        state.getValues().forEach(value -> states.put(value.property().getName(), value.valueName()));
        return new BlockState(new BlockType(id.toString()), states);
    }

    /** Starts from the block's default state; unknown ids fail, unknown properties or values are ignored. */
    public net.minecraft.world.level.block.state.BlockState toNativeBlockState(BlockState state) {
        String id = state.getBlockType().id();
        Identifier key = Identifier.tryParse(id);
        Optional<Block> block = key == null ? Optional.empty() : BuiltInRegistries.BLOCK.getOptional(key);
        if (block.isEmpty()) {
            throw new IllegalArgumentException("Unknown block: " + id);
        }
        net.minecraft.world.level.block.state.BlockState result = block.get().defaultBlockState();
        for (Map.Entry<String, String> entry : state.getStates().entrySet()) {
            result = withProperty(result, entry.getKey(), entry.getValue());
        }
        return result;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private net.minecraft.world.level.block.state.BlockState withProperty(net.minecraft.world.level.block.state.BlockState state,
            String name, String value) {
        for (Property<?> property : state.getProperties()) {
            if (!property.getName().equals(name)) {
                continue;
            }
            for (Object candidate : property.getPossibleValues()) {
                net.minecraft.world.level.block.state.BlockState next = state.setValue((Property) property, (Comparable) candidate);
                if (value.equals(fromNativeBlockState(next).getStates().get(name))) {
                    return next;
                }
            }
        }
        return state;
    }
}
