// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Finds registries by their key. {@link #builtIn()} gives the one shared instance over BuiltInRegistries. */
public interface RegistryAccess {
    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key);

    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    static Frozen builtIn() {
        return BuiltIn.INSTANCE;
    }

    /** A registry access that no longer changes. */
    interface Frozen extends RegistryAccess {
    }

    /** The registries of BuiltInRegistries. */
    final class BuiltIn implements Frozen {
        static final BuiltIn INSTANCE = new BuiltIn();

        private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

        private BuiltIn() {
            add(BuiltInRegistries.BLOCK);
            add(BuiltInRegistries.ITEM);
            add(BuiltInRegistries.ENTITY_TYPE);
            add(BuiltInRegistries.FLUID);
            add(BuiltInRegistries.ENCHANTMENT);
        }

        private void add(Registry<?> registry) {
            registries.put(registry.key().identifier(), registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
            return Optional.ofNullable((Registry<T>) registries.get(key.identifier()));
        }
    }
}
