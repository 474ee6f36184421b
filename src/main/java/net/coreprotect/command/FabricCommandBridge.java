/*
 * Adapts game command sources to the platform sender type and guards the router. Each call wraps
 * the source in a new FabricPlatformSender and checks base-command permission for the label before
 * delegating. Exceptions are sent to ErrorReporter and never reach the dispatcher.
 */
package net.coreprotect.command;

import java.util.List;
import java.util.Objects;

import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.UpdateCheckService;
import net.coreprotect.util.ErrorReporter;
import net.minecraft.commands.CommandSourceStack;

public final class FabricCommandBridge {

    private final CommandRouter router;

    public FabricCommandBridge(CommandRouter router) {
        this.router = Objects.requireNonNull(router, "router");
    }

    public boolean canUse(CommandSourceStack source, String label) {
        return Permissions.canUseBaseCommand(new FabricPlatformSender(source), label);
    }

    public boolean execute(CommandSourceStack source, String label, List<String> args) {
        PlatformSender sender = new FabricPlatformSender(source);
        try {
            // A denied sender gets the no-permission message, and true is returned, so the denial
            // counts as handled.
            if (!Permissions.canUseBaseCommand(sender, label)) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }

            boolean handled = router.execute(sender, label, args);
            // The update notice is sent only after the router returns without throwing.
            UpdateCheckService.notifyOnCommand(sender);
            return handled;
        }
        catch (Exception exception) {
            ErrorReporter.report(exception);
            sender.sendMessage(Messages.prefixed("Command failed. Check console for details."));
            // Returning true after an exception makes the dispatcher report 1 while the sender
            // sees the generic failure message.
            return true;
        }
    }

    public List<String> tabComplete(CommandSourceStack source, String label, List<String> args) {
        PlatformSender sender = new FabricPlatformSender(source);
        try {
            if (!Permissions.canUseBaseCommand(sender, label)) {
                return List.of();
            }
            // The label is not passed on, so completions depend only on the tokens.
            return router.tabComplete(sender, args);
        }
        catch (Exception exception) {
            ErrorReporter.report(exception);
            return List.of();
        }
    }

}
