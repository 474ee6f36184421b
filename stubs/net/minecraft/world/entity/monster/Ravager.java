// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Ravager extends PathfinderMob {
    public Ravager(EntityType<? extends Ravager> type, Level level) {
        super(type, level);
    }
}
