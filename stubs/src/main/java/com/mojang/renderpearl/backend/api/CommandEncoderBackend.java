// Stand-in for the host game's GPU layer (host game): only the members this mod calls.
package com.mojang.renderpearl.backend.api;

public interface CommandEncoderBackend {
}
