// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server.permissions;

/** The command permission levels: moderator 1, gamemaster 2, admin 3, owner 4. */
public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission("commands/moderator", 1);
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);
    public static final Permission COMMANDS_ADMIN = new Permission("commands/admin", 3);
    public static final Permission COMMANDS_OWNER = new Permission("commands/owner", 4);

    private Permissions() {
    }
}
