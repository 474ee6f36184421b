/*
 * Declares every Minecraft and Fabric call whose shape differs between game versions. It covers
 * permission checks, world and block-state naming, payload and event registration, chunk
 * coordinates, dye colours, block tags, interaction results, chat styles, entity NBT save and
 * load, equipment slots and shelf capture. FabricVersionAdapters picks the implementation for the
 * running version, so callers depend only on this contract.
 */
package net.coreprotect.fabric.adapter;

import java.net.URI;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface FabricVersionAdapter {

    FabricVersion minecraftVersion();

    /**
     * In FabricAdapter the fallback is returned as-is when either argument is null, and a true
     * fallback always grants access.
     */
    boolean hasPermission(CommandSourceStack source, Identifier permission, boolean fallback);

    boolean hasGamemasterPermission(CommandSourceStack source);

    String worldName(Level world);

    String blockStateProperties(BlockState state);

    void registerPayloadTypes();

    void registerMobConversionEvent();

    int chunkX(ChunkPos chunkPos);

    int chunkZ(ChunkPos chunkPos);

    Iterable<DyeColor> dyeColors();

    TagKey<Block> bambooPlantableBlockTag();

    InteractionResult interactionPass();

    InteractionResult interactionSuccess();

    boolean isInteractionPass(InteractionResult result);

    boolean isInteractionSuccess(InteractionResult result);

    Style withRunCommand(Style style, String command);

    Style withShowText(Style style, Component value);

    Style withOpenUrl(Style style, URI uri);

    CompoundTag saveEntity(Entity entity);

    Entity loadEntity(EntityType<?> type, CompoundTag data, ServerLevel level);

    EquipmentSlot equippableSlot(ItemStack stack);

    /**
     * In FabricAdapter, false means the clicked block is not a shelf. True means the click was
     * handled as a shelf interaction, whether or not anything was captured.
     */
    boolean captureShelfInteraction(ServerLevel serverLevel, Player player, BlockPos hitPos, BlockState hitState, BlockHitResult hitResult);

}
