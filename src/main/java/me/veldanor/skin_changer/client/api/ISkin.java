package me.veldanor.skin_changer.client.api;

import java.nio.ByteBuffer;

/**
 * A loaded skin; its data is the skin's PNG bytes.
 */
public interface ISkin {
    ByteBuffer getData();
}
