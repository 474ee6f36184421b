package net.coreprotect.services;

import net.coreprotect.platform.PlatformSender;

public final class UpdateCheckService {

    private UpdateCheckService() {
    }

    public static void notifyOnCommand(PlatformSender sender) {
        // Nothing checks for updates and no version source is named, so there is never a notice to send.
    }

}
