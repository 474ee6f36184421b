/*
 * Wraps the egg-decreasing call inside destroyEgg so the change is logged under the entity that
 * caused it. The original decreaseEggs runs first, then the block now at the position is read as
 * the after state. The wrapped call's state argument serves as the before state. Only changes with
 * a non-null entity in a server level are logged.
 */
package net.coreprotect.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Locale;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TurtleEggBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(TurtleEggBlock.class)
public abstract class TurtleEggBlockMixin {

    @WrapOperation(
        method = "destroyEgg",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/TurtleEggBlock;decreaseEggs(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V")
    )
    private void coreprotect$logTurtleEggChange(TurtleEggBlock block, Level level, BlockPos pos, BlockState state, Operation<Void> original, Level originalLevel, BlockState originalState, BlockPos originalPos, Entity entity, int chance) {
        // The original runs before anything is read, so the state read below is the result after
        // the eggs are reduced.
        original.call(block, level, pos, state);

        if (entity != null && level instanceof ServerLevel serverLevel) {
            // Fallback actor when the entity type has no registry key.
            String actor = "#entity";
            Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (typeId != null) {
                // Only the path of the registry key is used, lowercased. An entity of type
                // minecraft:zombie gives the actor "#zombie".
                actor = "#" + typeId.getPath().toLowerCase(Locale.ROOT);
            }

            // The state passed to decreaseEggs is the before state, and the re-read block at the
            // same position is the after state.
            FabricEnvironmentalEvents.logEntityBlockChange(serverLevel, actor, pos, state, serverLevel.getBlockState(pos));
        }
    }
}
