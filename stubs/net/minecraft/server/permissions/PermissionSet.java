// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.permissions;

import java.util.function.IntSupplier;

/** The permissions a command source holds. */
@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** Holds every permission whose required level is at most the (current) level. */
    static PermissionSet forLevel(IntSupplier level) {
        return permission -> permission.requiredLevel() <= level.getAsInt();
    }
}
