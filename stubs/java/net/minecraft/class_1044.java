// Stand-in for Minecraft's AbstractTexture (class_1044): a texture with a GL id, given out on first use.
package net.minecraft;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1044 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private int glId = -1;

    public synchronized int method_4624() {
        if (this.glId == -1)
            this.glId = NEXT_ID.incrementAndGet();
        return this.glId;
    }

    public abstract void method_4625(class_3300 manager) throws IOException;
}
