// Stand-in for Fabric Loader's Knot class loader: loads game and mod classes child-first from the class path and hands
// their bytes to the Mixin transformer; Java, Mixin, ASM, MixinExtras, Google libraries, SLF4J and the launcher itself
// (classes directly in package host) come from the parent.
package host;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class ModClassLoader extends ClassLoader {
    private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "com.google.", "org.slf4j."};

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;

    ModClassLoader(ClassLoader parent) {
        super("mods", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (fromParent(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                // Classes Mixin generates (the @ModifyArgs Args classes) have no bytes: the transformer makes them.
                byte[] bytes = transformer.transformClassBytes(name, name, bytes(name));
                if (bytes == null) throw new ClassNotFoundException(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private static boolean fromParent(String name) {
        if (name.startsWith("org.spongepowered.asm.synthetic.")) return false;
        if (name.startsWith("host.") && name.indexOf('.', 5) < 0) return true;
        for (String prefix : PARENT) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** The class file as found on the class path, or null. */
    byte[] bytes(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
