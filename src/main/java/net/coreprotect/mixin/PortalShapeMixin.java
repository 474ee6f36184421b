/*
 * Logs the blocks a portal fills in. Before createPortalBlocks runs, the HEAD hook records the
 * state of every position in the width-by-height rectangle starting at bottomLeft and keeps that
 * map on this shape instance. The RETURN hook takes the map, clears the field and passes the map
 * to FabricEnvironmentalEvents.logPortalChanges. Only ServerLevel worlds are logged.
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
import net.minecraft.world.level.portal.PortalShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PortalShape.class)
public abstract class PortalShapeMixin {

    @Shadow @Final private BlockPos bottomLeft;
    @Shadow @Final private Direction rightDir;
    @Shadow @Final private int height;
    @Shadow @Final private int width;

    /**
     * Block states inside the portal rectangle, captured before createPortalBlocks fills it.
     */
    @Unique
    private Map<BlockPos, BlockState> coreprotect$portalBefore;

    @Inject(method = "createPortalBlocks", at = @At("HEAD"))
    private void coreprotect$capturePortalBefore(LevelAccessor world, CallbackInfo ci) {
        if (!(world instanceof ServerLevel serverLevel)) {
            this.coreprotect$portalBefore = Map.of();
            return;
        }
        Map<BlockPos, BlockState> before = new LinkedHashMap<>();
        // The far corner is height-1 blocks up and width-1 blocks along rightDir. For example,
        // bottomLeft (10,64,5) with rightDir east, width 2 and height 3 gives (11,66,5), which
        // covers 6 positions.
        for (BlockPos pos : BlockPos.betweenClosed(this.bottomLeft, this.bottomLeft.relative(Direction.UP, this.height - 1).relative(this.rightDir, this.width - 1))) {
            // betweenClosed reuses one mutable position while iterating, so each key must be an
            // immutable copy; otherwise all entries would share the same key.
            BlockPos immutable = pos.immutable();
            before.put(immutable, serverLevel.getBlockState(immutable));
        }
        this.coreprotect$portalBefore = before;
    }

    @Inject(method = "createPortalBlocks", at = @At("RETURN"))
    private void coreprotect$recordPortalBlocks(LevelAccessor world, CallbackInfo ci) {
        Map<BlockPos, BlockState> before = this.coreprotect$portalBefore;
        // The field is cleared before the checks so a later call on the same instance never reuses
        // stale states; null means no capture ran.
        this.coreprotect$portalBefore = null;
        if (!(world instanceof ServerLevel serverLevel) || before == null) {
            return;
        }
        FabricEnvironmentalEvents.logPortalChanges(serverLevel, before);
    }
}
