// Stand-in for Minecraft's MinecraftClient (class_310): the running client, its local player, world and textures.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** The local player, null when not in a world. */
    public class_746 field_1724;
    /** The world, null when not in one. */
    public class_638 field_1687;
    private final class_1060 textureManager = new class_1060();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1060 method_1531() {
        return this.textureManager;
    }
}
