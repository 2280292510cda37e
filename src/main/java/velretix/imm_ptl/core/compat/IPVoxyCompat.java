/*
 * Holds three public switches read elsewhere, and hands out viewport keys per portal layer so that
 * equal layers always give equal keys.
 */
package velretix.imm_ptl.core.compat;

public class IPVoxyCompat {
    public static boolean portalBoundsMask = true;
    public static boolean portalLayerViewports = true;
    public static boolean portalCompositeStencil = true;
    
    public record PortalLayerViewportKey(int portalLayer) {}
    
    // Portal layers are small non-negative ints, so reuse a cached key instead of
    // allocating a record per call.
    private static final PortalLayerViewportKey[] KEYS =
        new PortalLayerViewportKey[16];
    
    /**
     * Layers 0 to 15 each get one shared instance, created lazily on first request. Any other
     * layer, including negatives, gets a fresh record, which still compares equal by value because
     * it is a record.
     */
    public static Object getViewportKey(int portalLayer) {
        if (portalLayer >= 0 && portalLayer < KEYS.length) {
            PortalLayerViewportKey key = KEYS[portalLayer];
            if (key == null) {
                key = new PortalLayerViewportKey(portalLayer);
                KEYS[portalLayer] = key;
            }
            return key;
        }
        return new PortalLayerViewportKey(portalLayer);
    }
}
