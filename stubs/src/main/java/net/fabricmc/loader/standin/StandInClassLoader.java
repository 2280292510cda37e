// Stand-in for the mod loader's class loading (mod loader): applies the mixin configs that fabric.mod.json names.
package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Defines the game's, the stand-ins' and the mod's classes from the class path, each passed through the Mixin
 * transformer; Java's, Mixin's, ASM's, MixinExtras' and this package's classes come from the parent. The mixin
 * configs named under "mixins" in every fabric.mod.json ("client" lists included) are applied before the first
 * class is defined. Serves as the system class loader (-Djava.system.class.loader) or through {@link #launch}.
 */
public class StandInClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.", "com.llamalad7.", "net.fabricmc.loader.standin."};
    static StandInClassLoader instance;
    private IMixinTransformer transformer;
    private boolean initialising;

    public StandInClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    /** Runs main(args) of the caller's class again, defined by a new loader of this kind. */
    public static void launch(Class<?> main, String[] args) throws Throwable {
        // slf4j-simple logs info and up, whatever level the process that calls this (e.g. Maven with -q) set for itself
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        ClassLoader loader = new StandInClassLoader(main.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(main.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = isParentFirst(name) ? null : readClass(name);
                if (bytes == null) return super.loadClass(name, resolve);
                bytes = transformer() == null ? bytes : transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** The class file's bytes as the parent finds them on the class path; null if it has none. */
    byte[] readClass(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Boots Mixin for the client side, adds the configs and moves to the DEFAULT phase (once). */
    private synchronized IMixinTransformer transformer() {
        if (transformer != null || initialising) return transformer;
        initialising = true;
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Enumeration<URL> mods = getParent().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (InputStream in = mods.nextElement().openStream()) {
                    JsonElement mixins = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("mixins");
                    if (mixins != null) for (JsonElement config : mixins.getAsJsonArray()) {
                        Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
            MixinExtrasBootstrap.init();
        } catch (Exception e) {
            throw new IllegalStateException("Mixin could not start", e);
        } finally {
            initialising = false;
        }
        return transformer;
    }
}
