/*
 * Builds settings in a java.util.Properties object: the fixed default table first, then the global
 * config.properties laid over it, which load writes with every default on first start. forWorld
 * copies those values and lays a per-world file over the copy, so any key the world file omits
 * keeps its global or default value. Every boolean accessor goes through flag, so any value other
 * than "true" (case ignored, outer spaces trimmed) reads as false. itemLoggingActionEnabled
 * chooses among three keys by action name, and tablePrefixEffective cuts the prefix down to
 * letters, digits and underscores, the form BlockLookup joins into SQL table names.
 */
package net.coreprotect.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Settings read from a plain key=value file. The global file is written with its defaults on
 * first start; a world's own file, where present, overrides keys for that world.
 */
public final class CoreProtectConfig {

    /** Every key with its default, in the order the written file lists them. */
    private static final Map<String, String> DEFAULTS = defaults();

    /**
     * Never changed after construction; forWorld copies it into a new Properties object, so the
     * global instance keeps its values once world overrides are loaded.
     */
    private final Properties values;

    private CoreProtectConfig(Properties values) {
        this.values = values;
    }

    /**
     * LinkedHashMap keeps insertion order, so the written file lists table_prefix first, then the
     * true flags and then the false flags, each group in its array order.
     */
    private static Map<String, String> defaults() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("table_prefix", "co_");
        for (String key : new String[] {"block_break", "block_place", "natural_break", "block_movement", "pistons",
            "block_burn", "block_ignite", "explosions", "entity_change", "entity_kills", "sign_text", "buckets",
            "leaf_decay", "tree_growth", "mushroom_growth", "vine_growth", "sculk_spread", "portals", "water_flow",
            "lava_flow", "liquid_tracking", "item_transactions", "item_drops", "item_pickups", "container_transactions",
            "hopper_transactions", "player_interactions", "player_messages", "player_commands", "player_sessions",
            "username_changes", "fire_extinguish", "duplicate_suppression", "worldedit", "hover_events"}) {
            map.put(key, "true");
        }
        for (String key : new String[] {"hopper_filter_meta", "log_cancelled_chat", "skip_generic_data", "unknown_logging",
            "network_debug"}) {
            map.put(key, "false");
        }
        return map;
    }

    /** Reads config.properties from the folder, writing it with its defaults when it is missing. */
    public static CoreProtectConfig load(Path folder) throws IOException {
        Files.createDirectories(folder);
        Path file = folder.resolve("config.properties");
        // An existing file is never rewritten, so a key added to DEFAULTS does not show up in it,
        // though it still takes its default from the map copied in below.
        if (!Files.exists(file)) {
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write("# Settings; a file named after a world (minecraft_the_nether.properties) overrides keys for that world.\n");
                for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
            }
        }
        Properties values = new Properties();
        // Defaults go in before the file is read, so the file overwrites only the keys it names
        // and a key it lacks keeps its default.
        values.putAll(DEFAULTS);
        read(file, values);
        return new CoreProtectConfig(values);
    }

    /** The settings for one world: this file's values overlaid with the world's own file, if any. */
    public CoreProtectConfig forWorld(Path folder, String worldName) throws IOException {
        // The world name is turned into a file name: "minecraft:the_nether" becomes
        // "minecraft_the_nether.properties". The folder is whatever the caller passes and need not
        // be the one given to load.
        Path file = folder.resolve(worldName.replace(':', '_').toLowerCase(Locale.ROOT) + ".properties");
        if (!Files.exists(file)) {
            // With no world file the same instance is returned, not a copy.
            return this;
        }
        Properties merged = new Properties();
        merged.putAll(values);
        read(file, merged);
        return new CoreProtectConfig(merged);
    }

    /**
     * Properties.load parses key=value and key:value lines and skips lines starting with # or !. A
     * key given twice keeps its later value, and a key also set earlier in target is overwritten.
     */
    private static void read(Path file, Properties target) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            target.load(reader);
        }
    }

    private boolean flag(String key) {
        // A missing key counts as false. The trim matters because Properties.load keeps trailing
        // spaces in a value, so "true " would otherwise parse as false.
        return Boolean.parseBoolean(values.getProperty(key, "false").trim());
    }

    public boolean blockBreakEnabled() {
        return flag("block_break");
    }

    public boolean blockPlaceEnabled() {
        return flag("block_place");
    }

    public boolean naturalBreakEnabled() {
        return flag("natural_break");
    }

    public boolean blockMovementEnabled() {
        return flag("block_movement");
    }

    public boolean pistonsEnabled() {
        return flag("pistons");
    }

    public boolean blockBurnEnabled() {
        return flag("block_burn");
    }

    public boolean blockIgniteEnabled() {
        return flag("block_ignite");
    }

    public boolean explosionsEnabled() {
        return flag("explosions");
    }

    public boolean entityChangeEnabled() {
        return flag("entity_change");
    }

    public boolean entityKillsEnabled() {
        return flag("entity_kills");
    }

    public boolean signTextEnabled() {
        return flag("sign_text");
    }

    public boolean bucketLoggingEnabled() {
        return flag("buckets");
    }

    public boolean leafDecayEnabled() {
        return flag("leaf_decay");
    }

    public boolean treeGrowthEnabled() {
        return flag("tree_growth");
    }

    public boolean mushroomGrowthEnabled() {
        return flag("mushroom_growth");
    }

    public boolean vineGrowthEnabled() {
        return flag("vine_growth");
    }

    public boolean sculkSpreadEnabled() {
        return flag("sculk_spread");
    }

    public boolean portalsEnabled() {
        return flag("portals");
    }

    public boolean waterFlowEnabled() {
        return flag("water_flow");
    }

    public boolean lavaFlowEnabled() {
        return flag("lava_flow");
    }

    public boolean liquidTrackingEnabled() {
        return flag("liquid_tracking");
    }

    public boolean itemTransactionsEnabled() {
        return flag("item_transactions");
    }

    public boolean containerTransactionsEnabled() {
        return flag("container_transactions");
    }

    public boolean hopperTransactionsEnabled() {
        return flag("hopper_transactions");
    }

    public boolean hopperFilterMeta() {
        return flag("hopper_filter_meta");
    }

    public boolean playerInteractionsEnabled() {
        return flag("player_interactions");
    }

    public boolean playerMessagesEnabled() {
        return flag("player_messages");
    }

    public boolean playerCommandsEnabled() {
        return flag("player_commands");
    }

    public boolean playerSessionsEnabled() {
        return flag("player_sessions");
    }

    public boolean playerUsernamesEnabled() {
        return flag("username_changes");
    }

    public boolean logCancelledChat() {
        return flag("log_cancelled_chat");
    }

    public boolean fireExtinguishEnabled() {
        return flag("fire_extinguish");
    }

    public boolean skipGenericData() {
        return flag("skip_generic_data");
    }

    public boolean unknownLoggingEnabled() {
        return flag("unknown_logging");
    }

    public boolean duplicateSuppressionEnabled() {
        return flag("duplicate_suppression");
    }

    public boolean worldEditEnabled() {
        return flag("worldedit");
    }

    public boolean networkDebugEnabled() {
        return flag("network_debug");
    }

    public boolean hoverEvents() {
        return flag("hover_events");
    }

    /** Drops and throws follow item_drops, pickups item_pickups, every other action item_transactions. */
    public boolean itemLoggingActionEnabled(String action) {
        // A null action becomes "" and takes the default branch. "shoot" follows item_drops too,
        // and with item_pickups=false a "pickup" returns false even when item_transactions is
        // true.
        return switch (action == null ? "" : action) {
            case "drop", "throw", "shoot" -> flag("item_drops");
            case "pickup" -> flag("item_pickups");
            default -> itemTransactionsEnabled();
        };
    }

    /** The table prefix with anything but letters, digits and underscores removed. */
    public String tablePrefixEffective() {
        // For example "my-db.co_" becomes "mydbco_", and a value made only of other characters
        // becomes empty, so the tables get no prefix.
        return values.getProperty("table_prefix", "co_").trim().replaceAll("[^A-Za-z0-9_]", "");
    }
}
