// Stand-in for Minecraft's PacketByteBuf (class_2540): a packet's bytes over a Netty ByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public ByteBuf writeBytes(byte[] src) {
        return this.parent.writeBytes(src);
    }

    public int readableBytes() {
        return this.parent.readableBytes();
    }

    public ByteBuf duplicate() {
        return this.parent.duplicate();
    }
}
