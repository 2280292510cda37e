/*
 * A buffer source that only records the vertices given to it, by render type, as
 * {x, y, z, argb, normal x, y, z}; the caller decides what to draw from them.
 */
package velretix.imm_ptl.core.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

public class RecordingBufferSource {
    public final Map<RenderType, List<float[]>> vertices = new LinkedHashMap<>();

    public VertexConsumer getBuffer(RenderType renderType) {
        List<float[]> list = vertices.computeIfAbsent(renderType, k -> new ArrayList<>());
        return new VertexConsumer() {
            private float[] last() { return list.get(list.size() - 1); }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                list.add(new float[]{x, y, z, Float.intBitsToFloat(-1), 0, 1, 0});
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                last()[3] = Float.intBitsToFloat(alpha << 24 | red << 16 | green << 8 | blue);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                float[] v = last();
                v[4] = x;
                v[5] = y;
                v[6] = z;
                return this;
            }
        };
    }
}
