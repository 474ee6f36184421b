/*
 * Checks lookup include and exclude type tokens and returns either normalized token sets or an
 * error message. Each token is normalized, then classified by `typeFlags` against the known block
 * groups and the block, item and entity registries. The per-token flags are merged across both
 * sets. An unknown include ends validation at once, while an unknown exclude is dropped. After
 * both loops, `validate` rejects the whole set when block-only and entity-only tokens are mixed.
 * `TypeValidation` carries the result, and `TypeFlags` holds the merged state in between.
 */
package net.coreprotect.lookup;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.coreprotect.language.Phrase;
import net.coreprotect.util.FabricBlockGroups;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class LookupTypeFilters {

    private LookupTypeFilters() {
    }

    /**
     * Example: includes {"Stone", "Zombie"} give block-only plus entity-only, so the merged flags
     * have both set and the combo error is returned.
     */
    public static TypeValidation validate(Set<String> includes, Set<String> excludes) {
        TypeFlags includeFlags = TypeFlags.EMPTY;
        Set<String> normalizedIncludes = new LinkedHashSet<>();
        for (String include : includes) {
            TypeFlags flags = typeFlags(include);
            if (!flags.valid()) {
                // The first unknown include decides the error, and later includes are never
                // checked.
                return TypeValidation.error(Phrase.build(Phrase.INVALID_INCLUDE, include));
            }
            includeFlags = includeFlags.merge(flags);
            // Storing the normalized form makes "Oak Log" and "oak_log" one entry, and the
            // LinkedHashSet keeps first-seen order.
            normalizedIncludes.add(normalizeTypeToken(include));
        }

        TypeFlags excludeFlags = TypeFlags.EMPTY;
        Set<String> normalizedExcludes = new LinkedHashSet<>();
        for (String exclude : excludes) {
            TypeFlags flags = typeFlags(exclude);
            if (!flags.valid()) {
                // Unknown excludes are skipped without an error and never reach the result.
                continue;
            }
            excludeFlags = excludeFlags.merge(flags);
            normalizedExcludes.add(normalizeTypeToken(exclude));
        }

        // The combo check covers both sets together, so including a block while excluding an
        // entity is still rejected.
        TypeFlags combined = includeFlags.merge(excludeFlags);
        if (combined.block() && combined.entity()) {
            return TypeValidation.error(Phrase.build(Phrase.INVALID_INCLUDE_COMBO));
        }

        // `hasEntity` is true only when at least one token was entity-only.
        return TypeValidation.success(normalizedIncludes, normalizedExcludes, combined.entity());
    }

    /**
     * Null becomes "", and " Oak Log " becomes "oak_log"; only space characters are replaced, not
     * other whitespace.
     */
    public static String normalizeTypeToken(String token) {
        return Objects.requireNonNullElse(token, "")
            .trim()
            .toLowerCase(Locale.ROOT)
            .replace(' ', '_');
    }

    public static boolean isKnownTypeFilter(String token) {
        return typeFlags(token).valid();
    }

    /**
     * Known block groups are matched before any registry lookup and are always block-only,
     * whatever the registries hold.
     */
    private static TypeFlags typeFlags(String token) {
        String normalized = normalizeTypeToken(token);
        if (normalized.isBlank()) {
            return TypeFlags.invalid();
        }
        if (FabricBlockGroups.isKnownGroup(normalized)) {
            return TypeFlags.blockOnly();
        }

        Identifier id = typeIdentifier(normalized);
        if (id == null) {
            return TypeFlags.invalid();
        }

        // Items count on the block side, so an item-only id is classed as a block.
        boolean block = registryContainsBlock(id) || registryContainsItem(id);
        boolean entity = registryContainsEntity(id);
        if (!block && !entity) {
            return TypeFlags.invalid();
        }
        // An id on both sides, such as armor_stand, takes neither, so alone it mixes nothing and
        // it goes with blocks or with entities.
        return new TypeFlags(true, block && !entity, entity && !block);
    }

    private static Identifier typeIdentifier(String normalized) {
        // A leading "#" is dropped, so "#stone" that is not a known group is looked up as
        // minecraft:stone, and a lone "#" is invalid.
        String candidate = normalized.startsWith("#") ? normalized.substring(1) : normalized;
        if (candidate.isBlank()) {
            return null;
        }

        // Bare names resolve against the minecraft namespace.
        candidate = candidate.replace(' ', '_');
        if (!candidate.contains(":")) {
            candidate = "minecraft:" + candidate;
        }
        // `tryParse` returns null for a malformed identifier, which `typeFlags` treats as invalid.
        return Identifier.tryParse(candidate);
    }

    private static boolean registryContainsBlock(Identifier id) {
        return id != null && BuiltInRegistries.BLOCK.getOptional(id).isPresent();
    }

    private static boolean registryContainsItem(Identifier id) {
        return id != null && BuiltInRegistries.ITEM.getOptional(id).isPresent();
    }

    private static boolean registryContainsEntity(Identifier id) {
        return id != null && BuiltInRegistries.ENTITY_TYPE.getOptional(id).isPresent();
    }

    /**
     * On success `error` is null; on error both sets are empty and `hasEntity` is false.
     */
    public record TypeValidation(Set<String> includes, Set<String> excludes, boolean hasEntity, String error) {
        public static TypeValidation success(Set<String> includes, Set<String> excludes, boolean hasEntity) {
            // The sets are stored as unmodifiable copies, so later changes to the caller's sets do
            // not reach the result.
            return new TypeValidation(Set.copyOf(includes), Set.copyOf(excludes), hasEntity, null);
        }

        public static TypeValidation error(String error) {
            return new TypeValidation(Set.of(), Set.of(), false, error);
        }
    }

    /**
     * `block` and `entity` mean block-only and entity-only, not simply "present in that registry".
     */
    private record TypeFlags(boolean valid, boolean block, boolean entity) {
        /**
         * EMPTY is the starting value for merging: it is valid and has no flags, so merging it
         * changes nothing.
         */
        private static final TypeFlags EMPTY = new TypeFlags(true, false, false);

        private static TypeFlags invalid() {
            return new TypeFlags(false, false, false);
        }

        private static TypeFlags blockOnly() {
            return new TypeFlags(true, true, false);
        }

        private TypeFlags merge(TypeFlags other) {
            // Validity is ANDed and the flags are ORed; for example, block-only merged with
            // entity-only gives (true, true, true).
            return new TypeFlags(valid && other.valid, block || other.block, entity || other.entity);
        }
    }
}
