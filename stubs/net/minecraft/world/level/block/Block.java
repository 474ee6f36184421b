// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block type: its properties (sorted by name, as in state strings), its canonical states and a coarse {@link Kind} that answers
 * isAir / isSolidRender / collision. Instances live in {@link Blocks}.
 */
public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    /** How the block behaves physically. */
    public enum Kind {
        /** Air: empty, replaceable, no collision. */
        AIR,
        /** A full opaque cube such as stone, dirt or planks. */
        SOLID,
        /** A non-full block with collision, such as a chest, bed or lantern. */
        PARTIAL,
        /** No collision and replaceable-ish: plants, torches, rails, fire. */
        PLANT,
        /** Water or lava. */
        LIQUID
    }

    private final Kind kind;
    private final List<Property<?>> properties;
    private final Map<List<Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private BlockState defaultState;

    public Block(Kind kind, Property<?>... properties) {
        this.kind = kind;
        List<Property<?>> sorted = new ArrayList<>(List.of(properties));
        sorted.sort(Comparator.comparing(Property::getName));
        this.properties = Collections.unmodifiableList(sorted);
        List<Comparable<?>> defaults = new ArrayList<>();
        for (Property<?> property : sorted) {
            defaults.add(property.defaultValue());
        }
        this.defaultState = stateFor(defaults);
    }

    public Block(Property<?>... properties) {
        this(Kind.SOLID, properties);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Replaces the default state (call from a subclass constructor). */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** The canonical state for these values (in property order). */
    public final BlockState stateFor(List<Comparable<?>> values) {
        return states.computeIfAbsent(List.copyOf(values), v -> new BlockState(this, v));
    }

    public final List<Property<?>> getPropertyList() {
        return properties;
    }

    public Kind kind() {
        return kind;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isSolidBlock() {
        return kind == Kind.SOLID;
    }

    public boolean isLiquid() {
        return kind == Kind.LIQUID;
    }

    /** Water for waterlogged states, nothing otherwise (liquid blocks override this). */
    public FluidState getFluidState(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return Fluids.WATER.getSource(false);
        }
        return Fluids.EMPTY.defaultFluidState();
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return kind == Kind.SOLID || kind == Kind.PARTIAL ? Shapes.block() : Shapes.empty();
    }

    /** The state a placement would produce; here simply the default state. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
