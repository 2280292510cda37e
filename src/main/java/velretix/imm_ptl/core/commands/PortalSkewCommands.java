/*
 * Registers the skew subcommands, which set, nudge or reset five shape values of a portal (height
 * stretch, slant, sideways lean, vertical lean and depth stretch) and open a menu of nudge
 * buttons. Every portal-targeted command first refuses mirrors, then changes the portal, calls
 * PortalCommand.reloadPortal and echoes the values through sendValues. The menu's buttons run
 * adjust_portal_skew with steps of 0.1, so the menu and the adjust handlers both depend on the
 * Param ids.
 */
package velretix.imm_ptl.core.commands;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;

public class PortalSkewCommands {

    /**
     * The lowest allowed height and depth stretch. It is the lower argument bound in
     * set_portal_skew and the clamp in adjust, so neither stretch can reach zero or go negative.
     */
    public static final double MIN_SCALE = 0.05;

    /**
     * Each id is both an adjust_portal_skew subcommand literal and the word the menu builds into
     * its button commands.
     */
    private enum Param {
        HEIGHT_STRETCH("height_stretch"),
        SLANT("slant"),
        LEAN_SIDEWAYS("lean_sideways"),
        LEAN_VERTICAL("lean_vertical"),
        DEPTH_STRETCH("depth_stretch");

        final String id;

        Param(String id) {
            this.id = id;
        }
    }

    public static void register(LiteralArgumentBuilder<CommandSourceStack> builder) {
        // The arguments nest in the order heightStretch, slant, leanSideways, leanVertical,
        // depthStretch. Only the last node executes, so all five must be given.
        builder.then(Commands.literal("set_portal_skew")
                .then(Commands.argument("heightStretch", DoubleArgumentType.doubleArg(MIN_SCALE, 1000.0))
                        .then(Commands.argument("slant", DoubleArgumentType.doubleArg(-64.0, 64.0))
                                .then(Commands.argument("leanSideways", DoubleArgumentType.doubleArg(-64.0, 64.0))
                                        .then(Commands.argument("leanVertical", DoubleArgumentType.doubleArg(-64.0, 64.0))
                                                .then(Commands.argument("depthStretch", DoubleArgumentType.doubleArg(MIN_SCALE, 1000.0))
                                                        .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                                                            // Checked before any setter runs, so a mirror is
                                                            // never partly changed.
                                                            if (refuseMirror(context, portal)) {
                                                                return;
                                                            }
                                                            portal.setHeightStretch(DoubleArgumentType.getDouble(context, "heightStretch"));
                                                            portal.setShear(DoubleArgumentType.getDouble(context, "slant"));
                                                            portal.setDepthSkew(
                                                                    DoubleArgumentType.getDouble(context, "leanSideways"),
                                                                    DoubleArgumentType.getDouble(context, "leanVertical"),
                                                                    DoubleArgumentType.getDouble(context, "depthStretch")
                                                            );
                                                            PortalCommand.reloadPortal(portal);
                                                            sendValues(context, portal);
                                                        }))))))));

        LiteralArgumentBuilder<CommandSourceStack> adjust = Commands.literal("adjust_portal_skew");
        // One subcommand per Param. Each lambda captures its own param, and a single call can move
        // a value by up to 100 either way.
        for (Param param : Param.values()) {
            adjust.then(Commands.literal(param.id)
                    .then(Commands.argument("delta", DoubleArgumentType.doubleArg(-100.0, 100.0))
                            .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                                if (refuseMirror(context, portal)) {
                                    return;
                                }
                                adjust(portal, param, DoubleArgumentType.getDouble(context, "delta"));
                                PortalCommand.reloadPortal(portal);
                                sendValues(context, portal);
                            }))));
        }
        builder.then(adjust);

        builder.then(Commands.literal("reset_portal_skew")
                .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                    if (refuseMirror(context, portal)) {
                        return;
                    }
                    // Neutral values: stretch 1, with no shear, no lean and a depth scale of 1.
                    portal.setHeightStretch(1.0);
                    portal.setShear(0.0);
                    portal.setDepthSkew(0.0, 0.0, 1.0);
                    PortalCommand.reloadPortal(portal);
                    sendValues(context, portal);
                })));

        // Resets only the two leans and the depth stretch. Height stretch and slant are left as
        // they are.
        builder.then(Commands.literal("reset_portal_depth_skew")
                .executes(context -> PortalCommand.processPortalTargetedCommand(context, portal -> {
                    if (refuseMirror(context, portal)) {
                        return;
                    }
                    portal.setDepthSkew(0.0, 0.0, 1.0);
                    PortalCommand.reloadPortal(portal);
                    sendValues(context, portal);
                })));

        // The menu does not target a portal and returns 0.
        builder.then(Commands.literal("skew_menu")
                .executes(context -> {
                    sendMenu(context);
                    return 0;
                }));
    }

    /**
     * Returns true after telling the user, and every caller returns at once when it does.
     */
    private static boolean refuseMirror(CommandContext<CommandSourceStack> context, Portal portal) {
        if (portal instanceof Mirror) {
            PortalCommand.sendMessage(context, Component.translatable("imm_ptl.skew.no_mirror"));
            return true;
        }
        return false;
    }

    /**
     * Rounds to six decimals, so 0.1 + 0.2 (0.30000000000000004) is stored as 0.3 and repeated 0.1
     * steps do not build up residue.
     */
    private static double round(double value) {
        return Math.round(value * 1e6) / 1e6;
    }

    /**
     * setDepthSkew needs all three depth values, so each depth case reads back the two it leaves
     * unchanged. Only the stretches are clamped to MIN_SCALE: height 0.1 with delta -0.1 gives
     * 0.0, which is stored as 0.05. Slant and the leans have no clamp.
     */
    private static void adjust(Portal portal, Param param, double delta) {
        switch (param) {
            case HEIGHT_STRETCH -> portal.setHeightStretch(
                    Math.max(MIN_SCALE, round(portal.getHeightStretch() + delta)));
            case SLANT -> portal.setShear(round(portal.getShear() + delta));
            case LEAN_SIDEWAYS -> portal.setDepthSkew(
                    round(portal.getDepthShearW() + delta),
                    portal.getDepthShearH(),
                    portal.getDepthScale());
            case LEAN_VERTICAL -> portal.setDepthSkew(
                    portal.getDepthShearW(),
                    round(portal.getDepthShearH() + delta),
                    portal.getDepthScale());
            case DEPTH_STRETCH -> portal.setDepthSkew(
                    portal.getDepthShearW(),
                    portal.getDepthShearH(),
                    Math.max(MIN_SCALE, round(portal.getDepthScale() + delta)));
        }
    }

    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    /**
     * Placeholder order of imm_ptl.skew.values: height stretch, slant, sideways lean, vertical
     * lean, depth stretch, each shown to two decimals.
     */
    private static void sendValues(CommandContext<CommandSourceStack> context, Portal portal) {
        PortalCommand.sendMessage(context, Component.translatable("imm_ptl.skew.values",
                fmt(portal.getHeightStretch()),
                fmt(portal.getShear()),
                fmt(portal.getDepthShearW()),
                fmt(portal.getDepthShearH()),
                fmt(portal.getDepthScale())));
    }

    private static MutableComponent button(String labelKey, String command) {
        return IPMcHelper.getTextWithCommand(
                Component.translatable(labelKey), command);
    }

    /**
     * Shorthand for a row that is not inverted: the first button lowers the value and the second
     * raises it.
     */
    private static MutableComponent row(String titleKey, Param param, String minusKey, String plusKey) {
        return row(titleKey, param, minusKey, plusKey, false);
    }

    /**
     * When inverted, the first button sends +0.1 and the second -0.1. The slant row is the only
     * row that uses this, so its left button raises the shear, while in the other rows the first
     * button lowers the value.
     */
    private static MutableComponent row(String titleKey, Param param,
                                        String firstKey, String secondKey, boolean inverted) {
        String base = "/portal adjust_portal_skew " + param.id + " ";
        return Component.literal(" ").append(Component.translatable(titleKey))
                .append(" ").append(button(firstKey, base + (inverted ? "0.1" : "-0.1")))
                .append(" ").append(button(secondKey, base + (inverted ? "-0.1" : "0.1")));
    }

    /**
     * Rows are listed in a different order from the set_portal_skew arguments. Each row names its
     * own Param, so reordering the rows changes only the layout.
     */
    private static void sendMenu(CommandContext<CommandSourceStack> context) {
        PortalCommand.sendMessage(context, Component.translatable("imm_ptl.skew.menu_title"));
        PortalCommand.sendMessage(context, row("imm_ptl.skew.row.lean_sideways", Param.LEAN_SIDEWAYS,
                "imm_ptl.skew.button.left", "imm_ptl.skew.button.right"));
        PortalCommand.sendMessage(context, row("imm_ptl.skew.row.lean_vertical", Param.LEAN_VERTICAL,
                "imm_ptl.skew.button.down", "imm_ptl.skew.button.up"));
        PortalCommand.sendMessage(context, row("imm_ptl.skew.row.depth_stretch", Param.DEPTH_STRETCH,
                "imm_ptl.skew.button.less", "imm_ptl.skew.button.more"));
        PortalCommand.sendMessage(context, row("imm_ptl.skew.row.slant", Param.SLANT,
                "imm_ptl.skew.button.left", "imm_ptl.skew.button.right", true));
        PortalCommand.sendMessage(context, row("imm_ptl.skew.row.height_stretch", Param.HEIGHT_STRETCH,
                "imm_ptl.skew.button.less", "imm_ptl.skew.button.more"));
        PortalCommand.sendMessage(context, Component.literal(" ")
                .append(button("imm_ptl.skew.button.reset_depth", "/portal reset_portal_depth_skew"))
                .append(" ").append(button("imm_ptl.skew.button.reset_all", "/portal reset_portal_skew"))
                .append(" ").append(button("imm_ptl.skew.button.refresh", "/portal skew_menu")));
        // Current values are shown only to a player who is looking at a portal. A source with no
        // player entity gets only the menu rows.
        if (context.getSource().getEntity() instanceof ServerPlayer player) {
            Portal portal = PortalCommand.getPlayerPointingPortal(player, false);
            if (portal != null) {
                sendValues(context, portal);
            }
            else {
                PortalCommand.sendMessage(context, Component.translatable("imm_ptl.skew.look_at_portal"));
            }
        }
    }
}
