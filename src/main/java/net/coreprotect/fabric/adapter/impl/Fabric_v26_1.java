package net.coreprotect.fabric.adapter.impl;

import net.coreprotect.fabric.adapter.FabricAdapter;
import net.coreprotect.fabric.adapter.FabricVersion;

/**
 * Adapter for Minecraft 26.1.
 *
 * <p>FabricAdapter already holds the 26.x behaviour, so nothing is overridden.</p>
 */
public class Fabric_v26_1 extends FabricAdapter {
    public Fabric_v26_1(FabricVersion minecraftVersion) {
        super(minecraftVersion);
    }
}
