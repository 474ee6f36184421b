/*
 * Converts a Fabric server player into a WorldEdit Actor and a WorldEdit World into a Fabric
 * ServerLevel through the FabricAdapter singleton, so the other WorldEdit classes here share one
 * place for these conversions.
 */
package net.coreprotect.worldedit;

import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.fabric.FabricAdapter;
import com.sk89q.worldedit.world.World;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

final class FabricWorldEditBridge {
    private FabricWorldEditBridge() {
    }

    static Actor actor(ServerPlayer player) {
        return FabricAdapter.get().fromNativePlayer(player);
    }

    static ServerLevel level(World world) {
        return FabricAdapter.get().toNativeWorld(world);
    }
}
