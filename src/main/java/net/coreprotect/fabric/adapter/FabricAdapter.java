/*
 * Base version adapter that the factory list falls back to when no newer factory matches. Most
 * methods turn null input into a neutral result (empty string, zero, null or the caller's
 * fallback) instead of throwing. It flattens block states into sorted lowercase key=value text,
 * saves entities to NBT and rebuilds them from it, registers the mod's network payload codecs and
 * its mob-conversion listener, and routes shelf clicks to container capture. The only stored state
 * is the version, which is fixed at construction.
 */
package net.coreprotect.fabric.adapter;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.network.CoreProtectPayloads;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public class FabricAdapter implements FabricVersionAdapter {

    private final FabricVersion minecraftVersion;

    public FabricAdapter(FabricVersion minecraftVersion) {
        // Null becomes UNKNOWN, so minecraftVersion() never returns null.
        this.minecraftVersion = minecraftVersion == null ? FabricVersion.UNKNOWN : minecraftVersion;
    }

    @Override
    public FabricVersion minecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public boolean hasPermission(CommandSourceStack source, Identifier permission, boolean fallback) {
        // A null source or permission returns the fallback unchanged. Otherwise the permission
        // identifier is not consulted: a true fallback wins, and a false one falls through to the
        // gamemaster-level check. For example, fallback false with an operator source at
        // gamemaster level gives true.
        if (source == null || permission == null) {
            return fallback;
        }

        return fallback || source.permissions()
            .hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    @Override
    public boolean hasGamemasterPermission(CommandSourceStack source) {
        return source != null && source.permissions()
            .hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    @Override
    public String worldName(Level world) {
        // Uses the dimension identifier, for example "minecraft:overworld". A null world gives "".
        return world == null ? "" : world.dimension()
            .identifier()
            .toString();
    }

    @Override
    public String blockStateProperties(BlockState state) {
        if (state == null) {
            return "";
        }

        // Each property becomes a name=value token, and blank tokens are dropped. The rest are
        // sorted and joined with commas, so the text does not depend on property iteration order.
        // For example, half=top and facing=north give "facing=north,half=top". A state with no
        // properties gives "".
        return state.getValues()
            .map(FabricAdapter::propertyToken)
            .filter(token -> !token.isBlank())
            .sorted()
            .reduce((left, right) -> left + "," + right)
            .orElse("");
    }

    @Override
    public void registerPayloadTypes() {
        // The handshake request is registered only in the server-bound direction. The handshake
        // response and the data payload are registered only in the client-bound direction.
        PayloadTypeRegistry.serverboundPlay()
            .register(CoreProtectPayloads.HandshakeRequestPayload.TYPE, CoreProtectPayloads.HandshakeRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay()
            .register(CoreProtectPayloads.HandshakeResponsePayload.TYPE, CoreProtectPayloads.HandshakeResponsePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay()
            .register(CoreProtectPayloads.DataPayload.TYPE, CoreProtectPayloads.DataPayload.CODEC);
    }

    @Override
    public void registerMobConversionEvent() {
        // The conversion context is ignored; only the old and new entities are forwarded.
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, ignoredConversionContext) -> FabricEntityEvents.mobConversion(previous, converted));
    }

    @Override
    public int chunkX(ChunkPos chunkPos) {
        // A null position maps to 0, the same result as a real chunk at coordinate 0.
        return chunkPos == null ? 0 : chunkPos.x();
    }

    @Override
    public int chunkZ(ChunkPos chunkPos) {
        return chunkPos == null ? 0 : chunkPos.z();
    }

    @Override
    public Iterable<DyeColor> dyeColors() {
        return DyeColor.VALUES;
    }

    @Override
    public TagKey<Block> bambooPlantableBlockTag() {
        return BlockTags.SUPPORTS_BAMBOO;
    }

    @Override
    public InteractionResult interactionPass() {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interactionSuccess() {
        // Returns SUCCESS_SERVER, which isInteractionSuccess accepts. A value from here therefore
        // always tests as a success, while other results such as CONSUME test false.
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public boolean isInteractionPass(InteractionResult result) {
        return result == InteractionResult.PASS;
    }

    @Override
    public boolean isInteractionSuccess(InteractionResult result) {
        return result == InteractionResult.SUCCESS || result == InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public Style withRunCommand(Style style, String command) {
        // A null style starts from Style.EMPTY. The command string is passed through as given.
        Style base = style == null ? Style.EMPTY : style;
        return base.withClickEvent(new ClickEvent.RunCommand(command));
    }

    @Override
    public Style withShowText(Style style, Component value) {
        Style base = style == null ? Style.EMPTY : style;
        return base.withHoverEvent(new HoverEvent.ShowText(value));
    }

    @Override
    public Style withOpenUrl(Style style, URI uri) {
        // A null URI returns the input style untouched, which may itself be null. The other two
        // style helpers replace a null style with EMPTY.
        if (uri == null) {
            return style;
        }
        Style base = style == null ? Style.EMPTY : style;
        return base.withClickEvent(new ClickEvent.OpenUrl(uri));
    }

    @Override
    public CompoundTag saveEntity(Entity entity) {
        if (entity == null) {
            return null;
        }

        // Serialization problems go to the discarding reporter, and registry-backed values are
        // resolved through the entity's own registry access. The method returns null when the
        // entity is null or when save reports false.
        TagValueOutput valueOutput = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
        return entity.save(valueOutput) ? valueOutput.buildResult() : null;
    }

    @Override
    public Entity loadEntity(EntityType<?> type, CompoundTag data, ServerLevel level) {
        if (type == null || data == null || level == null) {
            return null;
        }

        // The recursive loader also rebuilds any passengers stored in the data. The identity
        // mapper hands each loaded entity back as created.
        return EntityType.loadEntityRecursive(type, data, level, EntitySpawnReason.COMMAND, entity -> entity);
    }

    @Override
    public EquipmentSlot equippableSlot(ItemStack stack) {
        // A null or empty stack gives null, which is the same result as an item without an
        // EQUIPPABLE component.
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable == null ? null : equippable.slot();
    }

    @Override
    public boolean captureShelfInteraction(ServerLevel serverLevel, Player player, BlockPos hitPos, BlockState hitState, BlockHitResult hitResult) {
        // False means the block is not a shelf, so the caller can try other handling. Every shelf
        // click returns true, even when nothing is captured.
        if (!(hitState.getBlock() instanceof ShelfBlock shelfBlock)) {
            return false;
        }

        // A click on any face other than the shelf's front is consumed without capturing anything.
        if (hitResult.getDirection() != shelfBlock.getFacing(hitState)) {
            return true;
        }

        // With no connected group, only the clicked shelf is captured. Otherwise each connected
        // position is read again and captured only if it still holds a shelf, so three connected
        // shelves give three capture calls.
        List<BlockPos> shelfPositions = shelfBlock.getAllBlocksConnectedTo(serverLevel, hitPos);
        if (shelfPositions == null || shelfPositions.isEmpty()) {
            FabricContainerEvents.captureDirectContainerInteraction(serverLevel, player, hitPos, hitState);
            return true;
        }

        for (BlockPos shelfPos : shelfPositions) {
            BlockState shelfState = serverLevel.getBlockState(shelfPos);
            if (shelfState == null || !(shelfState.getBlock() instanceof ShelfBlock)) {
                continue;
            }

            FabricContainerEvents.captureDirectContainerInteraction(serverLevel, player, shelfPos, shelfState);
        }

        return true;
    }

    private static String propertyToken(Property.Value<?> propertyValue) {
        // Returns "" when any part is missing, and blockStateProperties then filters that token
        // out.
        if (propertyValue == null || propertyValue.property() == null || propertyValue.valueName() == null) {
            return "";
        }
        return sanitizeToken(propertyValue.property()
            .getName()) + "=" + sanitizeToken(propertyValue.valueName());
    }

    protected static String sanitizeToken(String value) {
        // Null becomes "". Lower-casing uses Locale.ROOT, so the result does not change with the
        // server's default locale. For example, " Half Top " becomes "half_top".
        return Objects.requireNonNullElse(value, "")
            .trim()
            .toLowerCase(Locale.ROOT)
            .replace(' ', '_');
    }

}
