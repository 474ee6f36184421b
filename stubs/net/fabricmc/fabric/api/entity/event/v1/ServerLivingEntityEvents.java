// Stand-in for Fabric API: a plain replacement so the mod can compile and run here; not the real library.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.Mob;

/** Living entity events on the server. MOB_CONVERSION fires when a mob turns into another mob. */
public final class ServerLivingEntityEvents {
    public static final Event<MobConversion> MOB_CONVERSION = new Event<>(listeners -> (previous, converted, conversionContext) -> {
        for (MobConversion listener : listeners) {
            listener.onConversion(previous, converted, conversionContext);
        }
    });

    private ServerLivingEntityEvents() {
    }

    @FunctionalInterface
    public interface MobConversion {
        /** conversionContext may be null. */
        void onConversion(Mob previous, Mob converted, ConversionParams conversionContext);
    }
}
