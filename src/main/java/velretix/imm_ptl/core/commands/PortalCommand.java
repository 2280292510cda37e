/*
 * The /portal command tree (operators only): the physics and skew subcommands, and the helpers
 * they share to act on the portal the player is looking at and to reply.
 */
package velretix.imm_ptl.core.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalUtils;

public class PortalCommand {
    // how far the player's view is traced for a portal
    private static final double POINTING_RANGE = 64;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.literal("portal")
            .requires(source -> source.hasPermission(2));
        PortalPhysicsCommands.register(builder);
        PortalSkewCommands.register(builder);
        dispatcher.register(builder);
    }

    // Runs the action on the portal the player looks at; returns 1 if it ran, 0 otherwise.
    public static int processPortalTargetedCommand(
        CommandContext<CommandSourceStack> context, Consumer<Portal> action
    ) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.translatable("imm_ptl.command.player_only"));
            return 0;
        }
        Portal portal = getPlayerPointingPortal(player, false);
        if (portal == null) {
            context.getSource().sendFailure(Component.translatable("imm_ptl.command.no_portal"));
            return 0;
        }
        action.accept(portal);
        return 1;
    }

    public static void reloadPortal(Portal portal) {
        portal.reloadPortal();
    }

    public static void sendMessage(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().sendSuccess(() -> message, false);
    }

    @Nullable
    public static Portal getPlayerPointingPortal(ServerPlayer player, boolean includeGlobalPortal) {
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1).scale(POINTING_RANGE));
        return PortalUtils.lenientRayTracePortals(player.level(), from, to, includeGlobalPortal, p -> true, 0)
            .map(pair -> pair.getFirst()).orElse(null);
    }
}
