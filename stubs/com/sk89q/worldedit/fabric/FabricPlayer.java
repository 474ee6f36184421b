// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.fabric;

import com.sk89q.worldedit.extension.platform.Actor;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** A game player acting in WorldEdit; players with the same UUID are equal. */
public final class FabricPlayer implements Actor {
    private final ServerPlayer player;

    FabricPlayer(ServerPlayer player) {
        if (player == null) {
            throw new NullPointerException("player");
        }
        this.player = player;
    }

    @Override
    public String getName() {
        return player.getScoreboardName();
    }

    @Override
    public UUID getUniqueId() {
        return player.getUUID();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FabricPlayer fabricPlayer && fabricPlayer.getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "FabricPlayer[" + getName() + "]";
    }
}
