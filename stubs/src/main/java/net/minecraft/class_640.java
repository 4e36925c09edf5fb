// Stand-in for Minecraft's PlayerListEntry (intermediary class_640), for the example host only.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final class_8685 skin;

    public class_640(GameProfile profile) {
        this.profile = profile;
        // The skin id comes from the lowercased name here, not from the profile's textures.
        this.skin = new class_8685(class_2960.method_60655("minecraft", "skins/" + profile.name().toLowerCase()));
    }

    public GameProfile method_2966() { return profile; }

    public class_8685 method_52810() { return skin; }
}
