/*
 * Chooses the adapter for a game version. Factories are sorted with the highest minimum version
 * first, and the first factory whose minimum the version reaches builds the adapter. A version at
 * or above 26.2 gets Fabric_v26_2, and one from 26.1 up to below 26.2 gets Fabric_v26_1. Anything
 * lower gets the base FabricAdapter.
 */
package net.coreprotect.fabric.adapter;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.coreprotect.fabric.adapter.impl.Fabric_v26_1;
import net.coreprotect.fabric.adapter.impl.Fabric_v26_2;

final class FabricVersionAdapters {

    /**
     * Sorting here means new factories can be listed in any order.
     */
    private static final List<AdapterFactory> FACTORIES = List.of(
        new AdapterFactory(FabricVersion.parse("26.2"), Fabric_v26_2::new),
        new AdapterFactory(FabricVersion.parse("26.1"), Fabric_v26_1::new)
    )
        .stream()
        .sorted(Comparator.comparing(AdapterFactory::minimumVersion)
            .reversed())
        .toList();

    private FabricVersionAdapters() {
    }

    static FabricVersionAdapter create(FabricVersion version) {
        FabricVersion resolved = version == null ? FabricVersion.UNKNOWN : version;
        for (AdapterFactory factory : FACTORIES) {
            if (resolved.compareTo(factory.minimumVersion()) >= 0) {
                return factory.create(resolved);
            }
        }

        return new FabricAdapter(resolved);
    }

    private record AdapterFactory(FabricVersion minimumVersion, Function<FabricVersion, FabricVersionAdapter> creator) {

        private FabricVersionAdapter create(FabricVersion version) {
            return creator.apply(version);
        }

    }

}
