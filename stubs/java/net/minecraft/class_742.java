// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player the client sees, with its profile and position.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 {
    private final GameProfile profile;
    private final class_243 position;

    public class_742(GameProfile profile, class_243 position) {
        this.profile = profile;
        this.position = position;
    }

    public GameProfile method_7334() {
        return this.profile;
    }

    public class_243 method_19538() {
        return this.position;
    }
}
