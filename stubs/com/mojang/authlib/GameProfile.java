// Stand-in for authlib: a plain replacement so the mod can compile and run here; not the real library.
package com.mojang.authlib;

public class GameProfile {
}
