// Stand-in for Fabric Loader's EnvType, for the example host only.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
