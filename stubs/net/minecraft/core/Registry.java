// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A two-way map between ids and values, plus tag membership.
 *
 * Filling: {@code BuiltInRegistries.BLOCK.register("stone", block)} (default namespace "minecraft"), optionally with
 * tags: {@code register("oak_log", block, BlockTags.LOGS)}, or later {@code addToTag(BlockTags.LOGS, block)}. A tag
 * may include another tag: {@code includeTag(BlockTags.DOORS, BlockTags.WOODEN_DOORS)}.
 * Registering never triggers the bootstrap; every lookup first runs the bootstrap (loads Blocks, Items, EntityType,
 * Fluids once) so lookups work whichever class loads first.
 */
public class Registry<T> implements HolderGetter<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<T, Holder<T>> holders = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private final Map<TagKey<T>, Set<TagKey<T>>> tagIncludes = new HashMap<>();
    private final Runnable bootstrap;

    public Registry(ResourceKey<? extends Registry<T>> key, Runnable bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap == null ? () -> { } : bootstrap;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    // ---- filling (no bootstrap) ----

    @SafeVarargs
    public final <V extends T> V register(String id, V value, TagKey<T>... tagKeys) {
        return register(Identifier.parse(id), value, tagKeys);
    }

    @SafeVarargs
    public final synchronized <V extends T> V register(Identifier id, V value, TagKey<T>... tagKeys) {
        T old = byId.put(id, value);
        if (old != null && old != value) {
            byValue.remove(old);
            holders.remove(old);
        }
        byValue.put(value, id);
        for (TagKey<T> tag : tagKeys) {
            addToTag(tag, value);
        }
        return value;
    }

    @SafeVarargs
    public final synchronized void addToTag(TagKey<T> tag, T... values) {
        Set<T> members = tags.computeIfAbsent(tag, k -> Collections.newSetFromMap(new IdentityHashMap<>()));
        Collections.addAll(members, values);
    }

    public synchronized void includeTag(TagKey<T> parent, TagKey<T> child) {
        tagIncludes.computeIfAbsent(parent, k -> new LinkedHashSet<>()).add(child);
    }

    // ---- lookups (bootstrap first) ----

    private void boot() {
        bootstrap.run();
    }

    public Identifier getKey(T value) {
        boot();
        synchronized (this) {
            return value == null ? null : byValue.get(value);
        }
    }

    public T getValue(Identifier id) {
        boot();
        synchronized (this) {
            return id == null ? null : byId.get(id);
        }
    }

    public T getValue(ResourceKey<T> resourceKey) {
        return resourceKey == null ? null : getValue(resourceKey.identifier());
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public Optional<T> getOptional(ResourceKey<T> resourceKey) {
        return Optional.ofNullable(getValue(resourceKey));
    }

    public boolean containsKey(Identifier id) {
        return getValue(id) != null;
    }

    public List<T> values() {
        boot();
        synchronized (this) {
            return new ArrayList<>(byId.values());
        }
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return values().iterator();
    }

    public synchronized Holder<T> wrapAsHolder(T value) {
        return holders.computeIfAbsent(value, Holder::direct);
    }

    @Override
    public Optional<Holder<T>> get(ResourceKey<T> resourceKey) {
        return getOptional(resourceKey).map(this::wrapAsHolder);
    }

    /** True when the value is a member of the tag (directly or through an included tag). */
    public boolean isInTag(T value, TagKey<T> tag) {
        boot();
        synchronized (this) {
            return tagMembers(tag, new LinkedHashSet<>()).contains(value);
        }
    }

    /** The tag's members as holders, in registration order (empty when the tag is unknown). */
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        boot();
        synchronized (this) {
            Set<T> members = tagMembers(tag, new LinkedHashSet<>());
            List<Holder<T>> out = new ArrayList<>();
            for (T value : byId.values()) {
                if (members.remove(value)) {
                    out.add(wrapAsHolder(value));
                }
            }
            for (T value : members) {
                out.add(wrapAsHolder(value));
            }
            return out;
        }
    }

    private Set<T> tagMembers(TagKey<T> tag, Set<TagKey<T>> seen) {
        Set<T> out = Collections.newSetFromMap(new IdentityHashMap<>());
        if (tag == null || !seen.add(tag)) {
            return out;
        }
        out.addAll(tags.getOrDefault(tag, Set.of()));
        for (TagKey<T> child : tagIncludes.getOrDefault(tag, Set.of())) {
            out.addAll(tagMembers(child, seen));
        }
        return out;
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
