/*
 * Culling state for one terrain pass: the camera position it was last updated for.
 */
package velretix.imm_ptl.core.render;

public class FrustumCuller {
    public double camX;
    public double camY;
    public double camZ;
    
    public void update(double cameraX, double cameraY, double cameraZ) {
        camX = cameraX;
        camY = cameraY;
        camZ = cameraZ;
    }
}
