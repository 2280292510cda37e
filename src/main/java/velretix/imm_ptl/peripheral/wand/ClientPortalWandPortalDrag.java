/*
 * Client side of the wand's drag mode (also used by the animate mode while recording). USE on a
 * portal picks the nearest corner, edge middle or center; the cursor then follows the view on the
 * portal's plane, and the next USE sends the new position to the server (PortalWandInteraction).
 * ATTACK drops the pick.
 */
package velretix.imm_ptl.peripheral.wand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.datafixers.util.Pair;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.mc_utils.WireRenderingHelper;
import velretix.imm_ptl.core.platform_specific.IPConfig;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.PortalUtils;
import velretix.imm_ptl.core.render.RecordingBufferSource;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.imm_ptl.core.render.context_management.RenderStates;
import velretix.q_misc_util.CustomTextOverlay;
import velretix.q_misc_util.api.McRemoteProcedureCallClient;
import velretix.q_misc_util.my_util.Plane;
import velretix.q_misc_util.my_util.RayTraceResult;

/**
 * All state is static and shared by updateDisplay, onRightClick and render, so only one drag is in
 * progress on the client at a time.
 */
public class ClientPortalWandPortalDrag {
    private static final String RPC_PATH =
        "velretix.imm_ptl.peripheral.wand.PortalWandInteraction.RemoteCallables.dragPortal";
    /**
     * ARGB colors: the two rectangle colors are passed together to the frame flow rendering, and
     * the third marks the cursor cube.
     */
    private static final int colorOfRect1 = 0xFF03FCFC;
    private static final int colorOfRect2 = 0xFFFB00FF;
    private static final int colorOfCursor = 0xFFFCF803;

    // the picked portal and point (-1, 0 or 1 along width and height), or the hovered ones
    @Nullable
    private static UUID portalId;
    @Nullable
    private static UUID hoveredId;
    /**
     * Set only while hovering, so after a pick they keep the point chosen at that moment and are
     * what onRightClick sends.
     */
    private static int anchorW, anchorH;
    @Nullable
    private static Vec3 cursor;

    public static void init() {
        // all state is static; nothing to register
    }

    /**
     * Anchors are left as they are; the next hover overwrites them before they can be sent again.
     */
    public static void reset() {
        portalId = null;
        hoveredId = null;
        cursor = null;
    }

    public static void updateDisplay() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Vec3 eyePos = player.getEyePosition(RenderStates.getPartialTick());
        Vec3 view = player.getViewVector(RenderStates.getPartialTick());
        // Cleared first so that a missed ray or a lost portal never leaves an old position to
        // send.
        cursor = null;
        // If the picked portal can no longer be found on the client, the pick is dropped and
        // hovering starts again in this same call.
        Portal picked = WandUtil.getClientPortalByUUID(portalId);
        if (picked == null) {
            portalId = null;
            // Looks for a portal within 64 blocks along the view.
            Pair<Portal, RayTraceResult> hit = PortalUtils.lenientRayTracePortals(
                player.level(), eyePos, eyePos.add(view.scale(64)), false, p -> true, 1.0
            ).orElse(null);
            hoveredId = hit == null ? null : hit.getFirst().getUUID();
            if (hit != null) {
                Portal portal = hit.getFirst();
                Vec3 local = hit.getSecond().hitPos().subtract(portal.getOriginPos());
                // Projecting the hit onto each axis and dividing by half the size gives −1 to 1
                // across the portal, measured from its center: width 4 with the hit 1.5 along the
                // width axis gives 0.75, which becomes anchor 1.
                anchorW = toAnchor(local.dot(portal.getAxisW()) / portal.getWidth() * 2);
                anchorH = toAnchor(local.dot(portal.getAxisH()) / portal.getHeight() * 2);
                cursor = anchorPos(portal);
            }
            CustomTextOverlay.putText(Component.translatable(hit == null ?
                "imm_ptl.wand.drag.select_hint" : "imm_ptl.wand.drag.pick_hint",
                Minecraft.getInstance().options.keyUse.getTranslatedKeyMessage()));
            return;
        }
        // Once picked, the cursor is where the view ray meets the portal's own plane, ignored
        // beyond 256 blocks.
        Vec3 hit = new Plane(picked.getOriginPos(), picked.getNormal()).rayTrace(eyePos, view);
        if (hit != null && hit.distanceTo(eyePos) < 256) {
            cursor = WandUtil.alignOnBlocks(player.level(), hit, IPConfig.getConfig().portalWandCursorAlignment);
        }
        CustomTextOverlay.putText(Component.translatable("imm_ptl.wand.drag.drag_hint",
            Minecraft.getInstance().options.keyUse.getTranslatedKeyMessage(),
            Minecraft.getInstance().options.keyAttack.getTranslatedKeyMessage()));
    }

    /**
     * Splits −1..1 into thirds: values within 0.5 of zero pick the middle; otherwise the sign
     * picks that edge.
     */
    private static int toAnchor(double v) {
        return Math.abs(v) < 0.5 ? 0 : (int) Math.signum(v);
    }

    private static Vec3 anchorPos(Portal portal) {
        return portal.getOriginPos()
            .add(portal.getAxisW().scale(anchorW * portal.getWidth() / 2))
            .add(portal.getAxisH().scale(anchorH * portal.getHeight() / 2));
    }

    /**
     * The first USE takes whatever is hovered, possibly nothing; the second sends only when the
     * cursor has a position, and otherwise keeps the pick.
     */
    public static void onRightClick() {
        if (portalId == null) {
            portalId = hoveredId;
            return;
        }
        if (cursor != null) {
            // The server receives the portal, the anchor along width and height, and the target
            // position for that anchor.
            McRemoteProcedureCallClient.tellServerToInvoke(RPC_PATH, portalId, anchorW, anchorH, cursor);
            reset();
        }
    }

    public static void onLeftClick() {
        reset();
    }

    public static void render(
        PoseStack matrixStack, RecordingBufferSource bufferSource, double camX, double camY, double camZ
    ) {
        // Drawn only in the outer view, not again inside portal views.
        if (PortalRendering.isRendering()) {
            return;
        }
        VertexConsumer lines = bufferSource.getBuffer(RenderTypes.lines());
        Vec3 cameraPos = new Vec3(camX, camY, camZ);
        // The picked portal takes priority over the hovered one for the outline.
        Portal portal = WandUtil.getClientPortalByUUID(portalId != null ? portalId : hoveredId);
        if (portal != null) {
            WireRenderingHelper.renderRectFrameFlow(
                matrixStack, cameraPos, lines, portal.getThisSideState(), colorOfRect1, colorOfRect2);
        }
        if (cursor != null) {
            WireRenderingHelper.renderSmallCubeFrame(lines, cameraPos, cursor, colorOfCursor, 1, matrixStack);
        }
    }
}
