// Stand-in for Fabric Loader's FabricLoader: answers from the launcher stand-in (host.Launcher), which found the mods.
package net.fabricmc.loader.api;

import host.Launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** True for the mods the launcher loaded and for the host's own ids (minecraft, fabric-api, cobblemon ...). */
    public boolean isModLoaded(String id) {
        return Launcher.isLoaded(id);
    }

    /** {@code <run dir>/config}, created when missing, as Fabric Loader does. */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(Launcher.runDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isDevelopmentEnvironment() {
        return false;
    }

    public MappingResolver getMappingResolver() {
        return MappingResolver.INSTANCE;
    }
}
