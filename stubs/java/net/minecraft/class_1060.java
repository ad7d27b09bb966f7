// Stand-in for Minecraft's TextureManager (class_1060): the textures registered under their locations.
package net.minecraft;

import com.mojang.blaze3d.platform.TextureUtil;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();
    private final class_3300 resourceManager = new class_3300();

    /** Registers the texture, freeing the one it replaces, and loads it. */
    public void method_4616(class_2960 location, class_1044 texture) {
        class_1044 old = this.textures.put(location, texture);
        if (old != null && old != texture)
            TextureUtil.release(old.method_4624());
        try {
            texture.method_4625(this.resourceManager);
        } catch (IOException e) {
            LogManager.getLogger("TextureManager").warn("Failed to load texture: {}", location, e);
        }
    }

    public void method_4615(class_2960 location) {
        class_1044 texture = this.textures.remove(location);
        if (texture != null)
            TextureUtil.release(texture.method_4624());
    }

    /** For the stand-in host: the registered textures, by location. */
    public Map<String, class_1044> registered() {
        Map<String, class_1044> result = new TreeMap<>();
        this.textures.forEach((location, texture) -> result.put(location.toString(), texture));
        return result;
    }
}
