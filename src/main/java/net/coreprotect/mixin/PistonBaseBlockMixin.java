/*
 * Logs blocks moved or broken by a piston. At the head of PistonBaseBlock.moveBlocks it resolves
 * the push structure again while the world is still unchanged and stores the resulting batch on a
 * per-thread stack. At return it pops that batch and passes it to
 * FabricEnvironmentalEvents.logPistonMoves, but only if the move succeeded on a ServerLevel. Each
 * batch holds checks, which are the prior states of positions about to be overwritten, and moves,
 * one per broken or pushed block.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PistonBaseBlock.class)
public abstract class PistonBaseBlockMixin {

    /**
     * This is a stack rather than a single slot, so nested moveBlocks calls on one thread each pop
     * their own batch.
     */
    @Unique
    private static final ThreadLocal<Deque<FabricEnvironmentalEvents.PistonMoveBatch>> coreprotect$pistonMoves =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "moveBlocks", at = @At("HEAD"))
    private void coreprotect$capturePistonMoves(Level level, BlockPos ownPos, Direction facing, boolean rising, CallbackInfoReturnable<Boolean> cir) {
        coreprotect$pistonMoves.get().push(snapshotPistonMoves(level, ownPos, facing, rising));
    }

    @Inject(method = "moveBlocks", at = @At("RETURN"))
    private void coreprotect$logPistonMoves(Level level, BlockPos ownPos, Direction facing, boolean rising, CallbackInfoReturnable<Boolean> cir) {
        Deque<FabricEnvironmentalEvents.PistonMoveBatch> pending = coreprotect$pistonMoves.get();
        // The batch is popped before the success test, so a failed move still consumes it; the
        // thread-local is removed once the stack is empty.
        FabricEnvironmentalEvents.PistonMoveBatch batch = pending.isEmpty() ? FabricEnvironmentalEvents.PistonMoveBatch.EMPTY : pending.pop();
        if (pending.isEmpty()) {
            coreprotect$pistonMoves.remove();
        }
        if (!cir.getReturnValueZ() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        FabricEnvironmentalEvents.logPistonMoves(serverLevel, batch);
    }

    @Unique
    private static FabricEnvironmentalEvents.PistonMoveBatch snapshotPistonMoves(Level level, BlockPos ownPos, Direction facing, boolean rising) {
        // Non-server levels and missing arguments yield the shared empty batch, which the return
        // hook still pops.
        if (!(level instanceof ServerLevel) || ownPos == null || facing == null) {
            return FabricEnvironmentalEvents.PistonMoveBatch.EMPTY;
        }
        // The resolver is built with the same arguments moveBlocks receives; if resolve() reports
        // that the structure can't move, nothing is recorded.
        PistonStructureResolver structureHelper = new PistonStructureResolver(level, ownPos, facing, rising);
        if (!structureHelper.resolve()) {
            return FabricEnvironmentalEvents.PistonMoveBatch.EMPTY;
        }
        List<FabricEnvironmentalEvents.PistonMove> moves = new ArrayList<>();
        List<FabricEnvironmentalEvents.PistonCheck> checks = new ArrayList<>();
        // The position directly in front of the piston is checked even when nothing is pushed, and
        // it may also appear again as a move source.
        BlockPos push = ownPos.relative(facing);
        BlockState pushState = level.getBlockState(push);
        if (pushState != null) {
            checks.add(new FabricEnvironmentalEvents.PistonCheck(push.immutable(), pushState));
        }
        // Broken blocks get no destination and the flag set to true; air entries are skipped.
        for (BlockPos broken : structureHelper.getToDestroy()) {
            BlockState state = level.getBlockState(broken);
            if (state != null && !state.isAir()) {
                moves.add(new FabricEnvironmentalEvents.PistonMove(broken.immutable(), state, null, true));
            }
        }
        Direction pushDirection = structureHelper.getPushDirection();
        for (BlockPos from : structureHelper.getToPush()) {
            BlockState fromState = level.getBlockState(from);
            if (fromState == null || fromState.isAir()) {
                continue;
            }
            // Example: a piston at (0,64,0) facing east that pushes stone at (1,64,0), with
            // getPushDirection east, gives checks at (1,64,0) and (2,64,0) and one move from
            // (1,64,0) to (2,64,0).
            BlockPos to = from.relative(pushDirection);
            BlockState toState = level.getBlockState(to);
            if (toState != null) {
                checks.add(new FabricEnvironmentalEvents.PistonCheck(to.immutable(), toState));
            }
            moves.add(new FabricEnvironmentalEvents.PistonMove(from.immutable(), fromState, to.immutable(), false));
        }
        return new FabricEnvironmentalEvents.PistonMoveBatch(List.copyOf(checks), List.copyOf(moves));
    }
}
