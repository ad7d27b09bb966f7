// Stand-in for blaze3d's TextureUtil: in place of GL textures, it keeps each texture's uploaded pixels by GL id.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;

public class TextureUtil {
    private static final Map<Integer, class_1011> UPLOADED = new ConcurrentHashMap<>();
    private static int bound;

    /** Binds texture glId and sizes it to width x height. */
    public static void prepareImage(int glId, int maxLevel, int width, int height) {
        bound = glId;
        UPLOADED.put(glId, new class_1011(width, height, false));
    }

    /** The pixels of the bound texture, where class_1011 uploads. */
    public static class_1011 boundImage() {
        return UPLOADED.get(bound);
    }

    /** For the stand-in host: the pixels last uploaded to a texture, or null. */
    public static class_1011 uploaded(int glId) {
        return UPLOADED.get(glId);
    }

    /** Frees a texture. */
    public static void release(int glId) {
        UPLOADED.remove(glId);
    }
}
