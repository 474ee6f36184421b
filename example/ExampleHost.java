// Example host: a stand-in for the game server and its loader, doing the host's part so the mod can
// be started and tried here. It is not the game: mixins are not woven, so where the game would run a
// mixin's hook, this host calls the event method that the hook calls, at the same point.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.selector.CuboidRegionSelector;
import com.sk89q.worldedit.world.World;

import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricPlayerEvents;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Reads fabric.mod.json, starts its main entrypoint, starts a server with three flat worlds, then
 * takes one line at a time from standard input until "stop" (see the README for the lines).
 * Usage: ExampleHost [folder], default "run"; the mod's settings go to folder/config/coreprotect.
 */
public final class ExampleHost {

    /**
     * Top of the stone ground in every world; a joined player stands one block above it at y 64,
     * and "place" clicks the block below the target, so placing at y 64 clicks the top face of the
     * ground block at y 63.
     */
    private static final int GROUND_TOP = 63;
    /** Between lines the host waits about as long as a player does, so background writes land. */
    private static final long PACE_MILLIS = 150L;

    /**
     * Only the key "" is used; its value counts the console messages already printed, so each
     * flush prints just the new ones.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final Map<String, Integer> consoleSeen = new HashMap<>();
    /**
     * The player that player-acting lines run as; null before the first join and after a quit, and
     * player() then throws, which the line loop prints.
     */
    private ServerPlayer current;
    /**
     * Window id for the next opened container menu, counting up from 1 so each opened menu gets
     * its own id.
     */
    private int nextMenuId = 1;

    /**
     * The folder is the first argument or "run"; lines are read from standard input as UTF-8.
     */
    public static void main(String[] args) throws Exception {
        new ExampleHost().run(Path.of(args.length > 0 ? args[0] : "run"), new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /**
     * The loader's folders and the known mods are set before any entrypoint runs, because
     * CoreProtect's onInitialize reads its settings from the config folder and asks whether
     * "worldedit" is loaded.
     */
    private void run(Path folder, Reader input) throws Exception {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(folder);
        loader.setConfigDir(folder.resolve("config"));
        loader.addMod("minecraft", "Minecraft", MinecraftServer.VERSION);
        loader.addMod("worldedit", "WorldEdit", "7.3.0");
        JsonObject mod;
        try (Reader reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        loader.addMod(mod.get("id").getAsString(), mod.get("name").getAsString(), mod.get("version").getAsString());
        // Each class under entrypoints.main is built through its no-argument constructor and
        // initialized in the listed order, so its event handlers are registered before any world
        // exists or the server starts.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }

        // Overworld, nether and end each get flat stone up to GROUND_TOP, so any coordinate at or
        // below y 63 holds stone at first.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(server, dimension);
            level.setFlatGround(GROUND_TOP, Blocks.STONE.defaultBlockState());
            server.addLevel(level);
        }
        server.getCommands();
        server.start();
        print("[host] server started (game " + MinecraftServer.VERSION + ")");

        BufferedReader lines = new BufferedReader(input);
        String line;
        // Input ends at end of stream or at a line that is "stop" once trimmed; blank lines and
        // lines starting with "#" are skipped without a tick.
        while ((line = lines.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A RuntimeException from one line, such as a bad number or no current player, is
            // printed and the next line is read; an IOException ends the run.
            try {
                handle(line);
            } catch (RuntimeException exception) {
                print("[host] " + line + ": " + exception);
            }
            // After every handled line, failing or not, one tick runs, the output is printed and
            // the loop pauses, in that order, so tasks queued by the line run before its output is
            // shown.
            server.runTick();
            flushOutput();
            Thread.sleep(PACE_MILLIS);
        }
        // One more flush after stopping prints what was sent while the server stopped.
        server.stop();
        flushOutput();
        print("[host] server stopped");
    }

    private void handle(String line) throws IOException {
        // Lines arrive trimmed, so words[0] is the keyword; "place stone 1 64 0" splits into
        // place, stone, 1, 64, 0.
        String[] words = line.split(" +");
        if (line.startsWith("/")) {
            // The packet handler's command hook logs the line, then the dispatcher runs it.
            ServerPlayer player = player();
            // Logged before the packet is handled, the order the command hook and dispatcher take,
            // without the leading slash.
            FabricPlayerEvents.logCommand(player, line.substring(1));
            player.connection.handleChatCommand(new ServerboundChatCommandPacket(line.substring(1)));
            return;
        }
        switch (words[0]) {
            // substring(8) drops "console " with its space: "console co help" runs "co help" as
            // the server.
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8).trim());
            // "join alice op" gives permission level 4; any other third word or none gives 0.
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            // The player leaves the player list and the world, and later lines need another "join"
            // or "as".
            case "quit" -> {
                server.getPlayerList().remove(player());
                current.discard();
                current = null;
            }
            // Switches which joined player the following lines act as, without moving anyone.
            case "as" -> current = server.getPlayerList().getPlayerByName(words[1]);
            case "at" -> {
                // An optional fifth word names the world, "minecraft:" added when it has no
                // namespace; without it the player stays in their own world.
                ServerLevel level = words.length > 4 ? level(words[4]) : player().level();
                if (level == null) {
                    print("[host] no such world: " + words[4]);
                    return;
                }
                // X and Z get 0.5 to stand on the block's center: "at 10 64 -3 the_nether" lands
                // at 10.5, 64, -2.5 in minecraft:the_nether.
                player().teleportTo(level, Integer.parseInt(words[1]) + 0.5, Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]) + 0.5, Set.of(), 0f, 0f, true);
            }
            case "where" -> {
                BlockPos pos = player().blockPosition();
                print("[host] " + player().getScoreboardName() + " is in " + player().level().dimension().identifier()
                    + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            }
            // "place ID X Y Z": the coordinates start at the third word.
            case "place" -> place(words[1], pos(words, 2));
            case "break" -> breakBlock(pos(words, 1));
            // Only the attack callback runs; the block stays, unlike "break".
            case "hit" -> AttackBlockCallback.EVENT.invoker().interact(player(), player().level(), InteractionHand.MAIN_HAND, pos(words, 1), Direction.UP);
            case "use" -> use(pos(words, 1));
            case "put" -> put(item(words[1]), Integer.parseInt(words[2]));
            case "take" -> take(item(words[1]), Integer.parseInt(words[2]));
            // substring(5) drops "chat " so the message keeps its inner spaces.
            case "chat" -> chat(line.substring(5));
            // Without a number the hello carries protocol 1.
            case "handshake" -> handshake(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            // substring(8) drops "suggest "; a leading slash on the command is optional.
            case "suggest" -> suggest(line.substring(8).trim());
            // The loop always runs one more tick after the line, so "tick 20" runs 19 here plus
            // that one, and a bare "tick" adds none.
            case "tick" -> server.runTicks(words.length > 1 ? Integer.parseInt(words[1]) - 1 : 0);
            // "we-select X1 Y1 Z1 X2 Y2 Z2": the second corner starts at the fifth word.
            case "we-select" -> weSelect(pos(words, 1), pos(words, 4));
            // The item must be a BlockItem; any other item fails the cast, and the
            // ClassCastException is printed by the line loop.
            case "we-set" -> weSet(((BlockItem) item(words[1])).getBlock().defaultBlockState());
            default -> print("[host] unknown line: " + line);
        }
    }

    private void join(String name, boolean op) {
        // Same derivation as an offline-mode server: the name always maps to the same name-based
        // UUID, so a player who rejoins keeps one identity in the log.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
        // Block center of 0, 0, standing on the ground top.
        player.setPos(0.5, GROUND_TOP + 1, 0.5);
        player.setPermissionLevel(op ? 4 : 0);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().placeNewPlayer(player);
        // A join makes the new player current, replacing any earlier one.
        current = player;
    }

    /** A right click on the top of the block below, holding the block's item, as a player places it. */
    private void place(String id, BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = player.level();
        // One item in the main hand, as a real placement holds it; the hand is emptied again at
        // the end.
        ItemStack stack = new ItemStack(item(id), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click hits the UP face of the block below, so the placement context's clicked
        // position is pos itself: "place stone 0 64 0" clicks 0 63 0 and places at 0 64 0.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false);
        // A result other than PASS means a listener took the click, and nothing is placed.
        if (UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) {
            return;
        }
        BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit);
        // Items that are not blocks, or a position that cannot take the block, place nothing.
        if (stack.getItem() instanceof BlockItem blockItem && context.canPlace()) {
            level.setBlock(context.getClickedPos(), blockItem.getBlock().getStateForPlacement(context), Block.UPDATE_ALL);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /** A left click starts mining; the break events surround the block's removal. */
    private void breakBlock(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = player.level();
        // A result other than PASS from the attack callback stops the break before the break
        // events.
        if (AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP) != InteractionResult.PASS) {
            return;
        }
        // State and block entity are read before the block is removed so the AFTER event gets what
        // was there.
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A BEFORE listener returning false cancels the break and the block stays.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    /** A right click with an empty hand; a container opens its menu. */
    private void use(BlockPos pos) {
        ServerPlayer player = player();
        ServerLevel level = player.level();
        // The hand is emptied first so the click is an empty-hand use.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        if (UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) {
            return;
        }
        // Only a block entity that is a Container opens a menu; any other block changes nothing.
        if (level.getBlockEntity(pos) instanceof Container container) {
            player.containerMenu = new ChestMenu(nextMenuId++, player.getInventory(), container);
        }
    }

    /** Puts COUNT of the item into the open container: pick the stack up, drop it on a free slot. */
    private void put(Item item, int count) {
        ChestMenu menu = menu();
        // A ChestMenu lists container slots, then 27 main-inventory slots, then the hotbar, so the
        // first hotbar slot is size + 27: 27 + 27 = 54 for a single chest.
        int hotbar = menu.getContainer().getContainerSize() + 27;
        // Inventory slot 0 is that first hotbar slot.
        player().getInventory().setItem(0, new ItemStack(item, count));
        // Left click with an empty cursor picks up the whole stack.
        click(hotbar, 0);
        // Each empty or same-item container slot gets a left click that drops or merges the
        // carried stack, until the cursor is empty or the container ends.
        for (int slot = 0; slot < menu.getContainer().getContainerSize() && !menu.getCarried().isEmpty(); slot++) {
            ItemStack there = menu.getSlot(slot).getItem();
            if (there.isEmpty() || there.is(item)) {
                click(slot, 0);
            }
        }
        // What did not fit goes back to the hotbar slot it came from.
        if (!menu.getCarried().isEmpty()) {
            click(hotbar, 0);
        }
    }

    /** Takes COUNT of the item: pick a stack up, put back one at a time what is not taken, keep the rest. */
    private void take(Item item, int count) {
        ChestMenu menu = menu();
        int size = menu.getContainer().getContainerSize();
        // Only the first container slot holding the item is taken from.
        for (int slot = 0; slot < size; slot++) {
            if (menu.getSlot(slot).getItem().is(item)) {
                // Left click picks up that slot's whole stack.
                click(slot, 0);
                // Each right click puts one item back, until exactly COUNT is carried: with 10 in
                // the slot and count 3, seven clicks leave 3 carried and 7 in the slot; a count of
                // 0 puts all back.
                while (menu.getCarried().getCount() > count) {
                    click(slot, 1);
                }
                // Player slots follow the container's; each left click on an empty one drops the
                // whole carried stack, so the loop stops after one.
                for (int own = size; own < menu.slots.size() && !menu.getCarried().isEmpty(); own++) {
                    if (menu.getSlot(own).getItem().isEmpty()) {
                        click(own, 0);
                    }
                }
                return;
            }
        }
        print("[host] the container holds no " + BuiltInRegistries.ITEM.getKey(item));
    }

    /** A menu click as the packet handler takes it: the click hook, then the menu. */
    private void click(int slot, int button) {
        ServerPlayer player = player();
        // The click hook runs before the menu changes, the order the packet handler keeps.
        FabricContainerEvents.recordMenuAction(player);
        player.containerMenu.clicked(slot, button, ClickType.PICKUP, player);
    }

    /** The packet handler's chat hook sees the message, then it is broadcast through the chat event. */
    private void chat(String text) {
        ServerPlayer player = player();
        // The message is unsigned, built from the player's UUID and the text.
        PlayerChatMessage message = PlayerChatMessage.unsigned(player.getUUID(), text);
        // The hook gets the decorated content as plain text before the broadcast.
        FabricPlayerEvents.logChatPacket(player, message.decoratedContent().getString());
        player.connection.broadcastChatMessage(message);
    }

    /** The client's hello on coreprotect:handshake: mod version, mod id and protocol. */
    private void handshake(int protocol) throws IOException {
        // Each writeUTF writes a two-byte length, then the text in modified UTF-8; the protocol
        // follows as a four-byte int.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF("1.0.0");
            out.writeUTF("coreprotect");
            out.writeInt(protocol);
        }
        // The three fields go into the body as one byte array, then are handed to the networking
        // layer as if the player had sent them on coreprotect:handshake.
        FriendlyByteBuf body = new FriendlyByteBuf().writeByteArray(bytes.toByteArray());
        ServerPlayNetworking.receive(player(), Identifier.fromNamespaceAndPath("coreprotect", "handshake"), body.toByteArray());
    }

    private void suggest(String line) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        String input = line.startsWith("/") ? line.substring(1) : line;
        // Parsed with the current player's command source, so only what that player may use is
        // suggested; join() waits for the completion result.
        List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(input, player().createCommandSourceStack())).join().getList();
        print("[host] suggestions: " + String.join(" ", list.stream().map(Suggestion::getText).toList()));
    }

    private void weSelect(BlockPos first, BlockPos second) {
        var adapter = com.sk89q.worldedit.fabric.FabricAdapter.get();
        Actor actor = adapter.fromNativePlayer(player());
        World world = adapter.fromNativeWorld(player().level());
        // The two corners, in the player's current world, become a cuboid selection on that
        // player's WorldEdit session.
        WorldEdit.getInstance().getSessionManager().get(actor).setRegionSelector(world, new CuboidRegionSelector(world,
            BlockVector3.at(first.getX(), first.getY(), first.getZ()), BlockVector3.at(second.getX(), second.getY(), second.getZ())));
    }

    /** The player fills the selection through an edit session, as WorldEdit's //set does. */
    private void weSet(BlockState state) throws IOException {
        var adapter = com.sk89q.worldedit.fabric.FabricAdapter.get();
        Actor actor = adapter.fromNativePlayer(player());
        World world = adapter.fromNativeWorld(player().level());
        // The session is built for the player's actor, so the edit is made as that player.
        try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder().world(world).actor(actor).build()) {
            int changed = session.setBlocks(WorldEdit.getInstance().getSessionManager().get(actor).getSelection(world),
                adapter.fromNativeBlockState(state));
            // changed is the number of blocks the fill affected.
            print("[host] " + changed + " blocks changed");
        } catch (com.sk89q.worldedit.WorldEditException exception) {
            // A WorldEdit failure, such as no complete selection, is printed and the run goes on.
            print("[host] " + exception.getMessage());
        }
    }

    /** Prints what the mod sent to each player and to the console since the last line. */
    private void flushOutput() {
        List<Component> console = server.getSystemMessages();
        // Starts after the last printed message: with 5 console messages and 3 seen, messages 3
        // and 4 are printed and 5 is stored.
        for (int i = consoleSeen.getOrDefault("", 0); i < console.size(); i++) {
            print("[Server] " + console.get(i).getString());
        }
        consoleSeen.put("", console.size());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String name = player.getScoreboardName();
            // Each player's chat messages are printed under their name and then cleared, so
            // nothing prints twice.
            for (Component message : player.getSentMessages()) {
                print("[" + name + "] " + message.getString());
            }
            player.clearSentMessages();
            for (CustomPacketPayload payload : player.connection.sentPayloads()) {
                // Each payload is encoded through the clientbound play registry and printed as hex
                // with its channel id; the sent list is cleared afterwards.
                byte[] bytes = PayloadTypeRegistry.clientboundPlay().encode(payload, new FriendlyByteBuf());
                print("[" + name + "] payload " + payload.type().id() + " " + HexFormat.of().formatHex(bytes));
            }
            player.connection.clearSentPackets();
        }
    }

    private static void print(String text) {
        System.out.println(text.replaceAll("\u00A7.", ""));
    }

    private ServerPlayer player() {
        if (current == null) {
            throw new IllegalStateException("no current player: use join NAME");
        }
        return current;
    }

    private ChestMenu menu() {
        if (!(player().containerMenu instanceof ChestMenu menu)) {
            throw new IllegalStateException("no open container: use X Y Z on one first");
        }
        return menu;
    }

    private ServerLevel level(String name) {
        // A name without a namespace gets "minecraft:"; an unknown world gives null, which "at"
        // reports.
        Identifier id = Identifier.parse(name.contains(":") ? name : "minecraft:" + name);
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    private static Item item(String id) {
        // Ids without a namespace get "minecraft:", so "stone" and "minecraft:stone" name the same
        // item.
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id.contains(":") ? id : "minecraft:" + id));
    }

    private static BlockPos pos(String[] words, int from) {
        // Three integers from the given index; a missing or non-numeric word throws a
        // RuntimeException that the line loop prints.
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }
}
