// Stand-in for Fabric Loader's ClientModInitializer: a mod's "client" entrypoint, called by the launcher stand-in on a client.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
