// Stand-in for the host game's block list (host game): only the members this mod calls, plus a few plain ones to build with.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Blocks {
    public static final Block AIR = register("air", false, 0);
    public static final Block STONE = register("stone", true, 15);
    public static final Block DIRT = register("dirt", true, 15);
    public static final Block GLASS = register("glass", true, 0);
    public static final Block OBSIDIAN = register("obsidian", true, 15);
    public static final Block BEDROCK = register("bedrock", true, 15);
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", true, 15);
    public static final Block COBWEB = register("cobweb", true, 1);
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", false, 0);

    private static Block register(String id, boolean solid, int lightDampening) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), new Block(solid, lightDampening));
    }

    public static void bootstrap() {}
}
