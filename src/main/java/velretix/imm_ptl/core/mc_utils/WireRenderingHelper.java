/*
 * Wireframe lines for the wand: line pairs given as offsets from an origin, small cube markers
 * and a portal rectangle outline in two alternating colors. Positions are made relative to the
 * camera; each line's normal is its direction.
 */
package velretix.imm_ptl.core.mc_utils;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.Vec3;

import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.q_misc_util.my_util.DQuaternion;

public class WireRenderingHelper {
    // lineVertices holds start/end pairs, scaled and rotated, then put at origin
    public static void renderLines(
        VertexConsumer consumer, Vec3 cameraPos, Vec3 origin, Vec3[] lineVertices,
        double scale, DQuaternion rotation, int color, PoseStack matrixStack
    ) {
        for (int i = 0; i + 1 < lineVertices.length; i += 2) {
            Vec3 a = origin.add(rotation.rotate(lineVertices[i].scale(scale)));
            Vec3 b = origin.add(rotation.rotate(lineVertices[i + 1].scale(scale)));
            putLine(consumer, cameraPos, a, b, color, matrixStack);
        }
    }

    // a cube of side 0.1 * scale centered at pos
    public static void renderSmallCubeFrame(
        VertexConsumer consumer, Vec3 cameraPos, Vec3 pos, int color, double scale, PoseStack matrixStack
    ) {
        double r = 0.05 * scale;
        for (int axis = 0; axis < 3; axis++) {
            for (int s1 = -1; s1 <= 1; s1 += 2) {
                for (int s2 = -1; s2 <= 1; s2 += 2) {
                    double[] a = {0, 0, 0};
                    a[(axis + 1) % 3] = s1 * r;
                    a[(axis + 2) % 3] = s2 * r;
                    a[axis] = -r;
                    Vec3 start = pos.add(a[0], a[1], a[2]);
                    a[axis] = r;
                    putLine(consumer, cameraPos, start, pos.add(a[0], a[1], a[2]), color, matrixStack);
                }
            }
        }
    }

    // each edge is drawn as two halves, the first in color1 and the second in color2
    public static void renderRectFrameFlow(
        PoseStack matrixStack, Vec3 cameraPos, VertexConsumer consumer,
        UnilateralPortalState rect, int color1, int color2
    ) {
        Vec3 w = rect.getAxisW().scale(rect.width() / 2);
        Vec3 h = rect.getAxisH().scale(rect.height() / 2);
        Vec3 p = rect.point();
        Vec3[] corners = {p.subtract(w).subtract(h), p.add(w).subtract(h), p.add(w).add(h), p.subtract(w).add(h)};
        for (int i = 0; i < 4; i++) {
            Vec3 a = corners[i];
            Vec3 b = corners[(i + 1) % 4];
            Vec3 mid = a.add(b).scale(0.5);
            putLine(consumer, cameraPos, a, mid, color1, matrixStack);
            putLine(consumer, cameraPos, mid, b, color2, matrixStack);
        }
    }

    private static void putLine(
        VertexConsumer consumer, Vec3 cameraPos, Vec3 a, Vec3 b, int color, PoseStack matrixStack
    ) {
        PoseStack.Pose pose = matrixStack.last();
        Vec3 n = b.subtract(a).normalize();
        for (Vec3 v : new Vec3[]{a, b}) {
            Vec3 r = v.subtract(cameraPos);
            consumer.addVertex(pose, (float) r.x, (float) r.y, (float) r.z)
                .setColor(color)
                .setNormal(pose, (float) n.x, (float) n.y, (float) n.z);
        }
    }
}
