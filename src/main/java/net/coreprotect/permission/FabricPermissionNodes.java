/*
 * Converts between dotted permission node strings and namespaced identifiers: toNode joins
 * namespace and path with dots, and toIdentifier reverses it. The identifier coreprotect:all maps
 * to and from the coreprotect.* wildcard.
 */
package net.coreprotect.permission;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public final class FabricPermissionNodes {
    private static final String NAMESPACE = "coreprotect";
    private static final String WILDCARD_PATH = "all";
    private static final String WILDCARD_NODE = NAMESPACE + ".*";

    private FabricPermissionNodes() {
    }

    public static String toNode(Identifier permission) {
        if (permission == null) {
            return "";
        }
        if (NAMESPACE.equals(permission.getNamespace()) && WILDCARD_PATH.equals(permission.getPath())) {
            return WILDCARD_NODE;
        }

        return permission.getNamespace() + "." + permission.getPath().replace('/', '.');
    }

    public static Identifier toIdentifier(String permission) {
        String normalized = Objects.requireNonNullElse(permission, "").trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }
        if (WILDCARD_NODE.equals(normalized)) {
            return Identifier.fromNamespaceAndPath(NAMESPACE, WILDCARD_PATH);
        }

        // The first dot splits namespace from path and later dots become slashes, so
        // coreprotect.lookup.near gives coreprotect:lookup/near. A leading or trailing dot yields
        // null, as may an invalid identifier from tryBuild.
        int separator = normalized.indexOf('.');
        if (separator <= 0 || separator >= normalized.length() - 1) {
            return null;
        }

        String namespace = normalized.substring(0, separator);
        String path = normalized.substring(separator + 1).replace('.', '/');
        return Identifier.tryBuild(namespace, path);
    }
}
