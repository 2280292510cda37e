// Stand-in for the host game's position interface (host game): only the members this mod calls.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
