package net.coreprotect.util;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricWorlds;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** World names by stored id and by loaded level. */
public final class WorldUtils {

    private WorldUtils() {
    }

    /** The name stored for a world id, "" when there is none. */
    public static String worldName(int worldId) {
        CoreProtect plugin = CoreProtect.getInstance();
        CoreProtectRuntime runtime = plugin == null ? null : plugin.runtime();
        if (runtime == null || runtime.database() == null) {
            return "";
        }
        String prefix = runtime.config().tablePrefixEffective();
        return runtime.database().jdbi().withHandle(handle -> handle
            .createQuery("SELECT name FROM " + prefix + "world WHERE id = :id")
            .bind("id", worldId)
            .mapTo(String.class)
            .findOne()
            .orElse(""));
    }

    /** The name of the loaded world that the typed name means, "" when none matches. */
    public static String matchWorldName(MinecraftServer server, String name) {
        String wanted = WorldNames.normalize(name);
        if (server == null || wanted.isEmpty()) {
            return "";
        }
        for (ServerLevel level : server.getAllLevels()) {
            String levelName = FabricWorlds.name(level);
            if (levelName.equals(wanted)) {
                return levelName;
            }
        }
        return "";
    }
}
