// Stand-in for Fabric Loader's ModInitializer: a mod's "main" entrypoint, called by the launcher stand-in (host.Launcher).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
