// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The item component kinds known here, by id. More can be added with
 * {@code DataComponents.register("name", value -> json, json -> value)}.
 */
public final class DataComponents {
    private static final Map<Identifier, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<Integer> MAX_STACK_SIZE =
            register("max_stack_size", JsonPrimitive::new, JsonElement::getAsInt);
    public static final DataComponentType<Integer> MAX_DAMAGE =
            register("max_damage", JsonPrimitive::new, JsonElement::getAsInt);
    public static final DataComponentType<Integer> DAMAGE =
            register("damage", JsonPrimitive::new, JsonElement::getAsInt);
    public static final DataComponentType<Integer> REPAIR_COST =
            register("repair_cost", JsonPrimitive::new, JsonElement::getAsInt);
    /**
     * Unlike the game's codec, which keeps the whole text component, this stub stores only the
     * plain string and reads it back as a literal, dropping styling.
     */
    public static final DataComponentType<Component> CUSTOM_NAME =
            register("custom_name", c -> new JsonPrimitive(c.getString()), j -> Component.literal(j.getAsString()));
    public static final DataComponentType<Component> ITEM_NAME =
            register("item_name", c -> new JsonPrimitive(c.getString()), j -> Component.literal(j.getAsString()));
    /**
     * Only the slot survives here; the game's form also carries the other equippable settings.
     */
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", e -> {
        JsonObject json = new JsonObject();
        json.addProperty("slot", e.slot().getName());
        return json;
    }, j -> new Equippable(slot(j.getAsJsonObject().get("slot").getAsString())));

    private DataComponents() {
    }

    public static synchronized <T> DataComponentType<T> register(String name, Function<T, JsonElement> encoder,
            Function<JsonElement, T> decoder) {
        Identifier id = Identifier.parse(name);
        DataComponentType<T> type = new DataComponentType<>(id, encoder, decoder);
        BY_ID.put(id, type);
        return type;
    }

    /** The component kind with that id, or null. */
    public static synchronized DataComponentType<?> byId(Identifier id) {
        return BY_ID.get(id);
    }

    private static EquipmentSlot slot(String name) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getName().equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Unknown slot: " + name);
    }
}
