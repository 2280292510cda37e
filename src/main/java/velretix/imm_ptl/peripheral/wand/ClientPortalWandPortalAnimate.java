/*
 * Client-side controller for the portal wand's animate mode. It tracks which portal is aimed at
 * and which is selected, and refreshes hint overlay text and an outline each time updateDisplay
 * runs. It also prints clickable chat menus whose buttons run client commands registered under
 * "/imm_ptl_client_debug wand animate". Those commands either change local settings (speed, motion
 * type, chain mode, count and step) or forward a remote call to server methods named under
 * RPC_PREFIX, usually with the selected portal's id first. All state is static and shared:
 * updateDisplay refreshes hoveredPortalId, which onRightClick then reads. While the selected
 * portal has a recording holder, clicks, display and rendering are passed on to
 * ClientPortalWandPortalDrag. In different-portals chain mode, USE toggles portals into an ordered
 * pick list, and a chain command resolves those picks against the current level before sending
 * them.
 */
package velretix.imm_ptl.peripheral.wand;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.datafixers.util.Pair;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalUtils;
import velretix.imm_ptl.core.portal.animation.TimingFunction;
import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.imm_ptl.core.render.context_management.RenderStates;
import velretix.q_misc_util.Helper;
import velretix.q_misc_util.api.McRemoteProcedureCallClient;
import velretix.q_misc_util.my_util.RayTraceResult;
import velretix.q_misc_util.my_util.animation.Animated;

/**
 * Client UI of the portal wand's animate mode: aim at a portal and press USE to select it, then use
 * the chat menu buttons or commands. While recording, input and rendering are handed to
 * {@link ClientPortalWandPortalDrag}.
 */
public class ClientPortalWandPortalAnimate {
    
    /**
     * Remote method names are appended to this to form the name given to tellServerToInvoke, e.g.
     * "startRecording" becomes RPC_PREFIX + "startRecording".
     */
    private static final String RPC_PREFIX =
        "velretix.imm_ptl.peripheral.wand.PortalWandAnimation.RemoteCallables.";
    /**
     * Each chat button runs this prefix plus its action string, so every action string must match
     * a literal path registered in registerCommands; for example "speed slow" reaches the
     * speed/slow node.
     */
    private static final String COMMAND_PREFIX = "/imm_ptl_client_debug wand animate ";
    /**
     * Interval buttons of the recording menu; each lies within the 1..1200 range accepted by the
     * keyframe argument, and formatTicks labels them, e.g. 10 as "0.5s" and 40 as "2s".
     */
    private static final int[] KEYFRAME_TICKS = {10, 20, 40, 60, 100, 200};
    
    /**
     * The selected portal; it is the first argument of every sendForTarget call and is cleared by
     * resetTarget, including when updateDisplay can no longer find it on the client.
     */
    @Nullable
    private static UUID targetPortalId;
    /**
     * Recomputed from a ray trace on each updateDisplay call and forced to null while recording,
     * so onRightClick sees the portal aimed at during the last update.
     */
    @Nullable
    private static UUID hoveredPortalId;
    /**
     * Set after a pick toggle and cleared by updateDisplay only when the use key is not held, so
     * holding USE toggles a portal just once instead of flipping it back and forth.
     */
    private static boolean useKeyConsumed = false;
    /**
     * -1 means no menu is pending; startRecording sets it to 20 and updateDisplay counts it down
     * by one per call.
     */
    private static int menuDelayTicks = -1;
    /**
     * Sent with each addKeyframe, so switching motion type affects only keyframes added
     * afterwards.
     */
    private static boolean linearMotion = false;
    /**
     * Sent in lowercase with each quick animation and read at click time, not when the commands
     * are registered.
     */
    private static PortalWandAnimation.Speed speed = PortalWandAnimation.Speed.NORMAL;
    /**
     * Only the choices offered as buttons; the chain_count command itself accepts any value from 2
     * to 16.
     */
    private static final int[] CHAIN_COUNTS = {2, 3, 4, 6, 8};
    /**
     * Choices offered as buttons; the chain_step command accepts any value from 1 to 1200.
     */
    private static final int[] CHAIN_STEP_TICKS = {10, 20, 40, 80};
    /**
     * Starts at the first button's value, so that button is shown green until another count is
     * chosen.
     */
    private static int chainCount = 2;
    /**
     * Step delay used by both chain modes; the default of 20 ticks is labelled "1s".
     */
    private static int chainStepTicks = 20;
    /**
     * Changes what USE does, which chain rows the main menu shows, and which request the chain
     * commands send.
     */
    private static boolean chainDifferentPortals = false;
    // "Different portals" chain mode: the picked portals, in order (the first is the doorway).
    private static final java.util.List<UUID> chainPicks = new java.util.ArrayList<>();
    // Where each picked portal leads, captured at pick time, so its far side can stand in when the
    // portal itself can't be reached later. Keyed by the picked portal.
    private record PickInfo(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> originDim,
                            net.minecraft.world.phys.Vec3 originPos,
                            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> destDim,
                            net.minecraft.world.phys.Vec3 destPos,
                            net.minecraft.nbt.CompoundTag farSide) {}
    /**
     * Holds an entry only for picks whose portal was found on the client at pick time; entries are
     * removed on unpick and cleared together with chainPicks.
     */
    private static final java.util.Map<UUID, PickInfo> chainPickInfo = new java.util.HashMap<>();
    // Outline shown around the hovered or selected portal.
    private static final Animated<UnilateralPortalState> renderedRect = new Animated<>(
        UnilateralPortalState.ANIMATION_TYPE_INFO,
        () -> RenderStates.renderStartNanoTime,
        TimingFunction.sine::mapProgress, null
    );
    // Outline colors for the animated rect.
    private static final int colorOfRect1 = -16515844;
    private static final int colorOfRect2 = -261161;
    // Outline colors for the picked chain portals.
    private static final int colorOfPick1 = -11010214;
    private static final int colorOfPick2 = -198653;
    
    /**
     * Full reset: drops the pick list as well, whereas resetTarget alone keeps the picks so a pick
     * list survives losing the selected portal.
     */
    public static void reset() {
        chainPicks.clear();
        chainPickInfo.clear();
        resetTarget();
    }
    
    /**
     * Clears selection, hover, the USE latch and any pending delayed menu, and removes the outline
     * target; chain picks and chosen settings are left as they are.
     */
    public static void resetTarget() {
        targetPortalId = null;
        hoveredPortalId = null;
        useKeyConsumed = false;
        menuDelayTicks = -1;
        renderedRect.clearTarget();
    }
    
    @Nullable
    private static Portal getTargetPortal() {
        // Callers treat a null result as "no usable target", whether no id is stored or the portal
        // cannot be found here.
        return WandUtil.getClientPortalByUUID(targetPortalId);
    }
    
    /**
     * This is the switch that routes clicks, display and rendering to the drag handler; it needs
     * both a resolvable target and a recording holder on it.
     */
    private static boolean isRecording() {
        Portal portal = getTargetPortal();
        return portal != null && PortalWandAnimation.getRecordingHolder(portal) != null;
    }
    
    // Selects the portal under the crosshair. While recording, the click goes to the drag handler.
    public static void onRightClick() {
        // Checked first, so a click during a recording never changes the selection or the pick
        // list.
        if (isRecording()) {
            ClientPortalWandPortalDrag.onRightClick();
            return;
        }
        // If nothing was aimed at during the last updateDisplay, the press is ignored and the
        // current selection stays.
        if (hoveredPortalId == null) {
            return;
        }
        if (chainDifferentPortals) {
            // Pick portals for a different-portals chain (each use toggles a portal in the chain).
            if (useKeyConsumed) {
                return; // once per use press
            }
            // Latched before toggling; the latch is released only by updateDisplay once the key is
            // up.
            useKeyConsumed = true;
            togglePick(hoveredPortalId);
            targetPortalId = hoveredPortalId; // pick the aimed portal for single-portal actions
            return;
        }
        // Computed before the overwrite, so pressing USE again on the already selected portal does
        // not resend the menu; e.g. target A, USE on A gives no menu, USE on B selects B and shows
        // it.
        boolean targetChanged = !hoveredPortalId.equals(targetPortalId);
        targetPortalId = hoveredPortalId;
        // Show the menu when a new portal gets selected, so its actions are reachable.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && targetChanged) {
            showMenu(player);
        }
    }
    
    /**
     * Toggles a portal in the ordered pick list: a portal already listed is removed, which shifts
     * the later picks down one place; otherwise it is appended unless 16 picks are already held.
     * The result is shown as a short overlay message.
     */
    private static void togglePick(UUID portalId) {
        net.minecraft.client.Minecraft client = Minecraft.getInstance();
        net.minecraft.network.chat.Component msg;
        // List.remove(Object) returns whether the id was present, so one call both detects and
        // performs the unpick.
        if (chainPicks.remove(portalId)) {
            chainPickInfo.remove(portalId);
            msg = net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_unpicked", chainPicks.size());
        }
        else if (chainPicks.size() >= PortalWandAnimation.MAX_CHAIN_SIZE) {
            // Cap on the number of picks.
            msg = net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.msg.chain_too_many", PortalWandAnimation.MAX_CHAIN_SIZE);
        }
        else {
            // The position in chainPicks is the chain order, and the first pick becomes the
            // doorway in makeChainFromPicks.
            chainPicks.add(portalId);
            // Record where this pick goes, so its far side can act as a replacement later if it
            // turns out not to be reachable from here.
            Portal portal = WandUtil.getClientPortalByUUID(portalId);
            // When the portal cannot be found here, no PickInfo is stored, so that pick can later
            // only be used if its own id resolves.
            if (portal != null) {
                // The far side is serialized now, so it is still available after the portal itself
                // can no longer be looked up on this client.
                chainPickInfo.put(portalId, new PickInfo(
                    portal.level().dimension(), portal.getOriginPos(),
                    portal.getDestDim(), portal.getDestPos(),
                    portal.getOtherSideState().toTag()
                ));
            }
            msg = net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_picked", chainPicks.size(),
                client.options.keyShift.getTranslatedKeyMessage(),
                client.options.keyAttack.getTranslatedKeyMessage());
        }
        // Shown under its own key "0_alert", separate from the "2_animate" key used for the
        // recording status.
        velretix.q_misc_util.CustomTextOverlay.putText(
            msg.copy().withStyle(net.minecraft.ChatFormatting.GOLD), 3.0, "0_alert");
    }
    
    // Only handled while recording, by the drag handler.
    public static void onLeftClick() {
        // Outside a recording, attack presses are not handled here.
        if (isRecording()) {
            ClientPortalWandPortalDrag.onLeftClick();
        }
    }
    
    // Re-evaluates the aimed portal and refreshes the hint text.
    public static void updateDisplay() {
        // Each call counts menuDelayTicks down and is the only place hoveredPortalId and the
        // outline target are refreshed, so it has to be called regularly for picking and selection
        // to work.
        net.minecraft.client.Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }
        // Allow a new right-click pick once the use key is released.
        if (!client.options.keyUse.isDown()) {
            // Releasing the key here is what re-arms onRightClick's once-per-press latch.
            useKeyConsumed = false;
        }
        Portal target = getTargetPortal();
        // The local target is already null in this case, so the code below treats the frame as
        // having no selection.
        if (targetPortalId != null && target == null) {
            resetTarget(); // target removed
        }
        // Delayed menu after starting a recording.
        if (menuDelayTicks >= 0) {
            // Traced from 20: the 21st call takes it from 0 to -1 and shows the menu, unless a
            // recording is detected earlier.
            menuDelayTicks--;
            // Once the recording holder shows up on the client, the recording menu is shown at
            // once instead of waiting out the delay.
            if (menuDelayTicks < 0 || isRecording()) {
                // Show once when the delay elapses, or immediately if recording already began.
                menuDelayTicks = -1;
                showMenu(player);
            }
        }
        // While recording, the drag class owns the display.
        if (target != null) {
            // A count of zero or more means a recording is in progress; showMenu uses the same
            // test to choose the recording menu.
            int keyframes = PortalWandAnimation.getRecordedKeyframeCount(target);
            if (keyframes >= 0) {
                ClientPortalWandPortalDrag.updateDisplay();
                velretix.q_misc_util.CustomTextOverlay.putText(net.minecraft.network.chat.Component.translatable(
                    "imm_ptl.wand.animate.recording_status",
                    keyframes,
                    client.options.keyShift.getTranslatedKeyMessage(),
                    client.options.keyAttack.getTranslatedKeyMessage()
                ).withStyle(net.minecraft.ChatFormatting.AQUA), "2_animate");
                // Hover is cleared, so while recording no aimed portal is kept for the selection
                // and picking code.
                hoveredPortalId = null;
                return;
            }
        }
        // Highlight the portal under the crosshair, or the selected target otherwise.
        net.minecraft.world.phys.Vec3 eyePos = player.getEyePosition(RenderStates.getPartialTick());
        net.minecraft.world.phys.Vec3 endPos = eyePos.add(player.getLookAngle().scale(64.0));
        // Every portal is accepted by the predicate; when nothing is hit, orElse(null) leaves no
        // hover.
        Pair<Portal, RayTraceResult> hitResult = PortalUtils.lenientRayTracePortals(
            player.level(), eyePos, endPos, false, p -> true, 1.0
        ).orElse(null);
        Portal hoveredPortal = hitResult == null ? null : hitResult.getFirst();
        hoveredPortalId = hoveredPortal != null ? hoveredPortal.getUUID() : null;
        // Hover wins over selection for the outline: with A selected, aiming at B outlines B, and
        // aiming at nothing moves the outline back to A.
        Portal outlinedPortal = hoveredPortalId != null ? hoveredPortal : target;
        if (outlinedPortal != null) {
            // The outline moves toward the new portal state over 0.5 seconds, converted to
            // nanoseconds for the animation.
            renderedRect.setTarget(outlinedPortal.getThisSideState(), Helper.secondToNano(0.5));
        }
        else {
            // Neither hover nor selection, so the outline target is cleared.
            renderedRect.clearTarget();
        }
        if (chainDifferentPortals) {
            // Picking mode: USE toggles the hovered portal in the chain.
            if (hoveredPortalId != null) {
                // indexOf is 0-based, so the hint shows index + 1, e.g. the second pick shows 2;
                // an unpicked portal's hint shows size + 1, the place it would take.
                int index = chainPicks.indexOf(hoveredPortalId);
                velretix.q_misc_util.CustomTextOverlay.putText(index >= 0
                    ? net.minecraft.network.chat.Component.translatable(
                    "imm_ptl.wand.animate.chain_hover_picked", index + 1,
                    client.options.keyUse.getTranslatedKeyMessage())
                    : net.minecraft.network.chat.Component.translatable(
                    "imm_ptl.wand.animate.chain_hover_unpicked",
                    client.options.keyUse.getTranslatedKeyMessage(), chainPicks.size() + 1));
            }
            else {
                velretix.q_misc_util.CustomTextOverlay.putText(
                    net.minecraft.network.chat.Component.translatable(
                        "imm_ptl.wand.animate.chain_pick_status", chainPicks.size(),
                        client.options.keyUse.getTranslatedKeyMessage(),
                        client.options.keyShift.getTranslatedKeyMessage(),
                        client.options.keyAttack.getTranslatedKeyMessage()));
            }
        }
        else if (hoveredPortalId != null && !hoveredPortalId.equals(targetPortalId)) {
            velretix.q_misc_util.CustomTextOverlay.putText(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.hover_hint", client.options.keyUse.getTranslatedKeyMessage()));
        }
        else if (target != null) {
            // Selection and no other portal aimed at: the hint lists the sneak and attack keys.
            velretix.q_misc_util.CustomTextOverlay.putText(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.selected_hint",
                client.options.keyShift.getTranslatedKeyMessage(),
                client.options.keyAttack.getTranslatedKeyMessage()));
        }
        else {
            // No hover and no selection: the hint tells which key selects a portal.
            velretix.q_misc_util.CustomTextOverlay.putText(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.select_hint", client.options.keyUse.getTranslatedKeyMessage()));
        }
    }
    
    // Draws the picked chain portals and the animated outline rectangle.
    public static void render(
        com.mojang.blaze3d.vertex.PoseStack matrixStack,
        velretix.imm_ptl.core.render.RecordingBufferSource bufferSource,
        double cameraX, double cameraY, double cameraZ
    ) {
        // Nothing is drawn before a local player exists.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // During a recording the drag handler draws everything, and the outline and picks below
        // are skipped.
        if (isRecording()) {
            ClientPortalWandPortalDrag.render(matrixStack, bufferSource, cameraX, cameraY, cameraZ);
            return;
        }
        // Outlines are drawn only in the main pass, not while a portal's view is being rendered.
        if (PortalRendering.isRendering()) {
            return; // not inside portal rendering
        }
        com.mojang.blaze3d.vertex.VertexConsumer consumer =
            bufferSource.getBuffer(net.minecraft.client.renderer.rendertype.RenderTypes.lines());
        net.minecraft.world.phys.Vec3 cam = new net.minecraft.world.phys.Vec3(cameraX, cameraY, cameraZ);
        if (chainDifferentPortals) {
            // Outline every picked portal so you can see which portals are in the chain.
            for (UUID pickId : chainPicks) {
                // Pick ids that cannot be found on this client are skipped without notice.
                Portal p = WandUtil.getClientPortalByUUID(pickId);
                if (p != null) {
                    velretix.imm_ptl.core.mc_utils.WireRenderingHelper.renderRectFrameFlow(
                        matrixStack, cam, consumer, p.getThisSideState(), colorOfPick1, colorOfPick2);
                }
            }
        }
        UnilateralPortalState portal = renderedRect.getCurrent();
        // The animated state carries its own dimension, and the outline is drawn only when it
        // matches the player's current level.
        if (portal != null && portal.dimension() == player.level().dimension()) {
            velretix.imm_ptl.core.mc_utils.WireRenderingHelper.renderRectFrameFlow(
                matrixStack, cam, consumer, portal, colorOfRect1, colorOfRect2);
        }
    }
    
    // Chat panel of the portal's actions — the main menu, or the recording menu while recording.
    public static void showMenu(LocalPlayer player) {
        // In different-portals mode the main menu opens even with no selection, because its chain
        // rows work from the pick list alone.
        net.minecraft.client.Minecraft client = Minecraft.getInstance();
        Portal target = getTargetPortal();
        if (target == null && !chainDifferentPortals) {
            // Different-portals chain mode works without a preselected portal (just pick them).
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.no_portal", client.options.keyUse.getTranslatedKeyMessage()));
            return;
        }
        // -1 stands for "no target", which leads to the main menu.
        int recorded = target == null ? -1 : PortalWandAnimation.getRecordedKeyframeCount(target);
        if (recorded >= 0) {
            showRecordingMenu(player, recorded);
        }
        else {
            showMainMenu(player);
        }
        // Reminder of how to open the settings.
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
            "imm_ptl.wand.settings_2", client.options.keyChat.getTranslatedKeyMessage()));
    }
    
    private static void showMainMenu(LocalPlayer player) {
        // Each row below is one chat message, and each button's action string is a command path
        // registered in registerCommands.
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
            "imm_ptl.wand.animate.menu_title").withStyle(net.minecraft.ChatFormatting.GOLD));
        Portal target = getTargetPortal();
        net.minecraft.client.Minecraft client = Minecraft.getInstance();
        // If this portal is part of an existing chain, tell how many members it has.
        if (target != null && client.level != null) {
            // Counts chain members among the entities the client level renders; a count of zero
            // prints nothing.
            int chainSize = PortalWandAnimation.getChainMembers(
                target, client.level.entitiesForRendering()).size();
            if (chainSize > 0) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                    "imm_ptl.wand.animate.chain_info", chainSize)
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
            }
        }
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_record",
            button("imm_ptl.wand.animate.start_recording", "start"),
            net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.record_hint").withStyle(net.minecraft.ChatFormatting.GRAY)));
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_quick",
            button("imm_ptl.wand.animate.spin", "quick spin"),
            button("imm_ptl.wand.animate.turn", "quick turn"),
            button("imm_ptl.wand.animate.float", "quick float"),
            button("imm_ptl.wand.animate.grow", "quick grow")));
        // Only the button whose value equals the current speed is shown green.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_speed",
            choice("imm_ptl.wand.animate.slow", "speed slow", speed == PortalWandAnimation.Speed.SLOW),
            choice("imm_ptl.wand.animate.normal", "speed normal", speed == PortalWandAnimation.Speed.NORMAL),
            choice("imm_ptl.wand.animate.fast", "speed fast", speed == PortalWandAnimation.Speed.FAST)));
        // Switching this mode changes which of the two rows below appears.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_chain_mode",
            choice("imm_ptl.wand.animate.chain_mode_same", "chain_mode same", !chainDifferentPortals),
            choice("imm_ptl.wand.animate.chain_mode_different", "chain_mode different", chainDifferentPortals)));
        if (chainDifferentPortals) {
            // Shows how many portals are picked.
            player.sendSystemMessage(row("imm_ptl.wand.animate.row_chain_picks",
                net.minecraft.network.chat.Component.literal(String.valueOf(chainPicks.size()))
                    .withStyle(net.minecraft.ChatFormatting.GREEN),
                button("imm_ptl.wand.animate.chain_clear", "chain_clear")));
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_pick_help",
                client.options.keyUse.getTranslatedKeyMessage()).withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        else {
            // Built by hand instead of with row so that one choice is added per CHAIN_COUNTS
            // entry, with the current count shown green.
            net.minecraft.network.chat.MutableComponent countRow =
                net.minecraft.network.chat.Component.translatable("imm_ptl.wand.animate.row_chain_count");
            for (int n : CHAIN_COUNTS) {
                countRow.append(" ").append(choiceLiteral(String.valueOf(n),
                    "chain_count " + n, chainCount == n));
            }
            player.sendSystemMessage(countRow);
        }
        // Shown in both chain modes, because chainStepTicks is sent by both kinds of chain
        // request.
        net.minecraft.network.chat.MutableComponent stepRow =
            net.minecraft.network.chat.Component.translatable("imm_ptl.wand.animate.row_chain_speed");
        for (int ticks : CHAIN_STEP_TICKS) {
            stepRow.append(" ").append(choiceLiteral(
                formatTicks(ticks), "chain_step " + ticks, chainStepTicks == ticks));
        }
        player.sendSystemMessage(stepRow);
        // These buttons run chain <direction>, whose handler decides between picked portals and a
        // same-position chain.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_chain",
            button("imm_ptl.wand.animate.chain_up", "chain up"),
            button("imm_ptl.wand.animate.chain_down", "chain down"),
            button("imm_ptl.wand.animate.chain_left", "chain left"),
            button("imm_ptl.wand.animate.chain_right", "chain right")));
        // Pause, resume and remove each send a request for the selected portal.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_control",
            button("imm_ptl.wand.animate.pause", "pause"),
            button("imm_ptl.wand.animate.resume", "resume"),
            button("imm_ptl.wand.animate.remove", "remove")));
        // Link to the wand settings panel.
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(" ").append(
            IPMcHelper.getTextWithCommand(
                net.minecraft.network.chat.Component.translatable("imm_ptl.wand.animate.wand_settings"),
                "/imm_ptl_client_debug wand show_settings")));
    }
    
    /**
     * Shown while a recording is in progress; recordedCount is the keyframe count passed in by
     * showMenu.
     */
    private static void showRecordingMenu(LocalPlayer player, int recordedCount) {
        net.minecraft.client.Minecraft client = Minecraft.getInstance();
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
            "imm_ptl.wand.animate.recording_title", recordedCount).withStyle(net.minecraft.ChatFormatting.GOLD));
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
            "imm_ptl.wand.animate.recording_help",
            client.options.keyUse.getTranslatedKeyMessage()).withStyle(net.minecraft.ChatFormatting.GRAY));
        net.minecraft.network.chat.MutableComponent row =
            net.minecraft.network.chat.Component.translatable("imm_ptl.wand.animate.row_keyframe");
        // Each label links to "keyframe <ticks>", which adds a keyframe at that interval with the
        // current motion type.
        for (int ticks : KEYFRAME_TICKS) {
            row.append(" ").append(IPMcHelper.getTextWithCommand(
                net.minecraft.network.chat.Component.literal(formatTicks(ticks)), COMMAND_PREFIX + "keyframe " + ticks));
        }
        player.sendSystemMessage(row); // clickable interval buttons
        // Only the motion type in use is shown green.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_motion",
            choice("imm_ptl.wand.animate.smooth", "motion smooth", !linearMotion),
            choice("imm_ptl.wand.animate.linear", "motion linear", linearMotion)));
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_edit",
            button("imm_ptl.wand.animate.undo_keyframe", "undo"),
            button("imm_ptl.wand.animate.cancel", "cancel")));
        // The actions "once", "loop" and "back_and_forth" must match the lowercase FinishMode
        // names registered below, or clicking them runs an unknown command.
        player.sendSystemMessage(row("imm_ptl.wand.animate.row_finish",
            button("imm_ptl.wand.animate.play_once", "finish once"),
            button("imm_ptl.wand.animate.loop", "finish loop"),
            button("imm_ptl.wand.animate.back_and_forth", "finish back_and_forth")));
    }
    
    // Builds "label <buttons...>" as a single chat row.
    private static net.minecraft.network.chat.MutableComponent row(
        String labelKey, net.minecraft.network.chat.Component... parts
    ) {
        // Each part is preceded by a single space; with no parts only the label is returned.
        net.minecraft.network.chat.MutableComponent result =
            net.minecraft.network.chat.Component.translatable(labelKey);
        for (net.minecraft.network.chat.Component part : parts) {
            result.append(" ").append(part);
        }
        return result;
    }
    
    // A clickable button whose caption is translated (clicking runs the client action).
    private static net.minecraft.network.chat.MutableComponent button(String captionKey, String action) {
        // The caption is a translation key, and the click command is COMMAND_PREFIX followed by
        // the action.
        return IPMcHelper.getTextWithCommand(
            net.minecraft.network.chat.Component.translatable(captionKey), COMMAND_PREFIX + action);
    }
    
    // A literal-label clickable choice button (e.g. a number) — green when selected.
    private static net.minecraft.network.chat.MutableComponent choiceLiteral(
        String label, String action, boolean selected
    ) {
        net.minecraft.network.chat.MutableComponent text = IPMcHelper.getTextWithCommand(
            net.minecraft.network.chat.Component.literal(label), COMMAND_PREFIX + action);
        // Selection only adds green; unselected choices keep the default look.
        if (selected) {
            text = text.withStyle(net.minecraft.ChatFormatting.GREEN);
        }
        return text;
    }
    
    // Formats a tick duration as a readable number of seconds.
    private static String formatTicks(int ticks) {
        // 20 ticks per second: whole seconds print as integers and the rest as decimals, e.g. 40
        // gives "2s", 10 gives "0.5s" and 30 gives "1.5s".
        return ticks % 20 == 0 ? (ticks / 20) + "s" : (ticks / 20.0) + "s";
    }
    
    // A clickable choice button with a translated caption (green when selected).
    private static net.minecraft.network.chat.MutableComponent choice(
        String captionKey, String action, boolean selected
    ) {
        // Same as choiceLiteral, but the caption is translated.
        net.minecraft.network.chat.MutableComponent text = button(captionKey, action);
        if (selected) {
            text = text.withStyle(net.minecraft.ChatFormatting.GREEN);
        }
        return text;
    }
    
    // Sends an RPC with the target portal's id as the first argument; tells the player if there is
    // no target.
    private static boolean sendForTarget(String method, Object... extras) {
        // The return value says whether a request was sent; startRecording, finishRecording and
        // cancelRecording reset the drag handler only when it is true.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        // The stored id must also still resolve on the client; otherwise nothing is sent and the
        // player is told how to select a portal.
        if (targetPortalId != null && getTargetPortal() != null) {
            // Argument layout is [target id, extras...], e.g. addKeyframe with 40 and true sends
            // [id, 40, true].
            Object[] args = new Object[extras.length + 1];
            args[0] = targetPortalId;
            System.arraycopy(extras, 0, args, 1, extras.length);
            McRemoteProcedureCallClient.tellServerToInvoke(RPC_PREFIX + method, args);
            return true;
        }
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
            "imm_ptl.wand.animate.no_portal",
            Minecraft.getInstance().options.keyUse.getTranslatedKeyMessage()));
        return false;
    }
    
    // Resolves a pick to a portal present here. Prefers the original portal if it's still around;
    // otherwise the colocated portal that leads back to the picked portal's origin.
    @Nullable
    private static UUID resolvePickHere(
        UUID pickId, net.minecraft.client.multiplayer.ClientLevel level,
        @Nullable net.minecraft.world.phys.Vec3 anchorNormal
    ) {
        // Returns the picked id itself, one colocated reverse portal, or null when neither can be
        // found.
        if (WandUtil.getClientPortalByUUID(pickId) != null) {
            return pickId; // still reachable as-picked
        }
        PickInfo info = chainPickInfo.get(pickId);
        // Without PickInfo, or when the pick does not lead into the player's current dimension, no
        // reverse portal can be looked for.
        if (info == null || info.destDim() != level.dimension()) {
            return null;
        }
        Portal best = null;
        double bestDot = Double.NEGATIVE_INFINITY;
        // Linear scan over every entity the client level renders, skipping non-portals and removed
        // portals.
        for (net.minecraft.world.entity.Entity e : level.entitiesForRendering()) {
            if (!(e instanceof Portal p) || p.isRemoved()) {
                continue;
            }
            // A match is the reverse of the pick: it leads to the pick's origin dimension, starts
            // within 0.1 blocks of the pick's destination and ends within 0.1 blocks of the pick's
            // origin.
            if (p.getDestDim() == info.originDim()
                && p.getOriginPos().distanceTo(info.destPos()) < 0.1
                && p.getDestPos().distanceTo(info.originPos()) < 0.1) {
                // Prefer the one facing the same way as the doorway. Before a doorway exists, any
                // match will do.
                double dot = anchorNormal == null ? 0.0 : p.getNormal().dot(anchorNormal);
                if (dot > bestDot) {
                    bestDot = dot;
                    best = p;
                }
            }
        }
        return best == null ? null : best.getUUID();
    }
    
    // "Different portals": build a chain from the picked portals in order (the first is the
    // doorway). For a portal that can't be reached from here, its far side state is sent as a
    // stand-in instead. Sends the direction and the step delay chosen via chain_step; the picks
    // are cleared afterwards.
    private static void makeChainFromPicks(String dirKey) {
        // Sends the pick list as one chain request, then selects the doorway and empties the list.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Fewer than two picks cannot form a chain, so nothing is sent and the picks are kept.
        if (chainPicks.size() < PortalWandAnimation.MIN_CHAIN_SIZE) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.msg.chain_pick_more"));
            return;
        }
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        net.minecraft.nbt.ListTag portals = new net.minecraft.nbt.ListTag();
        java.util.List<String> replacedIndices = new java.util.ArrayList<>();
        java.util.List<String> standInIndices = new java.util.ArrayList<>();
        net.minecraft.world.phys.Vec3 anchorNormal = null;
        UUID doorwayId = null;
        // Order matters: the first pick is resolved with no anchor and sets anchorNormal, which
        // later picks use when choosing among reverse portals.
        for (int i = 0; i < chainPicks.size(); i++) {
            UUID pickId = chainPicks.get(i);
            UUID resolved = resolvePickHere(pickId, level, anchorNormal);
            net.minecraft.nbt.CompoundTag entry = new net.minecraft.nbt.CompoundTag();
            if (resolved != null) {
                // A pick that resolved to a different portal is recorded by its 1-based position
                // for the notice below.
                if (!resolved.equals(pickId)) {
                    replacedIndices.add(String.valueOf(i + 1));
                }
                if (i == 0) {
                    // The first pick is the doorway; its normal guides resolving the later picks.
                    doorwayId = resolved;
                    Portal door = WandUtil.getClientPortalByUUID(resolved);
                    if (door != null) {
                        anchorNormal = door.getNormal();
                    }
                }
                // A reachable pick is sent as its portal id in string form under "portal".
                entry.putString("portal", resolved.toString());
            }
            else {
                // This one can't be reached from here — use its remembered far side so the chain
                // still forms. The doorway itself must always be a real portal here.
                PickInfo info = chainPickInfo.get(pickId);
                // Bailing out here sends nothing and skips the clearing at the end, so the picks
                // remain and the player can retry.
                if (i == 0 || info == null) {
                    player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                        "imm_ptl.wand.animate.msg.chain_doorway_here"));
                    return;
                }
                // The stored far-side tag is copied, so the tag placed in the request shares no
                // data with the stored PickInfo.
                entry.put("otherSide", info.farSide().copy());
                standInIndices.add(String.valueOf(i + 1));
            }
            portals.add(entry);
        }
        // Positions are listed 1-based and comma separated, e.g. "2, 4".
        if (!replacedIndices.isEmpty()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_using_other_side", String.join(", ", replacedIndices))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        if (!standInIndices.isEmpty()) {
            player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_making_stand_ins", String.join(", ", standInIndices))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        // The payload is {"entries": [...]} in pick order, sent with the direction name and
        // chainStepTicks; no target id is put in front here.
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.put("entries", portals);
        McRemoteProcedureCallClient.tellServerToInvoke(RPC_PREFIX + "makeChainFromPortals", data, dirKey, chainStepTicks);
        // Always set at this point, because an unresolved first pick returns earlier.
        targetPortalId = doorwayId; // select the doorway
        chainPicks.clear();
        chainPickInfo.clear();
    }
    
    private static void startRecording() {
        // The drag handler is reset and the delayed menu armed only if the request was actually
        // sent.
        if (sendForTarget("startRecording")) {
            // Reset the drag state and show the menu shortly after.
            ClientPortalWandPortalDrag.reset();
            // With 20, the menu shows on the 21st updateDisplay call, or sooner once the recording
            // is visible on the client.
            menuDelayTicks = 20;
        }
    }
    
    private static void finishRecording(String mode) {
        // The mode name is the lowercase FinishMode name picked by the command.
        if (sendForTarget("finishRecording", mode)) {
            ClientPortalWandPortalDrag.reset();
        }
    }
    
    private static void cancelRecording() {
        // On a successful send the drag handler's state is reset as well.
        if (sendForTarget("cancelRecording")) {
            ClientPortalWandPortalDrag.reset();
        }
    }
    
    public static void registerCommands(
        LiteralArgumentBuilder<FabricClientCommandSource> portalWandBuilder
    ) {
        // Every animate subcommand hangs under this literal, which is attached to
        // portalWandBuilder at the end.
        LiteralArgumentBuilder<FabricClientCommandSource> animate = ClientCommands.literal("animate");
        
        // Re-open the menu (the recording menu while a recording is in progress).
        animate.then(ClientCommands.literal("menu").executes(ctx -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                // Runs showMenu, which decides between the main menu and the recording menu.
                showMenu(player);
            }
            return 0;
        }));
        
        // Start recording keyframes for the target portal.
        animate.then(ClientCommands.literal("start").executes(ctx -> {
            // Recording needs a selected portal; sendForTarget reports when there is none.
            startRecording();
            return 0;
        }));
        
        animate.then(ClientCommands.literal("keyframe")
            .then(ClientCommands.argument("ticks", IntegerArgumentType.integer(1, PortalWandAnimation.MAX_KEYFRAME_TICKS))
                .executes(ctx -> {
                    int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                    // The motion type in effect at the time of this command is sent with the
                    // keyframe.
                    sendForTarget("addKeyframe", ticks, linearMotion);
                    return 0;
                })));
        
        animate.then(ClientCommands.literal("undo").executes(ctx -> {
            // Needs a selected portal, like the other recording actions.
            sendForTarget("undoKeyframe");
            return 0;
        }));
        
        animate.then(ClientCommands.literal("cancel").executes(ctx -> {
            cancelRecording();
            return 0;
        }));
        
        LiteralArgumentBuilder<FabricClientCommandSource> finish = ClientCommands.literal("finish");
        for (PortalWandAnimation.FinishMode mode : PortalWandAnimation.FinishMode.values()) {
            // One literal per FinishMode, lowercased with Locale.ROOT so the names do not change
            // with the system locale; each lambda captures its own modeName.
            String modeName = mode.name().toLowerCase(Locale.ROOT);
            finish.then(ClientCommands.literal(modeName).executes(ctx -> {
                finishRecording(modeName);
                return 0;
            }));
        }
        animate.then(finish);
        
        // Motion type for subsequently-added keyframes (smooth/linear).
        LiteralArgumentBuilder<FabricClientCommandSource> motion = ClientCommands.literal("motion");
        // Only the client flag changes here; the server learns it with the next addKeyframe.
        motion.then(ClientCommands.literal("smooth").executes(ctx -> {
            linearMotion = false;
            ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.motion_smooth_set"));
            return 0;
        }));
        motion.then(ClientCommands.literal("linear").executes(ctx -> {
            linearMotion = true;
            ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.motion_linear_set"));
            return 0;
        }));
        animate.then(motion);
        
        // One-click preset animations (server-side).
        LiteralArgumentBuilder<FabricClientCommandSource> quick = ClientCommands.literal("quick");
        for (PortalWandAnimation.QuickAnimation type : PortalWandAnimation.QuickAnimation.values()) {
            String typeName = type.name().toLowerCase(Locale.ROOT);
            quick.then(ClientCommands.literal(typeName).executes(ctx -> {
                // Both names are lowercased, and speed is read when the command runs, so a speed
                // chosen later still applies to these buttons.
                sendForTarget("quickAnimation", typeName, speed.name().toLowerCase(Locale.ROOT));
                return 0;
            }));
        }
        animate.then(quick);
        
        // Speed used by quick animations.
        LiteralArgumentBuilder<FabricClientCommandSource> speedCmd = ClientCommands.literal("speed");
        for (PortalWandAnimation.Speed s : PortalWandAnimation.Speed.values()) {
            // The lowercase name is both the command literal and the suffix of the translation
            // key, e.g. "slow" gives "imm_ptl.wand.animate.slow", the key the menu uses.
            String speedName = s.name().toLowerCase(Locale.ROOT);
            speedCmd.then(ClientCommands.literal(speedName).executes(ctx -> {
                speed = s;
                ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                    "imm_ptl.wand.animate.speed_set",
                    net.minecraft.network.chat.Component.translatable("imm_ptl.wand.animate." + speedName)));
                return 0;
            }));
        }
        animate.then(speedCmd);
        
        LiteralArgumentBuilder<FabricClientCommandSource> chain = ClientCommands.literal("chain");
        // One literal per ChainDirection, lowercased, matching the chain button actions up, down,
        // left and right.
        for (PortalWandAnimation.ChainDirection dir : PortalWandAnimation.ChainDirection.values()) {
            String dirName = dir.name().toLowerCase(Locale.ROOT);
            chain.then(ClientCommands.literal(dirName).executes(ctx -> {
                // The mode is read when the command runs, so the same button builds from the picks
                // or a same-position chain depending on the current setting.
                if (chainDifferentPortals) {
                    // Chain the picked portals (different positions).
                    makeChainFromPicks(dirName);
                }
                else {
                    // Auto-generate a same-position chain along this direction, given the count and
                    // step delay.
                    sendForTarget("makeChain", dirName, chainCount, chainStepTicks);
                }
                return 0;
            }));
        }
        animate.then(chain);
        
        // Whether the next chain picks its portals at different positions, or makes a same-position
        // chain of a chosen count.
        LiteralArgumentBuilder<FabricClientCommandSource> chainMode = ClientCommands.literal("chain_mode");
        chainMode.then(ClientCommands.literal("same").executes(ctx -> {
            // Leaving different-portals mode keeps the pick list; only chain_clear or reset
            // empties it.
            chainDifferentPortals = false;
            ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_mode_same_set"));
            return 0;
        }));
        chainMode.then(ClientCommands.literal("different").executes(ctx -> {
            chainDifferentPortals = true;
            ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_mode_different_set",
                Minecraft.getInstance().options.keyUse.getTranslatedKeyMessage()));
            return 0;
        }));
        animate.then(chainMode);
        
        animate.then(ClientCommands.literal("chain_clear").executes(ctx -> {
            // Both collections are cleared together so no PickInfo outlives its pick.
            chainPicks.clear();
            chainPickInfo.clear();
            ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                "imm_ptl.wand.animate.chain_cleared"));
            return 0;
        }));
        
        animate.then(ClientCommands.literal("chain_count")
            .then(ClientCommands.argument("count", IntegerArgumentType.integer(
                PortalWandAnimation.MIN_CHAIN_SIZE, PortalWandAnimation.MAX_CHAIN_SIZE))
                .executes(ctx -> {
                    chainCount = IntegerArgumentType.getInteger(ctx, "count");
                    ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                        "imm_ptl.wand.animate.chain_count_set", chainCount));
                    return 0;
                })));
        
        animate.then(ClientCommands.literal("chain_step")
            .then(ClientCommands.argument("ticks", IntegerArgumentType.integer(1, PortalWandAnimation.MAX_KEYFRAME_TICKS))
                .executes(ctx -> {
                    chainStepTicks = IntegerArgumentType.getInteger(ctx, "ticks");
                    ctx.getSource().sendFeedback(net.minecraft.network.chat.Component.translatable(
                        "imm_ptl.wand.animate.chain_step_set", formatTicks(chainStepTicks)));
                    return 0;
                })));
        
        animate.then(ClientCommands.literal("pause").executes(ctx -> {
            // Pause and resume send the same remote method with a boolean flag.
            sendForTarget("setPaused", true);
            return 0;
        }));
        
        animate.then(ClientCommands.literal("resume").executes(ctx -> {
            sendForTarget("setPaused", false);
            return 0;
        }));
        
        animate.then(ClientCommands.literal("remove").executes(ctx -> {
            // Removes the selected portal's animation on the server.
            sendForTarget("removeAnimation");
            return 0;
        }));
        
        // The animate subtree is attached only after all of its branches have been added.
        portalWandBuilder.then(animate);
        // Open the wand settings panel.
        portalWandBuilder.then(ClientCommands.literal("show_settings").executes(ctx -> {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                // Opens the wand settings panel; the main menu's settings link runs this command.
                PortalWandItemClient.showSettings(player);
            }
            return 0;
        }));
    }
}
