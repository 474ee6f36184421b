// Stand-in for authlib: a plain replacement so the mod can compile and run here; not the real library.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: UUID and name. */
public record GameProfile(UUID id, String name) {
}
