// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player; its chat is printed as "[CHAT] <text>".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.PrintStream;

public class class_746 extends class_742 {
    private final PrintStream chat;

    public class_746(GameProfile profile, class_243 position, PrintStream chat) {
        super(profile, position);
        this.chat = chat;
    }

    /** Shows a line in the player's chat, without its colour codes. */
    public void method_43496(class_2561 message) {
        this.chat.println("[CHAT] " + message.getString().replaceAll("§.", ""));
    }
}
