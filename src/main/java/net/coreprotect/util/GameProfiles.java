package net.coreprotect.util;

import com.mojang.authlib.GameProfile;

/** Reads a player's profile. */
public final class GameProfiles {

    private GameProfiles() {
    }

    /** The profile's name, or null without a profile. */
    public static String name(GameProfile profile) {
        return profile == null ? null : profile.name();
    }
}
