/*
 * Checks the mixin plugin's version gating against a table of groups whose members replace each
 * other. For each of seven game versions, exactly one member per group must be accepted.
 * Separately, every member must appear in the mixins array of coreprotect.mixins.json.
 */
package net.coreprotect.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The plugin applies exactly one mixin of each versioned group, and the config lists them all. */
class CoreProtectMixinPluginTest {

    /** Each row is one versioned group: the halves that replace each other across versions. */
    private static final List<List<String>> GROUPS = List.of(
            List.of("AbstractFurnaceBlockEntityMixin", "AbstractFurnaceBlockEntity_v1_21Mixin"),
            List.of("CaveVinesMixin", "CaveVines_v1_21Mixin"),
            List.of("DispenserBonemealBehavior_v1_21Mixin", "DispenserBonemealBehavior_v1_21_2Mixin",
                    "DispenserBonemealBehaviorMixin", "DispenserBonemealBehavior_v26_2Mixin"),
            List.of("EndCrystalMixin", "EndCrystalHurt_v1_21Mixin"),
            List.of("EnderDragonMixin", "EnderDragon_v1_21Mixin"),
            List.of("ItemFrameMixin", "ItemFrameHurt_v1_21Mixin"),
            List.of("LivingEntityHurt_v1_21_11Mixin", "LivingEntityHurt_v1_21Mixin"),
            List.of("PortalShapeMixin", "PortalShape_v1_21Mixin"),
            List.of("RavagerMixin", "Ravager_v1_21Mixin"),
            List.of("TntBlockMixin", "TntBlockPrime_v1_21Mixin"),
            List.of("WitherBossMixin", "WitherBoss_v1_21Mixin"));

    /**
     * The version added by a run stays on the instance getInstance() returns, so it is reset after
     * every test before the next parameter adds its own.
     */
    @AfterEach
    void resetLoader() {
        FabricLoader.getInstance().reset();
    }

    @ParameterizedTest
    @ValueSource(strings = { "1.21.1", "1.21.4", "1.21.5", "1.21.10", "1.21.11", "26.1", "26.2" })
    void exactlyOneHalfOfEachGroupApplies(String version) {
        // Registered before the plugin is built and loaded, so any step of the plugin that reads
        // the game version sees this run's value.
        FabricLoader.getInstance().addMod("minecraft", "Minecraft", version);
        CoreProtectMixinPlugin plugin = new CoreProtectMixinPlugin();
        plugin.onLoad("net.coreprotect.mixin");
        for (List<String> group : GROUPS) {
            List<String> applied = new ArrayList<>();
            for (String mixin : group) {
                // Names are passed fully qualified under the same package given to onLoad.
                if (plugin.shouldApplyMixin("target", "net.coreprotect.mixin." + mixin)) {
                    applied.add(mixin);
                }
            }
            // Zero accepted fails, and so do two or more: for the four-member dispenser group at
            // one version, exactly one of the four may be accepted, and the message shows which
            // were.
            assertEquals(1, applied.size(), version + " applies " + applied + " of " + group);
        }
    }

    @Test
    void configListsEveryHalf() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/coreprotect.mixins.json")) {
            JsonArray listed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("mixins");
            List<String> names = new ArrayList<>();
            listed.forEach(element -> names.add(element.getAsString()));
            // Only one direction is checked: config entries outside GROUPS are allowed, but a
            // group member missing from the config fails with its own name as the message.
            GROUPS.forEach(group -> group.forEach(mixin -> assertTrue(names.contains(mixin), mixin)));
        }
    }
}
