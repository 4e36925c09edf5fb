// Stand-in for Fabric Loader's ModInitializer, for the example host only.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
