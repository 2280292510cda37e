// Stand-in for the host game's sound list (host game): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final SoundEvent END_PORTAL_FRAME_FILL = new SoundEvent(Identifier.withDefaultNamespace("block.end_portal_frame.fill"));
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent(Identifier.withDefaultNamespace("block.amethyst_block.chime"));
}
