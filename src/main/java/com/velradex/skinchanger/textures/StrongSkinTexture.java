/*
 * Keeps image bytes in memory and, when method_4625 runs, decodes them into a class_1011 and
 * uploads it to this texture's id. When called off the render thread, the upload is queued through
 * RenderSystem instead of run directly.
 */
package com.velradex.skinchanger.textures;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.ByteBuffer;

import me.veldanor.skin_changer.client.api.ISkin;

import net.minecraft.class_1011;
import net.minecraft.class_1049;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

import org.jetbrains.annotations.NotNull;

public class StrongSkinTexture extends class_1049 implements ISkin {
    private final ByteBuffer data;

    public StrongSkinTexture(class_2960 location, ByteBuffer data) {
        super(location);
        // Rejecting null here means getData in this class never returns null.
        if (data == null)
            throw new IllegalArgumentException("Buffer must not be null");
        this.data = data;
    }

    @Override
    public ByteBuffer getData() {
        return this.data;
    }

    public class_2960 getLocation() {
        return this.field_5224;
    }

    @Override
    public void method_4625(@NotNull class_3300 manager) throws IOException {
        var buffer = this.getData();
        if (buffer != null) {
            // Decoding a duplicate leaves the position of the shared buffer untouched, so later
            // calls start again from the same bytes.
            var image = class_1011.method_4324(buffer.duplicate());
            if (!RenderSystem.isOnRenderThreadOrInit()) RenderSystem.recordRenderCall(() -> this.upload(image));
            else this.upload(image);
        }
    }

    private void upload(class_1011 image) {
        // Sizes the texture storage from the decoded image's width and height before the image is
        // written into it.
        TextureUtil.prepareImage(this.method_4624(), 0, image.method_4307(), image.method_4323());
        image.method_4301(0, 0, 0, true);
    }

    public void cleanup() {
    }
}
