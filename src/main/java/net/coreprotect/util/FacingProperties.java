/*
 * Finds Direction-valued block-state properties by scanning a state's properties for a matching
 * name, rather than using a fixed property constant. It then reads or sets the one called
 * "facing". The setter leaves the state unchanged when the property is missing or the direction is
 * not among its allowed values.
 */
package net.coreprotect.util;

import net.coreprotect.fabric.McBridge;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class FacingProperties {

    private static final String FACING = "facing";

    private FacingProperties() {}

    public static Property<?> directionProperty(BlockState state, String name) {
        if (state == null) {
            return null;
        }

        // Both the value class and the name must match; the first match is returned, and null if
        // there is none or the state is null.
        for (Property<?> property : state.getProperties()) {
            if (property.getValueClass() == Direction.class && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public static boolean hasDirection(BlockState state, String name) {
        return directionProperty(state, name) != null;
    }

    public static Direction direction(BlockState state, String name) {
        Property<?> property = directionProperty(state, name);
        // The cast holds because directionProperty only returns Direction-valued properties.
        return property == null ? null : (Direction) state.getValue(property);
    }

    public static boolean hasFacing(BlockState state) {
        return hasDirection(state, FACING);
    }

    /**
     * True only when UP is an allowed value, which separates full six-way facings from
     * horizontal-only ones.
     */
    public static boolean hasFullFacing(BlockState state) {
        Property<?> property = directionProperty(state, FACING);
        return property != null && McBridge.possibleValues(property).contains(Direction.UP);
    }

    public static Direction direction(BlockState state) {
        return direction(state, FACING);
    }

    public static BlockState withDirection(BlockState state, Direction direction) {
        Property<?> property = directionProperty(state, FACING);
        // For example, asking a horizontal-only facing for UP returns the state unchanged instead
        // of making setValue throw.
        if (property == null || direction == null || !McBridge.possibleValues(property).contains(direction)) {
            return state;
        }

        // The property is known to hold Direction values, so the raw call is safe
        return (BlockState) state.setValue((Property) property, direction);
    }
}
