// Stand-in for blaze3d's RenderSystem: knows the render thread and queues calls for it.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RenderSystem {
    private static final Queue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();
    private static Thread renderThread;

    /** For the stand-in host: makes the calling thread the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThreadOrInit() {
        return renderThread == null || Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(RenderCall call) {
        QUEUE.add(call);
    }

    /** For the stand-in host: runs the queued calls, before each frame. */
    public static void replayQueue() {
        RenderCall call;
        while ((call = QUEUE.poll()) != null)
            call.execute();
    }
}
