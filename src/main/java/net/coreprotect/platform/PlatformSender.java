package net.coreprotect.platform;

/** Whoever runs a command: a player, the console or a command block. */
public interface PlatformSender {

    String name();

    boolean hasPermission(String permission);

    boolean hasPermission(String permission, boolean defaultValue);

    /** Sends text with legacy colour codes. */
    void sendMessage(String message);

    /** Sends text that may hold component tags such as click and hover parts. */
    void sendComponent(String message);

    /** A stable key for per-sender state: a player's UUID, else the name. */
    String identity();

    String worldName();

    /** Null when the sender has no position. */
    PlatformLocation location();

    boolean isCommandBlock();

    boolean isPlayer();

    boolean teleport(String worldName, double x, double y, double z);
}
