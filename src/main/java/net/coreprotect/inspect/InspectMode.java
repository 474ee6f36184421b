package net.coreprotect.inspect;

/** What an inspect click looked at. */
public enum InspectMode {
    BLOCK,
    CONTAINER,
    INTERACTION,
    SIGN
}
