/*
 * Accessor interface for the camera's current and previous eye height, which the camera
 * interpolates between within a frame.
 */
package velretix.imm_ptl.core.ducks;

public interface IECamera {
    float ip_getCameraY();
    
    float ip_getLastCameraY();
    
    void ip_setCameraY(float cameraY, float lastCameraY);
}
