// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, known by its profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 {
    private final GameProfile profile;

    public class_3222(GameProfile profile) {
        this.profile = profile;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(this.profile.getName());
    }
}
