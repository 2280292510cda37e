// Stand-in for the host game's interaction result (host game): only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS;

    public boolean consumesAction() { return this != FAIL && this != PASS; }
}
