// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/** Fired when a chunk is generated for the first time. */
public final class ServerChunkEvents {
    public static final Event<Generate> CHUNK_GENERATE = new Event<>(listeners -> (world, chunk) -> {
        for (Generate listener : listeners) {
            listener.onChunkGenerate(world, chunk);
        }
    });

    private ServerChunkEvents() {
    }

    @FunctionalInterface
    public interface Generate {
        void onChunkGenerate(ServerLevel world, LevelChunk chunk);
    }
}
