// Stand-in for WorldEdit: a plain replacement so the mod can compile and run here; not the real library.
package com.sk89q.worldedit.extension.platform;

import java.util.UUID;

/** Someone who makes edits: a player, or another source with a name. */
public interface Actor {
    String getName();

    UUID getUniqueId();
}
