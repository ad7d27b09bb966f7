// Stand-in for blaze3d's RenderCall: work queued for the render thread.
package com.mojang.blaze3d.systems;

public interface RenderCall {
    void execute();
}
