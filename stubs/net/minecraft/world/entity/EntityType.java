// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.golem.CopperGolem;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.level.Level;

/**
 * A kind of entity: a factory plus its registry id ({@code minecraft:<lower constant name>} in
 * {@link BuiltInRegistries#ENTITY_TYPE}). Types without a factory (PLAYER) cannot be created.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Allay> ALLAY = register("allay", Allay::new);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new);
    public static final EntityType<CopperGolem> COPPER_GOLEM = register("copper_golem", CopperGolem::new);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new);
    public static final EntityType<EndCrystal> END_CRYSTAL = register("end_crystal", EndCrystal::new);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new);
    public static final EntityType<Fox> FOX = register("fox", Fox::new);
    public static final EntityType<Ghast> GHAST = register("ghast", Ghast::new);
    public static final EntityType<ItemFrame> GLOW_ITEM_FRAME = register("glow_item_frame", ItemFrame::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new);
    public static final EntityType<Painting> PAINTING = register("painting", Painting::new);
    public static final EntityType<Pig> PIG = register("pig", Pig::new);
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new);
    public static final EntityType<MinecartTNT> TNT_MINECART = register("tnt_minecart", MinecartTNT::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new);
    public static final EntityType<WitherSkull> WITHER_SKULL = register("wither_skull", WitherSkull::new);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new);

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(factory));
    }

    /** A new entity of this type in the level (not added to it), or null when the type has no factory. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Creates an entity of the given type and restores what {@link Entity#save} wrote (UUID, position,
     * rotation, custom name visibility, fall distance). Passengers are not modelled. The mapper is applied
     * to the result; nothing is added to the level.
     */
    public static Entity loadEntityRecursive(EntityType<?> type, CompoundTag data, Level level, EntitySpawnReason reason,
            Function<Entity, Entity> mapper) {
        if (type == null || data == null) {
            return null;
        }
        Entity entity = type.create(level, reason);
        if (entity == null) {
            return null;
        }
        entity.load(data);
        return mapper == null ? entity : mapper.apply(entity);
    }

    @Override
    public String toString() {
        return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
