// Stand-in for Fabric Loader's FabricLoader, for the example host only: the game directory is the working directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Paths.get("").toAbsolutePath(); }
}
