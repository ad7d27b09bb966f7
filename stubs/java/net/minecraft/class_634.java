// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): handed to networking callbacks; nothing on it is called.
package net.minecraft;

public class class_634 {
}
