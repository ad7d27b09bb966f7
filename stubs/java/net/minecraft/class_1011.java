// Stand-in for Minecraft's NativeImage (class_1011): an image's pixels, read and written as ABGR (red in the low
// byte), decoded from PNG with javax.imageio and uploaded to the texture that TextureUtil.prepareImage bound.
package net.minecraft;

import com.mojang.blaze3d.platform.TextureUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    /** The pixels, as ARGB; the stand-in host writes them out. */
    public final BufferedImage image;

    public class_1011(int width, int height, boolean useStb) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null)
            throw new IOException("Bad PNG: not an image");
        class_1011 result = new class_1011(read.getWidth(), read.getHeight(), true);
        copy(read, result.image, 0, 0);
        return result;
    }

    public static class_1011 method_4324(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return method_4309(new ByteArrayInputStream(bytes));
    }

    public int method_4307() {
        return this.image.getWidth();
    }

    public int method_4323() {
        return this.image.getHeight();
    }

    /** The pixel as ABGR. */
    public int method_4315(int x, int y) {
        return swapRedBlue(this.image.getRGB(x, y));
    }

    public void method_4305(int x, int y, int abgr) {
        this.image.setRGB(x, y, swapRedBlue(abgr));
    }

    /** Uploads the pixels at (x, y) of the bound texture, then closes this image when asked. */
    public void method_4301(int level, int x, int y, boolean close) {
        copy(this.image, TextureUtil.boundImage().image, x, y);
        if (close)
            this.close();
    }

    @Override
    public void close() {
    }

    private static void copy(BufferedImage from, BufferedImage to, int x, int y) {
        int width = from.getWidth(), height = from.getHeight();
        to.setRGB(x, y, width, height, from.getRGB(0, 0, width, height, null, 0, width), 0, width);
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
