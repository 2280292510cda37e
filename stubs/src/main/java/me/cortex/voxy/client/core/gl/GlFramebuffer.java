// Stand-in for Voxy (other mod): only the members this mod calls.
package me.cortex.voxy.client.core.gl;

import java.util.HashMap;
import java.util.Map;

public class GlFramebuffer {
    public final int id;
    public final Map<Integer, Integer> attachments = new HashMap<>();

    public GlFramebuffer(int id) { this.id = id; }

    public GlFramebuffer bind(int attachment, int texture) {
        attachments.put(attachment, texture);
        return this;
    }
}
