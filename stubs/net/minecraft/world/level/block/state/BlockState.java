// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block plus one value for each of its properties. States are canonical: get them from
 * {@link Block#defaultBlockState()} and {@link #setValue}, so equal states are also the same object.
 */
public class BlockState {
    private final Block block;
    private final List<Comparable<?>> values;

    /** Used by Block only; other code should start from Block#defaultBlockState(). */
    public BlockState(Block block, List<Comparable<?>> values) {
        this.block = block;
        this.values = List.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(block, tag);
    }

    public boolean hasProperty(Property<?> property) {
        return block.getPropertyList().contains(property);
    }

    public Collection<Property<?>> getProperties() {
        return block.getPropertyList();
    }

    /** The value of a property; throws IllegalArgumentException when the state has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int index = block.getPropertyList().indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) values.get(index);
    }

    /** The canonical state with one value changed; throws IllegalArgumentException for an unknown property or value. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int index = block.getPropertyList().indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        if (Objects.equals(values.get(index), value)) {
            return this;
        }
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        return block.stateFor(changed);
    }

    /** Every property with its value, in the block's property order. */
    public Stream<Property.Value<?>> getValues() {
        List<Property<?>> properties = block.getPropertyList();
        return IntStream.range(0, properties.size()).mapToObj(i -> valueOf(properties.get(i), values.get(i)));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Property.Value<?> valueOf(Property property, Comparable value) {
        return property.value(value);
    }

    public boolean isAir() {
        return block.isAir();
    }

    /** True for full opaque cubes (stone, dirt, planks...), false for air, liquids, plants and partial blocks. */
    public boolean isSolidRender() {
        return block.isSolidBlock();
    }

    public boolean liquid() {
        return block.isLiquid();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public VoxelShape getCollisionShape(LevelReader level, BlockPos pos, CollisionContext context) {
        return block.getCollisionShape(this);
    }

    /** E.g. "minecraft:chest[facing=north,type=single,waterlogged=false]". */
    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        StringBuilder out = new StringBuilder(id == null ? "minecraft:unknown" : id.toString());
        if (!values.isEmpty()) {
            StringJoiner joiner = new StringJoiner(",", "[", "]");
            getValues().forEach(v -> joiner.add(v.toString()));
            out.append(joiner);
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }
}
