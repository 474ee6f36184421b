/*
 * Converts an item stack's component patch (its differences from the item's defaults) to and from
 * text, and uses that text to rebuild or compare stacks. serialize encodes the patch with the
 * registry-aware codec into JSON, then into URL-safe Base64 without padding, behind a "json64:"
 * prefix. parsePatch accepts that form, a "json:" prefix, or raw JSON. Both directions need the
 * running server's registries, reached through CoreProtect.getInstance(). Both yield null when the
 * registries are unavailable or the conversion fails.
 */
package net.coreprotect.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.coreprotect.CoreProtect;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FabricItemData {

    private static final Gson GSON = new Gson();
    private static final String JSON64_PREFIX = "json64:";
    private static final String JSON_PREFIX = "json:";

    private FabricItemData() {}

    public static String serialize(ItemStack stack) {
        // A stack with nothing beyond its defaults has no data to store, so null is returned
        // rather than an empty string.
        if (stack == null || stack.isEmpty() || stack.getComponentsPatch() == null || stack.getComponentsPatch().isEmpty()) {
            return null;
        }
        RegistryOps<JsonElement> ops = registryJsonOps();
        if (ops == null) {
            return null;
        }
        // A failed encode produces an empty result, which also ends as null.
        return DataComponentPatch.CODEC.encodeStart(ops, stack.getComponentsPatch())
                .result()
                .map(GSON::toJson)
                .map(json -> JSON64_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .orElse(null);
    }

    /**
     * Returns EMPTY for a missing item, a non-positive count, or a patch that throws when applied.
     * Data that cannot be parsed is ignored and gives a plain stack.
     */
    public static ItemStack createStack(Item item, int count, String itemData) {
        if (item == null || count <= 0) {
            return ItemStack.EMPTY;
        }
        // The stack starts at count 1 so the patch is applied before the count is set. The count
        // is then clamped to the patched maximum stack size, for example 100 ender pearls become
        // 16.
        ItemStack stack = new ItemStack(item, 1);
        DataComponentPatch patch = parsePatch(itemData);
        if (patch != null && !patch.isEmpty()) {
            try {
                stack.applyComponents(patch);
            }
            catch (RuntimeException ignored) {
                return ItemStack.EMPTY;
            }
        }
        stack.setCount(Math.min(count, stack.getMaxStackSize()));
        return stack;
    }

    /**
     * Blank data matches any non-empty stack. Parsable data is turned into a one-item stack of the
     * same item and compared on item and components, ignoring count. Anything else must equal
     * either the patch's toString or the serialize output.
     */
    public static boolean matches(ItemStack stack, String itemData) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (itemData == null || itemData.isBlank()) {
            return true;
        }

        DataComponentPatch patch = parsePatch(itemData);
        if (patch != null) {
            ItemStack expected = createStack(stack.getItem(), 1, itemData);
            return !expected.isEmpty() && ItemStack.isSameItemSameComponents(stack, expected);
        }

        // Fallback for data that parsePatch rejects; a stack with no components never matches
        // non-blank data.
        DataComponentPatch stackPatch = stack.getComponentsPatch();
        if (stackPatch == null || stackPatch.isEmpty()) {
            return false;
        }
        String serialized = serialize(stack);
        return itemData.equals(stackPatch.toString()) || itemData.equals(serialized);
    }

    /**
     * Returns null for blank, unrecognized, undecodable or malformed input, and when no registries
     * are available.
     */
    private static DataComponentPatch parsePatch(String itemData) {
        if (itemData == null || itemData.isBlank()) {
            return null;
        }
        String json = decodeJson(itemData.trim());
        if (json == null || json.isBlank()) {
            return null;
        }
        RegistryOps<JsonElement> ops = registryJsonOps();
        if (ops == null) {
            return null;
        }
        try {
            // JsonParser throws on malformed JSON, and the catch turns that into null as well.
            return DataComponentPatch.CODEC.parse(ops, JsonParser.parseString(json)).result().orElse(null);
        }
        catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Expects already-trimmed text. For example, "json:{...}" gives "{...}", while text that
     * starts with no prefix, "{" or "[" gives null.
     */
    private static String decodeJson(String itemData) {
        if (itemData.startsWith(JSON64_PREFIX)) {
            try {
                // The URL-safe decoder mirrors the encoder in serialize and accepts unpadded
                // input; an invalid character throws IllegalArgumentException, which gives null.
                byte[] decoded = Base64.getUrlDecoder().decode(itemData.substring(JSON64_PREFIX.length()));
                return new String(decoded, StandardCharsets.UTF_8);
            }
            catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        if (itemData.startsWith(JSON_PREFIX)) {
            return itemData.substring(JSON_PREFIX.length());
        }
        if (itemData.startsWith("{") || itemData.startsWith("[")) {
            return itemData;
        }
        return null;
    }

    /**
     * A null at any step gives null: no plugin, no server yet, or no registries.
     */
    private static RegistryOps<JsonElement> registryJsonOps() {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        RegistryAccess.Frozen frozen = server == null ? null : server.registryAccess();
        return frozen == null ? null : RegistryOps.create(JsonOps.INSTANCE, frozen);
    }
}
