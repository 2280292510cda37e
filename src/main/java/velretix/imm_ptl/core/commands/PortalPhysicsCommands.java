/*
 * Registers the physics and tunnel subcommands on a caller-supplied literal builder. They set or
 * nudge a portal's transition depth, tunnel depth, tunnel mode and tunnel block, and its gravity,
 * speed and jump factors, and there are also a reset and a clickable menu. Each portal-targeted
 * command does its edits inside PortalCommand.processPortalTargetedCommand, then reloads the
 * portal or re-applies the tunnel, and echoes the resulting values through sendValues. Every
 * tunnel change goes through applyTunnel, which passes the change to PocketTunnels.setTunnel and
 * reports any error Component it returns. The menu's chat buttons run the adjust_portal_physics
 * subcommands defined here.
 */
package velretix.imm_ptl.core.commands;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.portal.PocketTunnels;
import velretix.imm_ptl.core.portal.Portal;

public class PortalPhysicsCommands {

    /**
     * One entry per physics multiplier. The id is used as the subcommand literal under
     * adjust_portal_physics, and the constant tells multiply which of the three values to scale.
     */
    private enum Factor {
        GRAVITY("gravity"),
        SPEED("speed"),
        JUMP("jump");

        final String id;

        Factor(String id) {
            this.id = id;
        }
    }

    /**
     * Brigadier argument types enforce each numeric range before any lambda runs, so a transition
     * depth of 70 is rejected at parse time and never reaches setTransitionDepth.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> builder) {
        builder.then(Commands.literal("set_portal_transition_depth")
                .then(Commands.argument("depth", DoubleArgumentType.doubleArg(0.0, 64.0))
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                            // The depth is stored as given, since its 0 to 64 range was already
                            // checked. reloadPortal runs after the setter and before the values
                            // are echoed.
                            portal.setTransitionDepth(DoubleArgumentType.getDouble(context, "depth"));
                            PortalCommand.reloadPortal(portal);
                            sendValues(context, portal);
                        }))));

        builder.then(Commands.literal("set_portal_tunnel_depth")
                .then(Commands.argument("depth", DoubleArgumentType.doubleArg(0.0, 1000.0))
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                            // This is read before the tunnel is applied, so the block prompt
                            // appears only when a tunnel goes from off to on, not on every depth
                            // change.
                            boolean wasOff = portal.getVisualTunnelDepth() <= 0.0;
                            applyTunnel(context, portal, portal.getTunnelMode(),
                                    DoubleArgumentType.getDouble(context, "depth"));
                            if (wasOff && portal.getVisualTunnelDepth() > 0.0) {
                                sendBlockPrompt(context);
                            }
                        }))
                        .then(Commands.argument("block", StringArgumentType.greedyString())
                                .suggests(PortalPhysicsCommands::suggestBlocks)
                                .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                                    // The block is checked first. On an unknown id, parseBlockId
                                    // has already messaged the user, and returning leaves both the
                                    // block and the depth unchanged.
                                    String blockId = parseBlockId(context,
                                            StringArgumentType.getString(context, "block"));
                                    if (blockId == null) {
                                        return;
                                    }
                                    // The block is stored before applyTunnel, so its pocket-mode
                                    // solid-wall check and setTunnel both see the newly chosen
                                    // block.
                                    portal.setVisualTunnelBlock(blockId);
                                    applyTunnel(context, portal, portal.getTunnelMode(),
                                            DoubleArgumentType.getDouble(context, "depth"));
                                })))));

        // tunnel modes: 0 = extend, 1 = visual, 2 = pocket
        builder.then(Commands.literal("set_portal_tunnel_mode")
                .then(Commands.literal("extend")
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context,
                                portal -> applyTunnel(context, portal, 0,
                                        portal.getVisualTunnelDepth()))))
                .then(Commands.literal("visual")
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context,
                                portal -> applyTunnel(context, portal, 1,
                                        portal.getVisualTunnelDepth()))))
                .then(Commands.literal("pocket")
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context,
                                portal -> applyTunnel(context, portal, 2,
                                        portal.getVisualTunnelDepth())))));

        // greedyString takes the rest of the line, so a namespaced id such as mod:block is read as
        // a whole.
        builder.then(Commands.literal("set_portal_tunnel_block")
                .then(Commands.argument("block", StringArgumentType.greedyString())
                        .suggests(PortalPhysicsCommands::suggestBlocks)
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                            String blockId = parseBlockId(context, StringArgumentType.getString(context, "block"));
                            if (blockId == null) {
                                return;
                            }
                            portal.setVisualTunnelBlock(blockId);
                            // A portal that already has a pocket tunnel gets setTunnel again in
                            // mode 2 at its current depth with the new block. Otherwise only a
                            // reload is done.
                            if (portal.hasPocketTunnel()) {
                                applyTunnel(context, portal, 2,
                                        portal.getVisualTunnelDepth());
                            } else {
                                PortalCommand.reloadPortal(portal);
                                sendValues(context, portal);
                            }
                        }))));

        // All three factors must be given together, each between 0.01 and 100, so this command
        // cannot store a zero or negative factor.
        builder.then(Commands.literal("set_portal_physics")
                .then(Commands.argument("gravityFactor", DoubleArgumentType.doubleArg(0.01, 100.0))
                        .then(Commands.argument("speedFactor", DoubleArgumentType.doubleArg(0.01, 100.0))
                                .then(Commands.argument("jumpFactor", DoubleArgumentType.doubleArg(0.01, 100.0))
                                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                                            portal.setPhysicsFactors(
                                                    DoubleArgumentType.getDouble(context, "gravityFactor"),
                                                    DoubleArgumentType.getDouble(context, "speedFactor"),
                                                    DoubleArgumentType.getDouble(context, "jumpFactor")
                                            );
                                            PortalCommand.reloadPortal(portal);
                                            sendValues(context, portal);
                                        }))))));

        LiteralArgumentBuilder<CommandSourceStack> adjust = Commands.literal("adjust_portal_physics");

        adjust.then(Commands.literal("depth")
                .then(Commands.argument("delta", DoubleArgumentType.doubleArg(-64.0, 64.0))
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                            // Example: depth 0.3 with delta -0.5 gives -0.2, which is clamped to
                            // 0.0. Rounding to four decimals removes float residue such as
                            // 0.30000000000000004.
                            double newDepth = portal.getTransitionDepth()
                                    + DoubleArgumentType.getDouble(context, "delta");
                            portal.setTransitionDepth(Math.max(0.0, round(newDepth)));
                            PortalCommand.reloadPortal(portal);
                            sendValues(context, portal);
                        }))));

        adjust.then(Commands.literal("tunnel")
                .then(Commands.argument("delta", DoubleArgumentType.doubleArg(-64.0, 64.0))
                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                            boolean wasOff = portal.getVisualTunnelDepth() <= 0.0;
                            double delta = DoubleArgumentType.getDouble(context, "delta");
                            // In pocket mode the step becomes a whole number with a magnitude of
                            // at least one. Delta 0.5 becomes 1, -0.5 becomes -1 because the
                            // magnitude 0.5 rounds up, and 2.4 becomes 2. A zero delta stays zero
                            // because signum returns 0.
                            if (portal.getTunnelMode() == 2) {
                                delta = Math.signum(delta) * Math.max(1L, Math.round(Math.abs(delta)));
                            }
                            // Clamped at zero, so shrinking past the current depth gives depth 0,
                            // which the wasOff checks treat as no tunnel.
                            double newDepth = Math.max(0.0,
                                    round(portal.getVisualTunnelDepth() + delta));
                            applyTunnel(context, portal, portal.getTunnelMode(), newDepth);
                            if (wasOff && portal.getVisualTunnelDepth() > 0.0) {
                                sendBlockPrompt(context);
                            }
                        }))));

        // One adjust subcommand per Factor. Each lambda captures its own loop value, so every
        // literal scales only its own factor.
        for (Factor factor : Factor.values()) {
            adjust.then(Commands.literal(factor.id)
                    .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0.01, 100.0))
                            .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                                multiply(portal, factor, DoubleArgumentType.getDouble(context, "multiplier"));
                                PortalCommand.reloadPortal(portal);
                                sendValues(context, portal);
                            }))));
        }
        builder.then(adjust);

        builder.then(Commands.literal("reset_portal_physics")
                .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                    // The tunnel is cleared first through setTunnel with mode 0 and depth 0. If
                    // setTunnel returns an error, the command stops here and the transition depth
                    // and factors are not reset either.
                    Component error = PocketTunnels.setTunnel(portal, 0, 0.0);
                    if (error != null) {
                        PortalCommand.sendMessage(context, error);
                        return;
                    }
                    portal.setTransitionDepth(0.0);
                    portal.setPhysicsFactors(1.0, 1.0, 1.0);
                    PortalCommand.reloadPortal(portal);
                    sendValues(context, portal);
                })));

        // The menu does not go through processPortalTargetedCommand, so it is sent even when no
        // portal is targeted, and it returns 0.
        builder.then(Commands.literal("physics_menu")
                .executes(context -> {
                    sendMenu(context);
                    return 0;
                }));
    }

    /**
     * Rounds to four decimals. For example, 1.23456 becomes 12345.6, rounds to 12346, and comes
     * back as 1.2346.
     */
    private static double round(double value) {
        return Math.round(value * 10000.0) / 10000.0;
    }

    /**
     * All three factors are read and written back because setPhysicsFactors takes them together;
     * only the chosen one is multiplied. Example: gravity 1.0 times the menu's 0.8 gives 0.8, and
     * then times 1.25 gives 1.0 again.
     */
    private static void multiply(Portal portal, Factor factor, double multiplier) {
        double gravity = portal.getGravityFactor();
        double speed = portal.getMovementSpeedFactor();
        double jump = portal.getJumpStrengthFactor();
        switch (factor) {
            case GRAVITY -> gravity = snapToOne(round(gravity * multiplier));
            case SPEED -> speed = snapToOne(round(speed * multiplier));
            case JUMP -> jump = snapToOne(round(jump * multiplier));
        }
        portal.setPhysicsFactors(gravity, speed, jump);
    }

    /**
     * Values within 0.001 of 1 become exactly 1, so a leftover such as 0.9999 returns to the
     * neutral factor. Only 1 is snapped; other values keep their rounded form.
     */
    private static double snapToOne(double value) {
        return Math.abs(value - 1.0) < 1e-3 ? 1.0 : value;
    }

    /**
     * Two decimals for display only. The stored value keeps its finer rounding, so 1.2346 shows as
     * 1.23.
     */
    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    private static CompletableFuture<Suggestions> suggestBlocks(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Lowercased and trimmed so that matching ignores case and surrounding spaces. Empty input
        // suggests every registered block.
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT).trim();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            String full = id.toString();
            String path = id.getPath();
            // A prefix match works on either the full id or its path. A substring match needs at
            // least two typed characters. Example: "st" suggests stone and also cobblestone, while
            // "s" suggests only paths or ids that start with s.
            boolean matches = typed.isEmpty()
                    || full.startsWith(typed)
                    || path.startsWith(typed)
                    || (typed.length() >= 2 && path.contains(typed));
            if (matches) {
                // Blocks in the minecraft namespace are offered as a bare path and others with
                // their namespace. This matches parseBlockId, which adds minecraft: when there is
                // no colon.
                builder.suggest(id.getNamespace().equals("minecraft") ? path : full);
            }
        }
        return builder.buildFuture();
    }

    private static String parseBlockId(CommandContext<CommandSourceStack> context, String input) {
        // Example: " Stone " becomes minecraft:stone. Input that contains a colon keeps its own
        // namespace.
        String text = input.trim().toLowerCase(Locale.ROOT);
        if (!text.contains(":")) {
            text = "minecraft:" + text;
        }
        Identifier id = null;
        // A parse failure is caught here and handled by the null check below, so malformed ids and
        // unregistered ids get the same message.
        try {
            id = Identifier.parse(text);
        } catch (RuntimeException e) {
            // invalid identifier
        }
        // Returns null after messaging the user, and every caller stops on null. The message shows
        // the trimmed input as typed, not the lowercased form.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            PortalCommand.sendMessage(context,
                    Component.translatable("imm_ptl.physics.unknown_block", input.trim()));
            return null;
        }
        return id.toString();
    }

    /**
     * Clicking puts the command text, with a trailing space, into the chat box, so the player
     * still types the block name and can use the tab suggestions.
     */
    private static MutableComponent chooseBlockButton() {
        return Component.translatable("imm_ptl.physics.button.choose_block")
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent.SuggestCommand("/portal set_portal_tunnel_block "))
                        .withUnderlined(true));
    }

    private static void sendBlockPrompt(CommandContext<CommandSourceStack> context) {
        PortalCommand.sendMessage(context,
                Component.translatable("imm_ptl.physics.choose_block_prompt").append(" ").append(chooseBlockButton()));
    }

    /**
     * Values are echoed whether or not setTunnel returns an error, so the user always sees the
     * portal's current state after the attempt.
     */
    private static void applyTunnel(CommandContext<CommandSourceStack> context,
                                    Portal portal, int mode, double depth) {
        // The message is sent only for mode 2 at depth 1 or more, and only when
        // PocketTunnels.isSolidWallBlock rejects the current block. Lower depths and the other
        // modes skip it.
        if (mode == 2 && depth >= 1.0
                && !PocketTunnels.isSolidWallBlock(portal.getVisualTunnelBlock())) {
            PortalCommand.sendMessage(context,
                    Component.translatable("imm_ptl.pocket.block_replaced",
                            portal.getVisualTunnelBlock()));
        }
        Component error = PocketTunnels.setTunnel(portal, mode, depth);
        if (error != null) {
            PortalCommand.sendMessage(context, error);
        }
        sendValues(context, portal);
    }

    /**
     * Argument order must match the placeholders of imm_ptl.physics.values: transition depth,
     * gravity, speed, jump, tunnel depth, block id, then the mode name.
     */
    private static void sendValues(CommandContext<CommandSourceStack> context, Portal portal) {
        PortalCommand.sendMessage(context, Component.translatable("imm_ptl.physics.values",
                fmt(portal.getTransitionDepth()),
                fmt(portal.getGravityFactor()),
                fmt(portal.getMovementSpeedFactor()),
                fmt(portal.getJumpStrengthFactor()),
                fmt(portal.getVisualTunnelDepth()),
                portal.getVisualTunnelBlock(),
                Component.translatable(switch (portal.getTunnelMode()) {
                    case 1 -> "imm_ptl.physics.tunnel_mode.visual";
                    case 2 -> "imm_ptl.physics.tunnel_mode.pocket";
                    // Any mode other than 1 or 2 is shown as extend.
                    default -> "imm_ptl.physics.tunnel_mode.extend";
                })));
    }

    private static MutableComponent button(String labelKey, String command) {
        return IPMcHelper.getTextWithCommand(
                Component.translatable(labelKey), command);
    }

    /**
     * A title followed by less and more buttons, each built by IPMcHelper.getTextWithCommand from
     * a label key and a command.
     */
    private static MutableComponent row(String titleKey, String lessCommand, String moreCommand) {
        return Component.literal(" ").append(Component.translatable(titleKey))
                .append(" ").append(button("imm_ptl.physics.button.less", lessCommand))
                .append(" ").append(button("imm_ptl.physics.button.more", moreCommand));
    }

    private static void sendMenu(CommandContext<CommandSourceStack> context) {
        String base = "/portal adjust_portal_physics ";
        PortalCommand.sendMessage(context, Component.translatable("imm_ptl.physics.menu_title"));
        // Depth and tunnel buttons step by 0.5. In pocket mode the tunnel adjust handler turns
        // these into whole steps of 1.
        PortalCommand.sendMessage(context, row("imm_ptl.physics.row.depth",
                base + "depth -0.5", base + "depth 0.5"));
        PortalCommand.sendMessage(context, row("imm_ptl.physics.row.tunnel",
                base + "tunnel -0.5", base + "tunnel 0.5")
                .append(" ").append(chooseBlockButton()));
        PortalCommand.sendMessage(context, Component.literal(" ")
                .append(Component.translatable("imm_ptl.physics.row.tunnel_mode"))
                .append(" ").append(button("imm_ptl.physics.button.tunnel_extend",
                        "/portal set_portal_tunnel_mode extend"))
                .append(" ").append(button("imm_ptl.physics.button.tunnel_visual",
                        "/portal set_portal_tunnel_mode visual"))
                .append(" ").append(button("imm_ptl.physics.button.tunnel_pocket",
                        "/portal set_portal_tunnel_mode pocket")));
        // 0.8 and 1.25 are reciprocals, so pressing less and then more brings a factor back to
        // where it started, with snapToOne catching any rounding left over.
        PortalCommand.sendMessage(context, row("imm_ptl.physics.row.gravity",
                base + "gravity 0.8", base + "gravity 1.25"));
        PortalCommand.sendMessage(context, row("imm_ptl.physics.row.speed",
                base + "speed 0.8", base + "speed 1.25"));
        PortalCommand.sendMessage(context, row("imm_ptl.physics.row.jump",
                base + "jump 0.8", base + "jump 1.25"));
        PortalCommand.sendMessage(context, Component.literal(" ")
                .append(button("imm_ptl.physics.button.reset", "/portal reset_portal_physics"))
                .append(" ").append(button("imm_ptl.physics.button.refresh", "/portal physics_menu")));
        // Current values are shown only to a player who is looking at a portal. A source with no
        // player entity gets the menu rows without a values line or the look-at hint.
        if (context.getSource().getEntity() instanceof ServerPlayer player) {
            Portal portal = PortalCommand.getPlayerPointingPortal(player, false);
            if (portal != null) {
                sendValues(context, portal);
            }
            else {
                PortalCommand.sendMessage(context, Component.translatable("imm_ptl.physics.look_at_portal"));
            }
        }
    }
}
