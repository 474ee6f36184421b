/*
 * Decides, for each mixin class, whether Mixin should weave it, so that only the variant matching
 * the running Minecraft version is applied. onLoad reads the version from the Fabric loader once
 * and stores it in minecraftVersion. shouldApplyMixin then compares each mixin class name with
 * fixed names and checks version ranges. Most pairs split the 1.21 line at a patch number: the
 * older variant gets the low 1.21 patches, and the newer one gets the higher 1.21 patches and
 * every non-1.21 version. Any name not listed is always applied.
 */
package net.coreprotect.mixin;

import java.util.List;
import java.util.Set;

import net.coreprotect.fabric.adapter.FabricVersion;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CoreProtectMixinPlugin implements IMixinConfigPlugin {

    /**
     * Fully qualified mixin class names, compared with mixinClassName by exact string equality. If
     * a name differs from the mixin config's entry, it is never matched here and falls through to
     * the unconditional true at the end of shouldApplyMixin.
     */
    private static final String ABSTRACT_FURNACE_BLOCK_ENTITY = "net.coreprotect.mixin.AbstractFurnaceBlockEntityMixin";
    private static final String ABSTRACT_FURNACE_BLOCK_ENTITY_1_21 = "net.coreprotect.mixin.AbstractFurnaceBlockEntity_v1_21Mixin";
    private static final String CONCRETE_POWDER_UPDATE_SHAPE_1_21_11 = "net.coreprotect.mixin.ConcretePowderUpdateShape_v1_21_11Mixin";
    private static final String CAVE_VINES = "net.coreprotect.mixin.CaveVinesMixin";
    private static final String CAVE_VINES_1_21 = "net.coreprotect.mixin.CaveVines_v1_21Mixin";
    private static final String DISPENSER_BONEMEAL_1_21 = "net.coreprotect.mixin.DispenserBonemealBehavior_v1_21Mixin";
    private static final String DISPENSER_BONEMEAL_1_21_2 = "net.coreprotect.mixin.DispenserBonemealBehavior_v1_21_2Mixin";
    private static final String DISPENSER_BONEMEAL_26_1 = "net.coreprotect.mixin.DispenserBonemealBehaviorMixin";
    private static final String DISPENSER_BONEMEAL_26_2 = "net.coreprotect.mixin.DispenserBonemealBehavior_v26_2Mixin";
    private static final String END_CRYSTAL_HURT = "net.coreprotect.mixin.EndCrystalMixin";
    private static final String END_CRYSTAL_HURT_1_21 = "net.coreprotect.mixin.EndCrystalHurt_v1_21Mixin";
    private static final String ENDER_DRAGON = "net.coreprotect.mixin.EnderDragonMixin";
    private static final String ENDER_DRAGON_1_21 = "net.coreprotect.mixin.EnderDragon_v1_21Mixin";
    private static final String ITEM_FRAME_HURT = "net.coreprotect.mixin.ItemFrameMixin";
    private static final String ITEM_FRAME_HURT_1_21 = "net.coreprotect.mixin.ItemFrameHurt_v1_21Mixin";
    private static final String LIVING_ENTITY_HURT_1_21 = "net.coreprotect.mixin.LivingEntityHurt_v1_21Mixin";
    private static final String LIVING_ENTITY_HURT_1_21_11 = "net.coreprotect.mixin.LivingEntityHurt_v1_21_11Mixin";
    private static final String PORTAL_SHAPE = "net.coreprotect.mixin.PortalShapeMixin";
    private static final String PORTAL_SHAPE_1_21 = "net.coreprotect.mixin.PortalShape_v1_21Mixin";
    private static final String PROJECTILE_SPAWN_1_21_11 = "net.coreprotect.mixin.ProjectileSpawn_v1_21_11Mixin";
    private static final String RAVAGER = "net.coreprotect.mixin.RavagerMixin";
    private static final String RAVAGER_1_21 = "net.coreprotect.mixin.Ravager_v1_21Mixin";
    private static final String SERVER_EXPLOSION = "net.coreprotect.mixin.ServerExplosionMixin";
    private static final String TNT_BLOCK_PRIME = "net.coreprotect.mixin.TntBlockMixin";
    private static final String TNT_BLOCK_PRIME_1_21 = "net.coreprotect.mixin.TntBlockPrime_v1_21Mixin";
    private static final String TRANSPORT_ITEMS_BETWEEN_CONTAINERS = "net.coreprotect.mixin.TransportItemsBetweenContainersMixin";
    private static final String WITHER_BOSS = "net.coreprotect.mixin.WitherBossMixin";
    private static final String WITHER_BOSS_1_21 = "net.coreprotect.mixin.WitherBoss_v1_21Mixin";

    /**
     * Stays UNKNOWN until onLoad runs, so every range check in shouldApplyMixin depends on onLoad
     * having been called first.
     */
    private FabricVersion minecraftVersion = FabricVersion.UNKNOWN;

    @Override
    public void onLoad(String mixinPackage) {
        // This is the only place the field is written; the value comes from the version the Fabric
        // loader reports.
        this.minecraftVersion = FabricVersion.fromLoader(FabricLoader.getInstance());
    }

    @Override
    public String getRefMapperConfig() {
        // Null lets Mixin use the config's default refmap.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // supports12111Api is true for every version outside 1.21 and, within 1.21, from patch 11
        // on; for example, 1.21.10 gives false and 1.21.11 gives true.
        boolean is26_2OrNewer = minecraftVersion.atLeast(26, 2, 0);
        boolean isLegacy121 = minecraftVersion.major() == 1 && minecraftVersion.minor() == 21;
        boolean supports12111Api = !isLegacy121 || minecraftVersion.patch() >= 11;
        // The three 1.21 dispenser bonemeal checks cover patches 0–1, 2–4 and 5 upward without
        // overlap. For 1.21.3 the first fails (3 > 1), the second passes (2 ≤ 3 ≤ 4) and the third
        // fails (3 < 5). Outside 1.21, the 26_1 variant applies below 26.2 and the 26_2 variant
        // applies from 26.2.
        if (DISPENSER_BONEMEAL_1_21.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() <= 1;
        if (DISPENSER_BONEMEAL_1_21_2.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() >= 2 && minecraftVersion.patch() <= 4;
        if (DISPENSER_BONEMEAL_26_1.equals(mixinClassName))
            return isLegacy121 ? minecraftVersion.patch() >= 5 : !is26_2OrNewer;
        if (DISPENSER_BONEMEAL_26_2.equals(mixinClassName))
            return is26_2OrNewer;
        // These older variants apply only to 1.21.0 and 1.21.1.
        if (ABSTRACT_FURNACE_BLOCK_ENTITY_1_21.equals(mixinClassName)
                || END_CRYSTAL_HURT_1_21.equals(mixinClassName)
                || ENDER_DRAGON_1_21.equals(mixinClassName)
                || ITEM_FRAME_HURT_1_21.equals(mixinClassName)
                || LIVING_ENTITY_HURT_1_21.equals(mixinClassName)
                || RAVAGER_1_21.equals(mixinClassName)
                || WITHER_BOSS_1_21.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() <= 1;
        // Counterparts of the group above, applied from 1.21.2 and on every non-1.21 version;
        // together, each pair covers every version without overlap.
        if (ABSTRACT_FURNACE_BLOCK_ENTITY.equals(mixinClassName)
                || END_CRYSTAL_HURT.equals(mixinClassName)
                || ENDER_DRAGON.equals(mixinClassName)
                || ITEM_FRAME_HURT.equals(mixinClassName)
                || LIVING_ENTITY_HURT_1_21_11.equals(mixinClassName)
                || RAVAGER.equals(mixinClassName)
                || WITHER_BOSS.equals(mixinClassName))
            return !isLegacy121 || minecraftVersion.patch() >= 2;
        // The TNT pair splits 1.21 between patches 4 and 5.
        if (TNT_BLOCK_PRIME_1_21.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() <= 4;
        if (TNT_BLOCK_PRIME.equals(mixinClassName))
            return !isLegacy121 || minecraftVersion.patch() >= 5;
        // The portal pair splits 1.21 between patches 1 and 2.
        if (PORTAL_SHAPE_1_21.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() <= 1;
        if (PORTAL_SHAPE.equals(mixinClassName))
            return !isLegacy121 || minecraftVersion.patch() >= 2;
        // The cave vines pair splits 1.21 between patches 8 and 9.
        if (CAVE_VINES_1_21.equals(mixinClassName))
            return isLegacy121 && minecraftVersion.patch() <= 8;
        if (CAVE_VINES.equals(mixinClassName))
            return !isLegacy121 || minecraftVersion.patch() >= 9;
        // These four are skipped on 1.21.0 through 1.21.10 and applied everywhere else.
        if (CONCRETE_POWDER_UPDATE_SHAPE_1_21_11.equals(mixinClassName)
                || PROJECTILE_SPAWN_1_21_11.equals(mixinClassName)
                || SERVER_EXPLOSION.equals(mixinClassName)
                || TRANSPORT_ITEMS_BETWEEN_CONTAINERS.equals(mixinClassName))
            return supports12111Api;
        // Any mixin not named above is applied on every version.
        return true;
    }

    /**
     * Left empty because filtering uses only the mixin name and the version.
     */
    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those listed in the config.
        return null;
    }

    /**
     * Nothing is changed around application; the plugin only filters.
     */
    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
