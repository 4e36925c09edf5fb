// Stand-in for Fabric Loader's ClientModInitializer, for the example host only.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
