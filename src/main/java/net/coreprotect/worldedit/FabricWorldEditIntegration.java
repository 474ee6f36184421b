/*
 * Connects CoreProtect to WorldEdit's event bus and reads a player's current WorldEdit selection.
 * register subscribes one listener. For each edit session at the BEFORE_CHANGE stage that has both
 * an actor and a world, the listener wraps the session's extent in FabricWorldEditLogger, so that
 * block writes reach the logger. The initialized flag is shared state: selection returns null
 * until registration has succeeded. A found region is reduced to its world name and bounding box
 * in a WorldEditSelection.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.event.extent.EditSessionEvent;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.util.eventbus.Subscribe;
import com.sk89q.worldedit.world.World;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.platform.PlatformSender;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FabricWorldEditIntegration {
    /**
     * One static instance is registered. Events at other stages, or events missing an actor or a
     * world, leave the extent unwrapped.
     */
    private static final Object LISTENER = new Object() {
        @Subscribe
        public void onEditSessionEvent(EditSessionEvent event) {
            if (event.getActor() == null || event.getWorld() == null || event.getStage() != EditSession.Stage.BEFORE_CHANGE) {
                return;
            }

            // Wrap the edit extent so every block change passes through the logger
            event.setExtent(new FabricWorldEditLogger(event.getActor(), event.getWorld(), event.getExtent()));
        }
    };

    /**
     * Declared volatile so that a value set by register on one thread is seen by isInitialized and
     * selection on other threads. It stays false when registration throws, so a later register
     * call tries again.
     */
    private static volatile boolean initialized;

    private FabricWorldEditIntegration() {
    }

    public static void register() {
        if (initialized) {
            return;
        }

        try {
            WorldEdit.getInstance().getEventBus().register(LISTENER);
            initialized = true;
            CoreProtect.LOGGER.info(Phrase.build(Phrase.INTEGRATION_SUCCESS, "WorldEdit", "{1}"));
        } catch (RuntimeException exception) {
            CoreProtect.LOGGER.warn(Phrase.build(Phrase.INTEGRATION_ERROR, "WorldEdit", "{1}"), exception);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static WorldEditSelection selection(PlatformSender sender) {
        if (!initialized || !(sender instanceof FabricPlatformSender fabricSender)) {
            return null;
        }

        ServerPlayer player = fabricSender.player();
        if (player == null) {
            return null;
        }

        try {
            Actor actor = FabricWorldEditBridge.actor(player);
            LocalSession session = WorldEdit.getInstance().getSessionManager().get(actor);
            World selectionWorld = session.getSelectionWorld();
            // A selection made in a different dimension from the player's current one is ignored,
            // and the method returns null.
            if (selectionWorld == null || !sameWorld(player, selectionWorld)) {
                return null;
            }

            Region region = session.getSelection(selectionWorld);
            return selection(region, selectionWorld);
        } catch (IncompleteRegionException | RuntimeException exception) {
            return null;
        }
    }

    /**
     * Compares dimension keys, not World objects, so a WorldEdit world and the player's level
     * match when they name the same dimension.
     */
    private static boolean sameWorld(ServerPlayer player, World selectionWorld) {
        ServerLevel level = FabricWorldEditBridge.level(selectionWorld);
        return level.dimension().equals(player.level().dimension());
    }

    /**
     * Only the region's minimum and maximum points are kept, so a non-cuboid region becomes its
     * bounding box. For example, a sphere of radius 2 centred at (0,64,0) gives x -2..2, y 62..66
     * and z -2..2.
     */
    private static WorldEditSelection selection(Region region, World world) {
        BlockVector3 minimum = region.getMinimumPoint();
        BlockVector3 maximum = region.getMaximumPoint();
        String worldName = FabricWorlds.name(FabricWorldEditBridge.level(world));
        return new WorldEditSelection(worldName, minimum.x(), maximum.x(), minimum.y(), maximum.y(), minimum.z(), maximum.z());
    }
}
