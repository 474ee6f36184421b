/*
 * Teleports a player to coordinates given as "[world] <x> [y] <z>". Arguments are parsed on the
 * calling thread, and the world lookup and safe teleport run in a task handed to plugin.runTask.
 * CommandThrottle brackets the request: beginTeleport must succeed first, and every later return
 * either calls cancelTeleport on failure or calls finishTeleport after a successful teleport.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Set;

import net.coreprotect.CoreProtect;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.SafeTeleport;
import net.coreprotect.util.WorldNames;
import net.coreprotect.util.WorldUtils;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class TeleportSubcommand implements Subcommand {

    @Override
    public String name() {
        return "teleport";
    }

    @Override
    public Set<String> aliases() {
        return Set.of("tp");
    }

    @Override
    public String permission() {
        return "coreprotect.teleport";
    }

    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        if (!sender.isPlayer()) {
            sender.sendMessage(Messages.prefixed(Phrase.TELEPORT_PLAYERS));
            return;
        }
        if (!CommandThrottle.beginTeleport(sender)) {
            sender.sendMessage(Messages.prefixed(Phrase.COMMAND_THROTTLED));
            return;
        }

        ParsedTeleport parsed = parse(sender, args);
        if (parsed == null) {
            CommandThrottle.cancelTeleport(sender);
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "/" + label + " teleport <world> <x> <y> <z>"));
            return;
        }

        if (!(sender instanceof FabricPlatformSender fabricSender)) {
            CommandThrottle.cancelTeleport(sender);
            return;
        }
        ServerPlayer player = fabricSender.player();
        if (player == null) {
            CommandThrottle.cancelTeleport(sender);
            return;
        }

        CoreProtect plugin = CoreProtect.getInstance();
        if (plugin == null) {
            CommandThrottle.cancelTeleport(sender);
            return;
        }
        plugin.runTask(() -> {
            String worldName = parsed.world();
            // An explicit world name is first matched against the server's worlds. If nothing
            // matches, it is accepted only when its normalized form already resolves directly as a
            // dimension identifier.
            if (parsed.explicitWorld()) {
                String matched = WorldUtils.matchWorldName(plugin.server(), worldName);
                if (!matched.isBlank()) {
                    worldName = matched;
                }
                else if (resolveLevel(player, WorldNames.normalize(worldName)) == null) {
                    CommandThrottle.cancelTeleport(sender);
                    sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                    return;
                }
            }
            // worldName is now the matched name, the unmatched explicit name, or the sender's own
            // world name when no world was typed.
            ServerLevel level = resolveLevel(player, worldName);
            if (level == null) {
                CommandThrottle.cancelTeleport(sender);
                sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                return;
            }
            // A refused safe teleport is reported with the same world-not-found message.
            if (!SafeTeleport.performSafeTeleport(player, level, parsed.x(), parsed.y(), parsed.z(), true)) {
                CommandThrottle.cancelTeleport(sender);
                sender.sendMessage(Messages.prefixed(Phrase.WORLD_NOT_FOUND, WorldNames.display(worldName)));
                return;
            }
            CommandThrottle.finishTeleport(sender);
        });
    }

    private static ParsedTeleport parse(PlatformSender sender, List<String> args) {
        if (args == null || args.size() < 2) {
            return null;
        }
        int offset = 0;
        String world = sender.worldName();
        // A leading world token is recognized only when there are four or more arguments and only
        // if it does not parse as a number. With ["nether","1","2"] the name stays in the x slot,
        // and parsing returns null.
        if (args.size() >= 4 && !isNumber(args.get(0))) {
            world = normalizeWorld(args.get(0));
            offset = 1;
        }
        if (args.size() - offset < 2) {
            return null;
        }

        PlatformLocation location = sender.location();
        // This value is used when only two coordinates are given: it is the sender's y capped at
        // 63, or 63 when no location is known.
        double defaultY = location == null ? 63.0D : Math.min(location.y(), 63);
        Double x = parseDouble(args.get(offset));
        Double y;
        Double z;
        // Three values after the offset are read as x, y and z, and two values as x and z. Extra
        // values are ignored, so ["1","2","3","4"] uses 1, 2 and 3, while ["100","-20"] gives x
        // 100, z -20 and the default y.
        if (args.size() - offset >= 3) {
            y = parseDouble(args.get(offset + 1));
            z = parseDouble(args.get(offset + 2));
        }
        else {
            y = defaultY;
            z = parseDouble(args.get(offset + 1));
        }
        if (x == null || y == null || z == null) {
            return null;
        }
        return new ParsedTeleport(world, x, y, z, offset > 0);
    }

    private static boolean isNumber(String raw) {
        return parseDouble(raw) != null;
    }

    private static Double parseDouble(String raw) {
        // Every character except digits, dots and minus signs is dropped first, so "x:12.5"
        // becomes "12.5". Results of 12 or more characters give null, as do malformed strings such
        // as "1-2" that Double.parseDouble rejects.
        String normalized = raw == null ? "" : raw.replaceAll("[^0-9.\\-]", "");
        if (normalized.isBlank() || normalized.equals(".") || normalized.equals("-") || normalized.length() >= 12) {
            return null;
        }
        try {
            return Double.parseDouble(normalized);
        }
        catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String normalizeWorld(String raw) {
        return WorldNames.normalize(raw);
    }

    private static ServerLevel resolveLevel(ServerPlayer player, String worldName) {
        if (player == null) {
            return null;
        }
        ServerLevel currentLevel = player.level();
        if (currentLevel == null) {
            return null;
        }
        MinecraftServer server = currentLevel.getServer();
        if (server == null) {
            return null;
        }
        // A blank name falls back to the player's current level. Otherwise the name must parse as
        // an identifier such as "minecraft:the_nether" and is looked up as a dimension key, giving
        // null when the server has no level under that key.
        if (worldName == null || worldName.isBlank()) {
            return currentLevel;
        }
        Identifier id = Identifier.tryParse(worldName);
        if (id == null) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        return server.getLevel(key);
    }

    /**
     * explicitWorld records whether the first argument was consumed as a world name, which decides
     * whether name matching runs in the task.
     */
    private record ParsedTeleport(String world, double x, double y, double z, boolean explicitWorld) {
    }

}
