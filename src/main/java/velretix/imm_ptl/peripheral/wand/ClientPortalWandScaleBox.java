/*
 * Runs a client-side, step-by-step tool for marking a box with the portal wand and sending it to
 * the server to be copied at a smaller or larger scale. The player places three floor corners, and
 * the fourth is derived from them. The player then sets the height by looking at a vertical wall,
 * confirms the box, types a scale in chat and aims at a destination. All progress lives in static
 * fields shared by several callers: updateDisplay recomputes the cursor and prompt every frame,
 * the click handlers commit or undo a step using that cursor, allowChatMessage captures the scale,
 * and render draws the wireframes. place sends the area bounds, destination, scale and both option
 * flags through a remote call, then resets to the first step.
 */
package velretix.imm_ptl.peripheral.wand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.mc_utils.WireRenderingHelper;
import velretix.imm_ptl.core.platform_specific.IPConfig;
import velretix.imm_ptl.core.render.RecordingBufferSource;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.imm_ptl.core.render.context_management.RenderStates;
import velretix.q_misc_util.CustomTextOverlay;
import velretix.q_misc_util.api.McRemoteProcedureCallClient;
import velretix.q_misc_util.my_util.DQuaternion;
import velretix.q_misc_util.my_util.Plane;

public class ClientPortalWandScaleBox {
    /**
     * Identifies the server-side callable that place asks the server to invoke through
     * McRemoteProcedureCallClient.
     */
    private static final String RPC_PATH = "velretix.imm_ptl.peripheral.wand.PortalWandScaleBox.RemoteCallables.createScaleBox";

    /**
     * Constant order matters: render compares ordinals against CORNER_4, HEIGHT and CONFIRM_BOX,
     * so reordering the constants changes what gets drawn in each step.
     */
    public enum Stage {
        CORNER_1, // 1st: right click to place it at block surface
        CORNER_2, // 2nd: projected onto the floor of the 1st corner, left / right click to undo / place
        CORNER_3, // 3rd: same projection + undo / place logic as the 2nd corner
        CORNER_4, // 4th: computed automatically from the other three corners
        HEIGHT, // 5th: define the height of the box by looking at a vertical projected wall
        CONFIRM_BOX, // 6th: right click to accept the rectangular box
        SCALE, // 7th: enter the scale number in chat, left click to undo
        PLACE // 8th: left click to undo the scale, right click to place the portal pair
    }

    /**
     * Changed only by the click handlers, allowChatMessage and reset; updateDisplay and render
     * only read it.
     */
    private static Stage stage = Stage.CORNER_1;
    @Nullable
    private static ResourceKey<Level> areaDimension;
    @Nullable
    private static Vec3 corner1;
    @Nullable
    private static Vec3 corner2;
    @Nullable
    private static Vec3 corner3;
    /**
     * Box height above the floor; updateDisplay only writes values within 0.1 to 512, and a right
     * click in CORNER_4 sets it back to 0.
     */
    private static double height = 0;
    /**
     * Source-to-destination size ratio; 0 means not chosen yet. PLACE divides the box sizes by it,
     * and allowChatMessage only sets values from 0.01 to 1000.
     */
    private static double scale = 0;

    @Nullable
    private static Vec3 cursor;

    /**
     * These two options are changed only by the chat commands, are not cleared by reset, and so
     * carry over to the next box.
     */
    private static boolean twoWay = true;
    private static boolean teleportChangesScale = false;
    /**
     * Set by each accepted right click and cleared by updateDisplay once the use key is released,
     * so holding the key advances at most one step per press.
     */
    private static boolean useKeyConsumed = false;

    private static final int colorOfCorner = 0xFFFB00FF;
    private static final int colorOfCursor = 0xFF03FCFC;
    private static final int colorOfFloor = 0xFFFC9003;
    private static final int colorOfWalls = 0xFF60F2FC;
    private static final int colorOfCeiling = 0xFFAEFF57;
    private static final int colorOfPreview = 0xFFFCF803;

    /**
     * Returns to the first step and clears all geometry, the scale and the key latch, but keeps
     * twoWay and teleportChangesScale.
     */
    public static void reset() {
        stage = Stage.CORNER_1;
        areaDimension = null;
        corner1 = null;
        corner2 = null;
        corner3 = null;
        height = 0;
        scale = 0;
        cursor = null;
        useKeyConsumed = false;
    }

    @Nullable
    private static Vec3 getCorner4() {
        if (corner1 != null && corner2 != null && corner3 != null) {
            return corner1.add(corner3.subtract(corner2));
        }
        return null;
    }

    @Nullable
    private static double[] getAreaMinMax(double boxHeight) {
        Vec3 corner4 = getCorner4();
        if (corner4 == null) {
            return null;
        }

        double minX = Math.min(Math.min(corner1.x, corner2.x), Math.min(corner3.x, corner4.x));
        double maxX = Math.max(Math.max(corner1.x, corner2.x), Math.max(corner3.x, corner4.x));
        double minZ = Math.min(Math.min(corner1.z, corner2.z), Math.min(corner3.z, corner4.z));
        double maxZ = Math.max(Math.max(corner1.z, corner2.z), Math.max(corner3.z, corner4.z));
        double floorY = corner1.y;

        return new double[]{minX, floorY, minZ, maxX, floorY + boxHeight, maxZ};
    }

    private static int getAlignment() {
        // A value of 0 disables snapping; otherwise positions snap to multiples of 1/alignment.
        return IPConfig.getConfig().portalWandCursorAlignment;
    }

    /**
     * Rounds to the nearest 1/alignment step; with alignment 2, 3.3 becomes round(6.6) / 2 = 3.5.
     */
    private static double align(double value) {
        int alignment = getAlignment();
        if (alignment == 0) {
            return value;
        }
        return Math.round(value * alignment) / (double) alignment;
    }

    @Nullable
    private static Vec3 rayTraceFloor(LocalPlayer player) {
        Vec3 eyePos = player.getEyePosition(RenderStates.getPartialTick());
        Vec3 viewVec = player.getViewVector(RenderStates.getPartialTick());

        Vec3 hit = new Plane(corner1, new Vec3(0, 1, 0)).rayTrace(eyePos, viewVec);

        if (hit == null || hit.distanceTo(eyePos) > 256) {
            return null;
        }

        return new Vec3(align(hit.x), corner1.y, align(hit.z));
    }

    @Nullable
    private static Vec3 rayTraceBlock(LocalPlayer player) {
        HitResult hitResult = player.pick(64, RenderStates.getPartialTick(), false);

        if (hitResult.getType() == HitResult.Type.BLOCK && hitResult instanceof BlockHitResult blockHitResult) {
            return WandUtil.alignOnBlocks(player.level(), blockHitResult.getLocation(), getAlignment());
        }

        return null;
    }

    /**
     * Meant to run every frame before clicks are handled: it refreshes the cursor that
     * onRightClick commits, and it shows the prompt for the current step.
     */
    public static void updateDisplay() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        if (player == null) {
            return;
        }

        if (!minecraft.options.keyUse.isDown()) {
            useKeyConsumed = false;
        }

        // Cleared first so that a target left over from an earlier frame or step can never be
        // committed.
        cursor = null;

        ResourceKey<Level> currentDim = player.level().dimension();
        // CORNER_1 has no area dimension yet. SCALE and PLACE are allowed in any dimension,
        // because place sends areaDimension separately from the destination.
        boolean needsAreaDimension = stage != Stage.CORNER_1 &&
            stage != Stage.SCALE &&
            stage != Stage.PLACE;

        // Returning here leaves cursor null, so a right click in CORNER_2 or CORNER_3 commits
        // nothing while the player is in another dimension.
        if (needsAreaDimension && areaDimension != null && currentDim != areaDimension) {
            putPrompt(Component.translatable(
                "imm_ptl.wand.scale_box.go_back",
                areaDimension.identifier().toString()
            ));
            return;
        }

        switch (stage) {
            case CORNER_1 -> {
                cursor = rayTraceBlock(player);

                putPrompt(Component.translatable(
                    "imm_ptl.wand.scale_box.corner_1",
                    minecraft.options.keyUse.getTranslatedKeyMessage()
                ));
            }
            case CORNER_2 -> {
                Vec3 hit = rayTraceFloor(player);
                if (hit != null) {
                    Vec3 delta = hit.subtract(corner1);
                    // Snaps to the dominant horizontal axis; a hit delta of (3.2, 0, −1) gives
                    // corner1 + (3.2, 0, 0), which keeps the first side axis-aligned.
                    Vec3 snapped = Math.abs(delta.x) >= Math.abs(delta.z) ?
                        corner1.add(delta.x, 0, 0) :
                        corner1.add(0, 0, delta.z);

                    // Sides shorter than 0.1 or longer than 512 leave cursor null, so the right
                    // click is ignored.
                    if (
                        snapped.distanceTo(corner1) >= 0.1 &&
                            snapped.distanceTo(corner1) <= 512
                    ) {
                        cursor = snapped;
                    }
                }

                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.corner_2",
                    formatLength(cursor == null ? 0 : cursor.distanceTo(corner1))
                )));
            }
            case CORNER_3 -> {
                Vec3 hit = rayTraceFloor(player);
                if (hit != null) {
                    Vec3 delta = hit.subtract(corner2);
                    // The strict comparison picks the axis along which corner2 moved. The third
                    // corner is then allowed to move only perpendicular to it: with corner1
                    // (0,64,0) and corner2 (5,64,0), a hit at (7,64,3) gives delta (2,0,3) and a
                    // cursor of (5,64,3).
                    boolean firstSideAlongX =
                        Math.abs(corner2.x - corner1.x) >
                            Math.abs(corner2.z - corner1.z);

                    Vec3 snapped = firstSideAlongX ?
                        corner2.add(0, 0, delta.z) :
                        corner2.add(delta.x, 0, 0);

                    if (
                        snapped.distanceTo(corner2) >= 0.1 &&
                            snapped.distanceTo(corner2) <= 512
                    ) {
                        cursor = snapped;
                    }
                }

                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.corner_3",
                    formatLength(corner2.distanceTo(corner1)),
                    formatLength(cursor == null ? 0 : cursor.distanceTo(corner2))
                )));
            }
            case CORNER_4 -> {
                // In this step the cursor is not aimed; it shows the derived fourth corner.
                cursor = getCorner4();

                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.corner_4",
                    minecraft.options.keyUse.getTranslatedKeyMessage()
                )));
            }
            case HEIGHT -> {
                // Height 0 yields just the floor rectangle, whose center anchors the wall plane.
                double[] box = getAreaMinMax(0);
                assert box != null;

                Vec3 center = new Vec3(
                    (box[0] + box[3]) / 2,
                    box[1],
                    (box[2] + box[5]) / 2
                );

                Vec3 eyePos = player.getEyePosition(RenderStates.getPartialTick());
                // Horizontal vector from the floor center to the eye, so the wall plane faces the
                // player and the view ray can cross it.
                Vec3 toPlayer = new Vec3(
                    eyePos.x - center.x,
                    0,
                    eyePos.z - center.z
                );

                // When the eye is almost directly above the center, the vector is near zero and
                // cannot be normalized, so the X axis is used as the normal.
                Vec3 normal = toPlayer.lengthSqr() < 1.0e-6 ?
                    new Vec3(1, 0, 0) :
                    toPlayer.normalize();

                Plane wall = new Plane(center, normal);

                Vec3 hit = wall.rayTrace(
                    eyePos,
                    player.getViewVector(RenderStates.getPartialTick())
                );

                if (hit != null) {
                    // With floor 64 and alignment 1, a hit at y 67.8 gives 68 − 64 = 4.
                    // Out-of-range hits keep the previous height, so it stays put when the player
                    // looks away.
                    double newHeight = align(hit.y) - box[1];
                    if (newHeight >= 0.1 && newHeight <= 512) {
                        height = newHeight;
                        cursor = new Vec3(center.x, box[1] + height, center.z);
                    }
                }

                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.height",
                    formatLength(height),
                    minecraft.options.keyUse.getTranslatedKeyMessage()
                )));
            }
            case CONFIRM_BOX -> {
                double[] box = getAreaMinMax(height);
                assert box != null;

                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.confirm_box",
                    formatLength(box[3] - box[0]),
                    formatLength(box[5] - box[2]),
                    formatLength(height),
                    minecraft.options.keyUse.getTranslatedKeyMessage()
                )));
            }
            case SCALE -> {
                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.scale",
                    minecraft.options.keyChat.getTranslatedKeyMessage()
                )));
            }
            case PLACE -> {
                cursor = rayTraceBlock(player);

                // The prompt shows destination sizes as source sizes divided by scale; a 10-wide
                // box at scale 2 shows 5.00.
                double[] box = getAreaMinMax(height);
                assert box != null;
                putPrompt(withUndo(Component.translatable(
                    "imm_ptl.wand.scale_box.place",
                    formatNumber(scale),
                    formatLength((box[3] - box[0]) / scale),
                    formatLength((box[5] - box[2]) / scale),
                    formatLength(height / scale),
                    minecraft.options.keyUse.getTranslatedKeyMessage()
                )));
            }
        }
    }

    private static void putPrompt(Component component) {
        CustomTextOverlay.putText(component);
    }

    /**
     * Adds a second line naming the attack key, which onLeftClick uses to undo.
     */
    private static MutableComponent withUndo(MutableComponent component) {
        return component
            .append(Component.literal("\n"))
            .append(Component.translatable(
                "imm_ptl.wand.left_click_to_undo",
                Minecraft.getInstance().options.keyAttack.getTranslatedKeyMessage()
            ));
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the player's locale.
     */
    private static String formatLength(double length) {
        return String.format(Locale.ROOT, "%.2f", length);
    }

    /**
     * Whole values print without decimals: 2.0 becomes "2", while 0.5 becomes "0.50".
     */
    private static String formatNumber(double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Advances one step using the cursor that updateDisplay last computed. The latch below makes
     * repeated calls during one key press do nothing.
     */
    public static void onRightClick() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        if (useKeyConsumed) {
            return;
        }
        useKeyConsumed = true;

        switch (stage) {
            case CORNER_1 -> {
                if (cursor != null) {
                    corner1 = cursor;
                    areaDimension = player.level().dimension();
                    stage = Stage.CORNER_2;
                }
            }
            case CORNER_2 -> {
                if (cursor != null) {
                    corner2 = cursor;
                    stage = Stage.CORNER_3;
                }
            }
            case CORNER_3 -> {
                if (cursor != null) {
                    corner3 = cursor;
                    stage = Stage.CORNER_4;
                }
            }
            // Height is reset so that the HEIGHT step starts fresh; its right click only proceeds
            // once an aimed hit has set a height of at least 0.1.
            case CORNER_4 -> {
                height = 0;
                stage = Stage.HEIGHT;
            }
            case HEIGHT -> {
                if (height >= 0.1) {
                    stage = Stage.CONFIRM_BOX;
                }
            }
            // From here the scale arrives through allowChatMessage rather than a click, so SCALE
            // has no right-click action and falls to default.
            case CONFIRM_BOX -> {
                stage = Stage.SCALE;
                player.sendSystemMessage(Component
                    .translatable(
                        "imm_ptl.wand.scale_box.scale_chat",
                        Minecraft.getInstance().options.keyChat.getTranslatedKeyMessage()
                    )
                    .withStyle(ChatFormatting.GOLD)
                );
            }
            case PLACE -> {
                if (cursor != null) {
                    // place resets all state after sending, so the next use starts again at
                    // CORNER_1.
                    place(player, cursor);
                }
            }
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Steps back one stage, discarding the most recently committed piece. Returning from CORNER_2
     * also clears the area dimension, and returning from PLACE clears the scale. HEIGHT and
     * CONFIRM_BOX keep the height value, but the next right click in CORNER_4 sets it back to 0.
     * Unlike right clicks, there is no press latch here.
     */
    public static void onLeftClick() {
        switch (stage) {
            case CORNER_2 -> {
                corner1 = null;
                areaDimension = null;
                stage = Stage.CORNER_1;
            }
            case CORNER_3 -> {
                corner2 = null;
                stage = Stage.CORNER_2;
            }
            case CORNER_4 -> {
                corner3 = null;
                stage = Stage.CORNER_3;
            }
            case HEIGHT -> {
                stage = Stage.CORNER_4;
            }
            case CONFIRM_BOX -> {
                stage = Stage.HEIGHT;
            }
            case SCALE -> {
                stage = Stage.CONFIRM_BOX;
            }
            case PLACE -> {
                scale = 0;
                stage = Stage.SCALE;
            }
            default -> {
                // do nothing
            }
        }
    }

    /**
     * Returns false when the message was handled as a scale and true to let it through as ordinary
     * chat. It only intercepts in the SCALE step, with a PortalWandItem in the main hand, and when
     * the text parses as a number.
     */
    public static boolean allowChatMessage(String message) {
        if (stage != Stage.SCALE) {
            return true;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return true;
        }

        if (!(player.getMainHandItem().getItem() instanceof PortalWandItem)) {
            return true;
        }

        Double parsed = parseScale(message);
        if (parsed == null) {
            return true;
        }

        // Out-of-range values are still handled here: an error is shown and the stage stays at
        // SCALE.
        if (parsed < 0.01 || parsed > 1000) {
            player.sendSystemMessage(Component
                .translatable(
                    "imm_ptl.wand.scale_box.bad_scale",
                    formatNumber(0.01),
                    formatNumber(1000)
                )
                .withStyle(ChatFormatting.RED)
            );
            return false;
        }

        scale = parsed;
        stage = Stage.PLACE;
        player.sendSystemMessage(Component
            .translatable("imm_ptl.wand.scale_box.scale_set", formatNumber(scale))
            .withStyle(ChatFormatting.GOLD)
        );
        return false;
    }

    @Nullable
    static Double parseScale(String message) {
        String text = message
            .trim()
            .toLowerCase(Locale.ROOT)
            .replace(" ", "");

        // Only a numerator of 1 is recognised, so "1/4" means the same as "4", while "2/3" fails
        // to parse and returns null.
        if (text.startsWith("1/") || text.startsWith("1:")) {
            text = text.substring(2);
        }

        if (text.endsWith("x")) {
            text = text.substring(0, text.length() - 1);
        }
        else if (text.startsWith("x")) {
            text = text.substring(1);
        }

        if (text.isEmpty()) {
            return null;
        }

        try {
            double value = Double.parseDouble(text);
            return Double.isFinite(value) ? value : null;
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sends the box's min and max corners, the destination point, the scale and both options. It
     * returns without sending if the box or dimension is missing.
     */
    private static void place(LocalPlayer player, Vec3 bottomCenter) {
        double[] box = getAreaMinMax(height);
        if (box == null || areaDimension == null) {
            return;
        }

        McRemoteProcedureCallClient.tellServerToInvoke(
            RPC_PATH,
            areaDimension,
            new Vec3(box[0], box[1], box[2]),
            new Vec3(box[3], box[4], box[5]),
            bottomCenter,
            scale,
            twoWay,
            teleportChangesScale
        );

        reset();
    }

    /**
     * Draws corner markers, the floor outline, the walls with quarter-height rings, the ceiling
     * grid and, in PLACE, the scaled destination preview. It draws nothing while PortalRendering
     * reports that rendering is in progress.
     */
    public static void render(
        PoseStack matrixStack,
        RecordingBufferSource bufferSource,
        double camX,
        double camY,
        double camZ
    ) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || PortalRendering.isRendering()) {
            return;
        }

        VertexConsumer lines = bufferSource.getBuffer(RenderTypes.lines());
        Vec3 cameraPos = new Vec3(camX, camY, camZ);

        // A null area dimension means no corner has been placed, so nothing area-bound is hidden.
        boolean inAreaDimension = areaDimension == null ||
            player.level().dimension() == areaDimension;

        if (inAreaDimension) {
            for (Vec3 corner : new Vec3[]{corner1, corner2, corner3}) {
                if (corner != null) {
                    WireRenderingHelper.renderSmallCubeFrame(
                        lines,
                        cameraPos,
                        corner,
                        colorOfCorner,
                        1,
                        matrixStack
                    );
                }
            }

            List<Vec3> outline = new ArrayList<>();
            if (corner1 != null) {
                outline.add(corner1);
            }
            if (corner2 != null) {
                outline.add(corner2);
            }
            if (corner3 != null) {
                outline.add(corner3);
            }
            // In CORNER_2 to CORNER_4, the live cursor serves as the next outline point; in
            // CORNER_4 it equals corner4. In later steps the derived corner4 closes the shape. In
            // CORNER_1 the lone block cursor is not joined to anything.
            if (
                stage.ordinal() <= Stage.CORNER_4.ordinal() &&
                    cursor != null &&
                    stage != Stage.CORNER_1
            ) {
                outline.add(cursor);
            }
            else if (getCorner4() != null) {
                outline.add(getCorner4());
            }

            boolean closed = outline.size() == 4;
            // Draws consecutive segments, and with four points also draws the closing edge from
            // the last point to the first through the modulo: 3 points give 2 segments, while 4
            // points give 4 segments.
            for (int i = 0; i + 1 < outline.size() || (closed && i < outline.size()); i++) {
                Vec3 a = outline.get(i);
                Vec3 b = outline.get((i + 1) % outline.size());
                renderSegment(lines, cameraPos, a, b, colorOfFloor, matrixStack);
            }

            // Walls appear once a height exists, and the ceiling grid appears only after the
            // height step has been confirmed.
            if (stage.ordinal() >= Stage.HEIGHT.ordinal()) {
                double[] box = getAreaMinMax(height);
                if (box != null && height > 0) {
                    renderBox(lines, cameraPos, box, stage.ordinal() >= Stage.CONFIRM_BOX.ordinal(), matrixStack);
                }
            }
        }

        // During PLACE the cursor is drawn at half size inside the preview block below instead.
        if (cursor != null && stage != Stage.PLACE) {
            WireRenderingHelper.renderSmallCubeFrame(
                lines,
                cameraPos,
                cursor,
                colorOfCursor,
                1,
                matrixStack
            );
        }

        // The preview is centered horizontally on the cursor with its bottom at cursor.y; a 10×4×6
        // box at scale 2 becomes 5×2×3 spanning cursor.x − 2.5 to cursor.x + 2.5.
        if (stage == Stage.PLACE && cursor != null) {
            double[] box = getAreaMinMax(height);
            if (box != null && scale > 0) {
                double sizeX = (box[3] - box[0]) / scale;
                double sizeY = (box[4] - box[1]) / scale;
                double sizeZ = (box[5] - box[2]) / scale;

                double[] preview = new double[]{
                    cursor.x - sizeX / 2,
                    cursor.y,
                    cursor.z - sizeZ / 2,
                    cursor.x + sizeX / 2,
                    cursor.y + sizeY,
                    cursor.z + sizeZ / 2
                };

                renderBoxEdges(lines, cameraPos, preview, colorOfPreview, matrixStack);
                WireRenderingHelper.renderSmallCubeFrame(
                    lines,
                    cameraPos,
                    cursor,
                    colorOfCursor,
                    0.5,
                    matrixStack
                );
            }
        }
    }

    /**
     * Draws one line as the offset pair (ZERO, b − a), taken relative to a.
     */
    private static void renderSegment(
        VertexConsumer lines,
        Vec3 cameraPos,
        Vec3 a,
        Vec3 b,
        int color,
        PoseStack matrixStack
    ) {
        WireRenderingHelper.renderLines(
            lines,
            cameraPos,
            a,
            new Vec3[]{Vec3.ZERO, b.subtract(a)},
            1,
            DQuaternion.identity,
            color,
            matrixStack
        );
    }

    /**
     * Vertex lists hold start and end pairs as offsets from the min corner. The walls get four
     * vertical edges, the top rectangle and three rings at quarter heights; the floor rectangle is
     * left to the outline drawn in render. The ceiling grid adds three lines along each of x and
     * z.
     */
    private static void renderBox(
        VertexConsumer lines,
        Vec3 cameraPos,
        double[] box,
        boolean withCeiling,
        PoseStack matrixStack
    ) {
        Vec3 min = new Vec3(box[0], box[1], box[2]);
        double sx = box[3] - box[0];
        double sy = box[4] - box[1];
        double sz = box[5] - box[2];

        List<Vec3> v = new ArrayList<>();

        addLine(v, 0, 0, 0, 0, sy, 0);
        addLine(v, sx, 0, 0, sx, sy, 0);
        addLine(v, 0, 0, sz, 0, sy, sz);
        addLine(v, sx, 0, sz, sx, sy, sz);

        addLine(v, 0, sy, 0, sx, sy, 0);
        addLine(v, 0, sy, sz, sx, sy, sz);
        addLine(v, 0, sy, 0, 0, sy, sz);
        addLine(v, sx, sy, 0, sx, sy, sz);

        for (int i = 1; i < 4; i++) {
            double y = sy * i / 4;

            addLine(v, 0, y, 0, sx, y, 0);
            addLine(v, 0, y, sz, sx, y, sz);
            addLine(v, 0, y, 0, 0, y, sz);
            addLine(v, sx, y, 0, sx, y, sz);
        }

        WireRenderingHelper.renderLines(
            lines,
            cameraPos,
            min,
            v.toArray(new Vec3[0]),
            1,
            DQuaternion.identity,
            colorOfWalls,
            matrixStack
        );

        if (withCeiling) {
            List<Vec3> c = new ArrayList<>();

            for (int i = 1; i < 4; i++) {
                addLine(c, sx * i / 4, sy, 0, sx * i / 4, sy, sz);
                addLine(c, 0, sy, sz * i / 4, sx, sy, sz * i / 4);
            }

            WireRenderingHelper.renderLines(
                lines,
                cameraPos,
                min,
                c.toArray(new Vec3[0]),
                1,
                DQuaternion.identity,
                colorOfCeiling,
                matrixStack
            );
        }
    }

    /**
     * Draws the twelve plain edges: four at the bottom, four at the top and four vertical.
     */
    private static void renderBoxEdges(
        VertexConsumer lines,
        Vec3 cameraPos,
        double[] box,
        int color,
        PoseStack matrixStack
    ) {
        Vec3 min = new Vec3(box[0], box[1], box[2]);
        double sx = box[3] - box[0];
        double sy = box[4] - box[1];
        double sz = box[5] - box[2];

        List<Vec3> v = new ArrayList<>();

        for (double y : new double[]{0, sy}) {
            addLine(v, 0, y, 0, sx, y, 0);
            addLine(v, 0, y, sz, sx, y, sz);
            addLine(v, 0, y, 0, 0, y, sz);
            addLine(v, sx, y, 0, sx, y, sz);
        }

        addLine(v, 0, 0, 0, 0, sy, 0);
        addLine(v, sx, 0, 0, sx, sy, 0);
        addLine(v, 0, 0, sz, 0, sy, sz);
        addLine(v, sx, 0, sz, sx, sy, sz);

        WireRenderingHelper.renderLines(
            lines,
            cameraPos,
            min,
            v.toArray(new Vec3[0]),
            1,
            DQuaternion.identity,
            color,
            matrixStack
        );
    }

    /**
     * Appends one start and end pair; every vertex list in this class is built as consecutive
     * pairs like this.
     */
    private static void addLine(
        List<Vec3> list,
        double x1,
        double y1,
        double z1,
        double x2,
        double y2,
        double z2
    ) {
        list.add(new Vec3(x1, y1, z1));
        list.add(new Vec3(x2, y2, z2));
    }

    /**
     * Prints the settings plus clickable on/off entries that run the commands from
     * registerCommands, with the active choice shown in green.
     */
    public static void showOptions(LocalPlayer player) {
        PortalWandItemClient.showSettings(player);
        player.sendSystemMessage(Component
            .translatable("imm_ptl.wand.scale_box.options_title")
            .withStyle(ChatFormatting.GOLD)
        );
        player.sendSystemMessage(Component
            .translatable("imm_ptl.wand.scale_box.row_two_way")
            .append(" ")
            .append(choice("imm_ptl.wand.scale_box.on", "two_way on", twoWay))
            .append(" ")
            .append(choice("imm_ptl.wand.scale_box.off", "two_way off", !twoWay))
        );
        player.sendSystemMessage(Component
            .translatable("imm_ptl.wand.scale_box.two_way_help")
            .withStyle(ChatFormatting.GRAY)
        );
        player.sendSystemMessage(Component
            .translatable("imm_ptl.wand.scale_box.row_change_size")
            .append(" ")
            .append(choice(
                "imm_ptl.wand.scale_box.on",
                "change_size on",
                teleportChangesScale
            ))
            .append(" ")
            .append(choice(
                "imm_ptl.wand.scale_box.off",
                "change_size off",
                !teleportChangesScale
            ))
        );
        player.sendSystemMessage(Component
            .literal(" ")
            .append(IPMcHelper.getTextWithCommand(
                Component.translatable("imm_ptl.wand.scale_box.start_over"),
                "/imm_ptl_client_debug wand scale_box start_over"
            ))
        );
    }

    /**
     * subCommand must match a literal path registered in registerCommands; "two_way on" runs
     * "/imm_ptl_client_debug wand scale_box two_way on".
     */
    private static MutableComponent choice(String textKey, String subCommand, boolean selected) {
        MutableComponent result = IPMcHelper.getTextWithCommand(
            Component.translatable(textKey),
            "/imm_ptl_client_debug wand scale_box " + subCommand
        );

        if (selected) {
            result = result.withStyle(ChatFormatting.GREEN);
        }

        return result;
    }

    /**
     * Adds a scale_box subtree to the given builder with two_way on/off, change_size on/off and
     * start_over. Each command sets its state, sends feedback and returns 0.
     */
    public static void registerCommands(
        LiteralArgumentBuilder<FabricClientCommandSource> wandBuilder
    ) {
        LiteralArgumentBuilder<FabricClientCommandSource> builder =
            ClientCommands.literal("scale_box");

        builder.then(ClientCommands
            .literal("two_way")
            .then(ClientCommands
                .literal("on")
                .executes(context -> {
                    twoWay = true;
                    context.getSource().sendFeedback(
                        Component.translatable("imm_ptl.wand.scale_box.two_way_on")
                    );
                    return 0;
                })
            )
            .then(ClientCommands
                .literal("off")
                .executes(context -> {
                    twoWay = false;
                    context.getSource().sendFeedback(
                        Component.translatable("imm_ptl.wand.scale_box.two_way_off")
                    );
                    return 0;
                })
            )
        );

        builder.then(ClientCommands
            .literal("change_size")
            .then(ClientCommands
                .literal("on")
                .executes(context -> {
                    teleportChangesScale = true;
                    context.getSource().sendFeedback(
                        Component.translatable("imm_ptl.wand.scale_box.change_size_on")
                    );
                    return 0;
                })
            )
            .then(ClientCommands
                .literal("off")
                .executes(context -> {
                    teleportChangesScale = false;
                    context.getSource().sendFeedback(
                        Component.translatable("imm_ptl.wand.scale_box.change_size_off")
                    );
                    return 0;
                })
            )
        );

        builder.then(ClientCommands
            .literal("start_over")
            .executes(context -> {
                // Gives a way to abandon a half-built box from any step, since left clicks undo
                // only one step at a time.
                reset();
                context.getSource().sendFeedback(
                    Component.translatable("imm_ptl.wand.scale_box.started_over")
                );
                return 0;
            })
        );

        wandBuilder.then(builder);
    }
}
