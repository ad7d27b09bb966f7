package me.veldanor.skin_changer.client;

import java.util.Arrays;

public class ImageUtils {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * True when the bytes do not start with the PNG signature, null included.
     */
    public static boolean isNotValidData(byte[] data) {
        return data == null || data.length < PNG_SIGNATURE.length
                || !Arrays.equals(data, 0, PNG_SIGNATURE.length, PNG_SIGNATURE, 0, PNG_SIGNATURE.length);
    }
}
