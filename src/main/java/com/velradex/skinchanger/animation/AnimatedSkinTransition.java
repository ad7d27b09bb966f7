package com.velradex.skinchanger.animation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * One skin change played as frames. Each tick gives the next frame as PNG bytes, mixing the old skin into the new
 * one as the style says. Frames take the new skin's size; where the old skin is smaller (64x32 against 64x64), its
 * missing part counts as transparent. The last frame is the new skin itself.
 */
public class AnimatedSkinTransition {

    public enum TransitionStyle {
        FADE, PIXEL_DISSOLVE, WAVE, RADIAL, GLITCH
    }

    /**
     * SkinTransitionManager calls tick on every second client tick, so a frame stands for two ticks.
     */
    private static final int TICKS_PER_FRAME = 2;
    private static final int GLITCH_BAND_HEIGHT = 4;

    private final byte[] newSkinData;
    private final BufferedImage oldImage;
    private final BufferedImage newImage;
    private final TransitionStyle style;
    private final int frameCount;
    /**
     * For the styles that turn pixels over: the progress at which each pixel turns to the new skin.
     */
    private final float[] turnAt;
    private final Random random = new Random();
    private int frame = 0;

    public AnimatedSkinTransition(byte[] oldSkinData, byte[] newSkinData, TransitionStyle style, int durationTicks) {
        this.newSkinData = newSkinData;
        this.oldImage = read(oldSkinData);
        this.newImage = read(newSkinData);
        this.style = style;
        this.frameCount = Math.max(1, (durationTicks + TICKS_PER_FRAME - 1) / TICKS_PER_FRAME);

        int width = this.newImage.getWidth();
        int height = this.newImage.getHeight();
        double maxRadius = Math.hypot(width / 2.0, height / 2.0);
        this.turnAt = new float[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                this.turnAt[y * width + x] = switch (style) {
                    // A random order, drawn once for the whole transition
                    case PIXEL_DISSOLVE -> this.random.nextFloat();
                    // A front from left to right, bent by a sine wave down the image
                    case WAVE -> (float) ((x + 4 + 4 * Math.sin(y * Math.PI / 8)) / (width + 8));
                    // From the centre outwards
                    case RADIAL -> (float) (Math.hypot(x + 0.5 - width / 2.0, y + 0.5 - height / 2.0) / maxRadius);
                    default -> 0;
                };
    }

    /**
     * Advances one frame and returns it as PNG bytes; once the transition is complete, the new skin.
     */
    public byte[] tick() {
        if (this.frame < this.frameCount)
            this.frame++;
        if (this.isCompleted())
            return this.newSkinData;

        float progress = (float) this.frame / this.frameCount;
        int width = this.newImage.getWidth();
        int height = this.newImage.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        boolean bandIsNew = false;
        int bandShift = 0;

        for (int y = 0; y < height; y++) {
            // Each glitch band shows the old or the new skin, shifted sideways less and less as it settles
            if (y % GLITCH_BAND_HEIGHT == 0) {
                bandIsNew = this.random.nextFloat() < progress;
                bandShift = Math.round((this.random.nextFloat() * 2 - 1) * 8 * (1 - progress));
            }
            for (int x = 0; x < width; x++) {
                int oldColor = this.oldPixel(x, y);
                int newColor = this.newImage.getRGB(x, y);
                int color = switch (this.style) {
                    case FADE -> blend(oldColor, newColor, progress);
                    case GLITCH -> {
                        int shiftedX = Math.floorMod(x + bandShift, width);
                        yield bandIsNew ? this.newImage.getRGB(shiftedX, y) : this.oldPixel(shiftedX, y);
                    }
                    default -> this.turnAt[y * width + x] < progress ? newColor : oldColor;
                };
                image.setRGB(x, y, color);
            }
        }
        return write(image);
    }

    public boolean isCompleted() {
        return this.frame >= this.frameCount;
    }

    private int oldPixel(int x, int y) {
        return x < this.oldImage.getWidth() && y < this.oldImage.getHeight() ? this.oldImage.getRGB(x, y) : 0;
    }

    /**
     * Mixes two ARGB colours channel by channel, t = 0 giving the first and 1 the second.
     */
    static int blend(int from, int to, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int fromChannel = (from >>> shift) & 0xFF;
            int toChannel = (to >>> shift) & 0xFF;
            result |= Math.round(fromChannel + (toChannel - fromChannel) * t) << shift;
        }
        return result;
    }

    static BufferedImage read(byte[] png) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
            if (image == null)
                throw new IllegalArgumentException("Skin data is not an image");
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] write(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "PNG", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
