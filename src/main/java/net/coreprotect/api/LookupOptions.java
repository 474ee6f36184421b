package net.coreprotect.api;

import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Immutable lookup request parameters.
 *
 * <p>This class holds all the parameters needed for data lookups,
 * providing a type-safe way to construct lookup queries.
 *
 * <p>Example usage:
 * <pre>{@code
 * LookupOptions options = LookupOptions.builder()
 *     .user("ExampleUser")
 *     .time(86400)  // 24 hours in seconds
 *     .location("world", 0, 64, 0)
 *     .radius(world, new BlockPos(0, 64, 0), 50)
 *     .limit(0, 100)
 *     .build();
 * }</pre>
 *
 */
public final class LookupOptions {

    /**
     * Each field is assigned once from the builder, so later calls on the same builder never
     * change an instance that was already built.
     */
    private final String user;
    private final int time;
    private final int radius;
    private final PlatformLocation location;
    private final int limitOffset;
    private final int limitCount;

    private LookupOptions(Builder builder) {
        this.user = builder.user;
        this.time = builder.time;
        this.radius = builder.radius;
        this.location = builder.location;
        this.limitOffset = builder.limitOffset;
        this.limitCount = builder.limitCount;
    }

    /**
     * Creates a new builder for LookupOptions.
     *
     * @return a new Builder instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gets the user filter.
     *
     * @return the user name, or null if no user filter
     */
    public String getUser() {
        return user;
    }

    /**
     * Gets the time filter.
     *
     * @return the time in seconds, or 0 if no time filter
     */
    public int getTime() {
        return time;
    }

    /**
     * Gets the radius filter.
     *
     * @return the radius in blocks, or -1 if no radius filter
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Gets the location center.
     *
     * @return the location, or null if no location specified
     */
    public PlatformLocation getLocation() {
        return location;
    }

    /**
     * Gets the result offset for pagination.
     *
     * @return the offset, or -1 if no pagination
     */
    public int getLimitOffset() {
        return limitOffset;
    }

    /**
     * Gets the result limit for pagination.
     *
     * @return the limit count, or -1 if no pagination
     */
    public int getLimitCount() {
        return limitCount;
    }

    /**
     * Checks if pagination is enabled.
     *
     * @return true if both offset and count are set
     */
    public boolean hasLimit() {
        // Pagination needs both values to be non-negative. For example, limit(10, -1) counts as no
        // pagination, and so does the builder default of (-1, -1).
        return limitOffset >= 0 && limitCount >= 0;
    }

    /**
     * Builder for constructing LookupOptions instances.
     */
    public static final class Builder {

        /**
         * A null user means no user filter.
         */
        private String user;
        /**
         * Zero means no time filter, and zero is also the default.
         */
        private int time;
        /**
         * -1 means no radius filter. A location() call sets the radius to 0, which limits the
         * lookup to that single location.
         */
        private int radius = -1;
        private PlatformLocation location;
        /**
         * -1 for both the offset and the count means pagination is off until limit() is called.
         */
        private int limitOffset = -1;
        private int limitCount = -1;

        private Builder() {
        }

        /**
         * Sets the user filter.
         *
         * @param user the user name
         * @return this builder
         */
        public Builder user(String user) {
            this.user = user;
            return this;
        }

        /**
         * Sets the time filter.
         *
         * @param time the time in seconds
         * @return this builder
         */
        public Builder time(int time) {
            this.time = time;
            return this;
        }

        /**
         * Sets a specific location.
         *
         * @param location the platform location
         * @return this builder
         */
        public Builder location(PlatformLocation location) {
            this.location = location;
            // This resets the radius to 0 even if radius(...) was called earlier. Whichever of
            // location() and radius() is called last decides both fields.
            this.radius = 0;
            return this;
        }

        /**
         * Sets a specific location from coordinates.
         *
         * @param world the world name
         * @param x the x coordinate
         * @param y the y coordinate
         * @param z the z coordinate
         * @return this builder
         */
        public Builder location(String world, int x, int y, int z) {
            return location(new PlatformLocation(world, x, y, z));
        }

        /**
         * Sets a specific location from a Minecraft level and position.
         *
         * @param level the Minecraft level
         * @param pos the block position
         * @return this builder
         */
        public Builder location(Level level, BlockPos pos) {
            // A null level or position clears both the location and the radius back to "no
            // filter", which undoes any earlier location or radius call.
            if (level == null || pos == null) {
                this.location = null;
                this.radius = -1;
                return this;
            }
            return location(FabricWorlds.name(level), pos.getX(), pos.getY(), pos.getZ());
        }

        /**
         * Sets the radius filter.
         *
         * @param location the center location
         * @param radius the radius in blocks
         * @return this builder
         */
        public Builder radius(PlatformLocation location, int radius) {
            // The radius is stored unchecked, so a negative value is kept as given. The location
            // is also overwritten, even with null.
            this.location = location;
            this.radius = radius;
            return this;
        }

        /**
         * Sets the radius filter from coordinates.
         *
         * @param world the world name
         * @param x the x coordinate
         * @param y the y coordinate
         * @param z the z coordinate
         * @param radius the radius in blocks
         * @return this builder
         */
        public Builder radius(String world, int x, int y, int z, int radius) {
            return radius(new PlatformLocation(world, x, y, z), radius);
        }

        /**
         * Sets the radius filter from a Minecraft level, position, and radius.
         *
         * @param level the Minecraft level
         * @param pos the center block position
         * @param radius the radius in blocks
         * @return this builder
         */
        public Builder radius(Level level, BlockPos pos, int radius) {
            // A null level or position clears the location and the radius instead of keeping
            // whatever was set before.
            if (level == null || pos == null) {
                this.location = null;
                this.radius = -1;
                return this;
            }
            return radius(FabricWorlds.name(level), pos.getX(), pos.getY(), pos.getZ(), radius);
        }

        /**
         * Sets pagination limits.
         *
         * @param offset the result offset
         * @param count the result count limit
         * @return this builder
         */
        public Builder limit(int offset, int count) {
            this.limitOffset = offset;
            this.limitCount = count;
            return this;
        }

        /**
         * Builds the LookupOptions instance.
         *
         * @return the constructed LookupOptions
         */
        public LookupOptions build() {
            return new LookupOptions(this);
        }
    }
}
