/*
 * Applies the same capture-and-log pair as PortalShapeMixin to net.minecraft.class_2424. Its
 * fields and method are named directly with remap=false, so Mixin uses those names without
 * mapping. The level comes from field_11318 rather than from a parameter. The rectangle runs from
 * field_11316, up field_11312 - 1 blocks and along field_11314 for field_11311 - 1 blocks. Its
 * prior states stay on the instance until method_10363 returns and are then passed to
 * FabricEnvironmentalEvents.logPortalChanges.
 */
package net.coreprotect.mixin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_2424", remap = false)
public abstract class PortalShape_v1_21Mixin {

    @Shadow @Final private LevelAccessor field_11318;
    @Shadow @Final private BlockPos field_11316;
    @Shadow @Final private Direction field_11314;
    @Shadow @Final private int field_11312;
    @Shadow @Final private int field_11311;

    @Unique
    private Map<BlockPos, BlockState> coreprotect$portalBefore;

    @Inject(method = "method_10363", at = @At("HEAD"), remap = false)
    private void coreprotect$capturePortalBefore(CallbackInfo ci) {
        if (!(this.field_11318 instanceof ServerLevel serverLevel)) {
            this.coreprotect$portalBefore = Map.of();
            return;
        }
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        // For a 2-wide, 3-high rectangle this visits 6 positions. Each is copied with immutable()
        // because betweenClosed yields one reused mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(this.field_11316, this.field_11316.relative(Direction.UP, this.field_11312 - 1).relative(this.field_11314, this.field_11311 - 1))) {
            BlockPos immutable = pos.immutable();
            before.put(immutable, serverLevel.getBlockState(immutable));
        }
        this.coreprotect$portalBefore = before;
    }

    @Inject(method = "method_10363", at = @At("RETURN"), remap = false)
    private void coreprotect$recordPortalBlocks(CallbackInfo ci) {
        Map<BlockPos, BlockState> before = this.coreprotect$portalBefore;
        // Clearing the field first keeps the states from one call out of the next call on the same
        // instance.
        this.coreprotect$portalBefore = null;
        if (!(this.field_11318 instanceof ServerLevel serverLevel) || before == null) {
            return;
        }
        FabricEnvironmentalEvents.logPortalChanges(serverLevel, before);
    }
}
