package net.coreprotect.fabric.adapter.impl;

import net.coreprotect.fabric.adapter.FabricVersion;

/**
 * Adapter for Minecraft 26.2.
 *
 * <p>Inherits the 26.1 adapter without overrides.</p>
 */
public final class Fabric_v26_2 extends Fabric_v26_1 {
    /**
     * Passes the version through unchanged; all behavior comes from the 26.1 adapter.
     */
    public Fabric_v26_2(FabricVersion minecraftVersion) {
        super(minecraftVersion);
    }
}
