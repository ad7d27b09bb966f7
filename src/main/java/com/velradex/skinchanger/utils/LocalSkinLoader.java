package com.velradex.skinchanger.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import me.veldanor.skin_changer.client.ImageUtils;

import net.minecraft.class_1011;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers. Every failure is logged and reported as null rather than thrown.
 */
public class LocalSkinLoader {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Loads a local skin PNG file and returns its binary data
     *
     * @param file The skin PNG file
     * @return The PNG data as byte array, or null if loading failed
     */
    public static byte[] loadSkinFromFile(File file) {
        // A null file is logged as "null" and returns null.
        if (file == null || !file.exists()) {
            LOGGER.error("Skin file does not exist: {}", file);
            return null;
        }

        // Only the name is checked here, ignoring case; the content is checked below.
        if (!file.getName().toLowerCase().endsWith(".png")) {
            LOGGER.error("Skin file must be a PNG image: {}", file.getName());
            return null;
        }

        try {
            // Read the PNG file
            byte[] data = Files.readAllBytes(file.toPath());

            // Validate PNG data
            if (ImageUtils.isNotValidData(data)) {
                LOGGER.error("Invalid skin image data: {}", file.getName());
                return null;
            }

            // Check dimensions (at least 64x32, square or legacy 2:1)
            try (InputStream stream = Files.newInputStream(file.toPath());
                 class_1011 image = class_1011.method_4309(stream)) {
                int width = image.method_4307();
                int height = image.method_4323();

                if (width < 64 || height < 32) {
                    LOGGER.error("Skin dimensions too small ({}x{}): {}", width, height, file.getName());
                    return null;
                }

                // 64x64, 64x32 and 128x64 pass. 64x48 fails because it is neither square nor 2:1.
                if (width != height && width != height * 2) {
                    LOGGER.error("Invalid skin dimensions ({}x{}): {}", width, height, file.getName());
                    return null;
                }

                LOGGER.info("Successfully loaded skin from file: {} ({}x{})", file.getName(), width, height);
            }

            // The raw file bytes are returned, not the decoded image. The image is closed by
            // try-with-resources.
            return data;

        } catch (IOException e) {
            LOGGER.error("Failed to load skin from file: {}", file.getName(), e);
            return null;
        }
    }

    /**
     * Loads a local skin from file path string
     *
     * @param filePath The file path
     * @return The PNG data as byte array, or null if loading failed
     */
    public static byte[] loadSkinFromPath(String filePath) {
        // A null path throws NullPointerException here instead of returning null.
        File file = new File(filePath);
        return loadSkinFromFile(file);
    }
}
