// Stand-in for Fabric Loader's Environment annotation, for the example host only.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
