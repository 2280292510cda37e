// Stand-in for the Sift (other mod): only the members this mod calls.
package mielon.thesift.client.entity;

import java.util.ArrayList;
import java.util.List;

public class RiftMesh {
    private final List<Quad> surface = new ArrayList<>();

    public void addQuad(float[][] points, int mode, int alpha) { surface.add(new Quad(points, mode, alpha)); }

    static class Quad {
        private final float[][] points;
        private final int mode;
        private final int alpha;

        Quad(float[][] points, int mode, int alpha) {
            this.points = points;
            this.mode = mode;
            this.alpha = alpha;
        }
    }
}
