/*
 * Client side of the portal wand: owns the wand mode (drag, animate or scale box) and hands the
 * tick display, clicks, chat and each frame's rendering to the current mode, resetting a mode when it is left.
 * Builds `/imm_ptl_client_debug wand` (mode switch, the modes' subcommands) and the settings panel.
 */
package velretix.imm_ptl.peripheral.wand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.IPMcHelper;
import velretix.imm_ptl.core.render.RecordingBufferSource;

/**
 * Every client-side wand handler branches on the static mode below, so exactly one mode's tick,
 * click and render code runs at a time.
 */
public class PortalWandItemClient {
    public enum Mode {
        DRAG, ANIMATE, SCALE_BOX
    }

    /**
     * Shared by all handlers for the client session; it starts in drag mode and is only changed by
     * switchMode, which resets the mode being left first.
     */
    private static Mode mode = Mode.DRAG;

    /**
     * Each call adds one more listener to each of these events, so a second call would make every
     * handler fire twice.
     */
    public static void initClient() {
        // The display refreshes only while the wand is in the main hand; the off hand is not
        // checked.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isHoldingWand()) {
                switch (mode) {
                    case DRAG -> ClientPortalWandPortalDrag.updateDisplay();
                    case ANIMATE -> ClientPortalWandPortalAnimate.updateDisplay();
                    case SCALE_BOX -> ClientPortalWandScaleBox.updateDisplay();
                }
            }
        });
        // With Fabric's pre-attack callback, returning true cancels the attack, so the wand
        // swallows left clicks only when onLeftClick reports it held.
        ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> onLeftClick());
        // each frame the mode's outlines are recorded, then handed on to the frame's buffers
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context -> {
            Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
            // The mode draws into this recorder, which keeps per render type rows of seven floats:
            // position, a colour packed into the fourth slot, then the normal.
            RecordingBufferSource recorded = new RecordingBufferSource();
            render(context.matrices(), recorded, cam.x, cam.y, cam.z);
            recorded.vertices.forEach((renderType, vertices) -> {
                VertexConsumer out = context.consumers().getBuffer(renderType);
                // floatToRawIntBits turns the fourth slot back into the packed colour int, so the
                // colour bits come through unchanged.
                vertices.forEach(v -> out.addVertex(v[0], v[1], v[2]).setColor(Float.floatToRawIntBits(v[3])).setNormal(v[4], v[5], v[6]));
            });
        });
        // Returning false drops the chat message; only the scale-box mode may hold chat back, and
        // it can do so whether or not the wand is held.
        ClientSendMessageEvents.ALLOW_CHAT.register(message ->
            mode != Mode.SCALE_BOX || ClientPortalWandScaleBox.allowChatMessage(message));
        // Lower-casing with Locale.ROOT makes SCALE_BOX always give "scale_box", whatever the
        // default locale, so these names match the ones showSettings builds.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            LiteralArgumentBuilder<FabricClientCommandSource> wand = ClientCommands.literal("wand");
            LiteralArgumentBuilder<FabricClientCommandSource> modeCmd = ClientCommands.literal("mode");
            for (Mode m : Mode.values()) {
                modeCmd.then(ClientCommands.literal(m.name().toLowerCase(Locale.ROOT)).executes(ctx -> {
                    switchMode(m);
                    // Scale box shows its own options; the other two modes show the mode row.
                    if (m == Mode.SCALE_BOX) ClientPortalWandScaleBox.showOptions(ctx.getSource().getPlayer());
                    else showSettings(ctx.getSource().getPlayer());
                    return 0;
                }));
            }
            // All subcommands must be attached before dispatcher.register, because Brigadier
            // builds the node tree from the builder at that moment and later children would be
            // lost.
            wand.then(modeCmd);
            ClientPortalWandPortalAnimate.registerCommands(wand);
            ClientPortalWandScaleBox.registerCommands(wand);
            dispatcher.register(ClientCommands.literal("imm_ptl_client_debug").then(wand));
        });
    }

    /**
     * Only the main hand counts here.
     */
    private static boolean isHoldingWand() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getMainHandItem().getItem() instanceof PortalWandItem;
    }

    /**
     * The old mode is reset even when newMode equals it, so choosing the current mode again starts
     * it fresh.
     */
    private static void switchMode(Mode newMode) {
        switch (mode) {
            case DRAG -> ClientPortalWandPortalDrag.reset();
            case ANIMATE -> ClientPortalWandPortalAnimate.reset();
            case SCALE_BOX -> ClientPortalWandScaleBox.reset();
        }
        mode = newMode;
    }

    // reached by the wand's use on the client side
    public static void onRightClick() {
        // Unlike the other handlers this does not check isHoldingWand, so a use from the off hand
        // is also dispatched.
        switch (mode) {
            case DRAG -> ClientPortalWandPortalDrag.onRightClick();
            case ANIMATE -> ClientPortalWandPortalAnimate.onRightClick();
            case SCALE_BOX -> ClientPortalWandScaleBox.onRightClick();
        }
    }

    // the client's attack; with the wand held it is used up here
    private static boolean onLeftClick() {
        // Returning false lets the normal attack go ahead.
        if (!isHoldingWand()) {
            return false;
        }
        switch (mode) {
            case DRAG -> ClientPortalWandPortalDrag.onLeftClick();
            case ANIMATE -> {
                // sneak + attack opens the animate menu, as its hints say
                LocalPlayer player = Minecraft.getInstance().player;
                // player is non-null here because isHoldingWand just checked it.
                if (player.isShiftKeyDown()) ClientPortalWandPortalAnimate.showMenu(player);
                else ClientPortalWandPortalAnimate.onLeftClick();
            }
            case SCALE_BOX -> ClientPortalWandScaleBox.onLeftClick();
        }
        // Every mode consumes the click, so no attack happens while the wand is held.
        return true;
    }

    public static void render(
        PoseStack matrixStack, RecordingBufferSource bufferSource, double camX, double camY, double camZ
    ) {
        if (!isHoldingWand()) {
            return;
        }
        switch (mode) {
            case DRAG -> ClientPortalWandPortalDrag.render(matrixStack, bufferSource, camX, camY, camZ);
            case ANIMATE -> ClientPortalWandPortalAnimate.render(matrixStack, bufferSource, camX, camY, camZ);
            case SCALE_BOX -> ClientPortalWandScaleBox.render(matrixStack, bufferSource, camX, camY, camZ);
        }
    }

    // the mode row, each mode a clickable choice (the current one green)
    public static void showSettings(LocalPlayer player) {
        MutableComponent row = Component.translatable("imm_ptl.wand.mode");
        for (Mode m : Mode.values()) {
            String name = m.name().toLowerCase(Locale.ROOT);
            MutableComponent choice = IPMcHelper.getTextWithCommand(
                Component.translatable("imm_ptl.wand.mode." + name), "/imm_ptl_client_debug wand mode " + name);
            // Only the current mode is green; e.g. in drag mode "drag" is green and the other two
            // keep their default style.
            row.append(" ").append(m == mode ? choice.withStyle(ChatFormatting.GREEN) : choice);
        }
        player.sendSystemMessage(row);
    }
}
