package net.coreprotect.inspect;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which senders, by identity, have inspect mode on. */
public final class InspectManager {

    private final Set<String> inspecting = ConcurrentHashMap.newKeySet();

    public boolean isInspecting(String identity) {
        return identity != null && inspecting.contains(identity);
    }

    /** Turns inspect mode on or off; true when it is now on. */
    public boolean toggle(String identity) {
        if (inspecting.remove(identity)) {
            return false;
        }
        inspecting.add(identity);
        return true;
    }

    public void disable(String identity) {
        if (identity != null) {
            inspecting.remove(identity);
        }
    }
}
