/*
 * Defines the client-only /localskin command tree and forwards each subcommand to PacketHandler:
 * the skin file path, the transition style, the duration and toggle requests. Each handler reads
 * its Brigadier argument, calls PacketHandler and reports the outcome in chat using § colour
 * codes. It returns 1 on success and 0 on failure. Typing /localskin with no subcommand shows the
 * help text.
 */
package com.velradex.skinchanger.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_7157;

public class LocalSkinCommand {

    /**
     * Registers client-side commands for local skin loading
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher,
                                class_7157 registryAccess) {
        // path uses greedyString, so a file path may contain spaces and must come last; styleName
        // is a single word; Brigadier limits ticks to 1-100, so setDuration never sees values
        // outside that range.
        dispatcher.register(
            ClientCommandManager.literal("localskin")
                .then(
                    ClientCommandManager.literal("load")
                        .then(
                            ClientCommandManager.argument("path", StringArgumentType.greedyString())
                                .executes(LocalSkinCommand::loadSkin)
                        )
                )
                .then(
                    ClientCommandManager.literal("style")
                        .then(
                            ClientCommandManager.argument("styleName", StringArgumentType.word())
                                .executes(LocalSkinCommand::setStyle)
                        )
                )
                .then(
                    ClientCommandManager.literal("duration")
                        .then(
                            ClientCommandManager.argument("ticks", IntegerArgumentType.integer(1, 100))
                                .executes(LocalSkinCommand::setDuration)
                        )
                )
                .then(
                    ClientCommandManager.literal("toggle")
                        .executes(LocalSkinCommand::toggleAnimations)
                )
                .executes(LocalSkinCommand::showHelp)
        );
    }

    /**
     * The style list here is typed by hand, while setStyle reports the enum's own values when a
     * name is invalid.
     */
    private static int showHelp(CommandContext<FabricClientCommandSource> context) {
        sendMessage("§6=== Local Skin Commands ===");
        sendMessage("§e/localskin load <path> §7- Load skin from file path");
        sendMessage("§e/localskin style <style> §7- Set animation style");
        sendMessage("§7  Styles: FADE, PIXEL_DISSOLVE, WAVE, RADIAL, GLITCH");
        sendMessage("§e/localskin duration <ticks> §7- Set animation duration (1-100 ticks)");
        sendMessage("§e/localskin toggle §7- Toggle animations on/off");
        return 1;
    }

    private static int loadSkin(CommandContext<FabricClientCommandSource> context) {
        String filePath = StringArgumentType.getString(context, "path");

        // With no value in field_1724 there is no profile to build the PlayerModel from, so the
        // command reports failure and returns 0.
        net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
        net.minecraft.class_746 player = minecraft.field_1724;

        if (player == null) {
            sendMessage("§cNo player found!");
            return 0;
        }

        // The PlayerModel carries the profile name and the UUID rendered as a string.
        com.mojang.authlib.GameProfile gameProfile = player.method_7334();
        me.veldanor.skin_changer.common.models.PlayerModel playerModel =
            new me.veldanor.skin_changer.common.models.PlayerModel(
                gameProfile.getName(),
                gameProfile.getId().toString()
            );

        // A false result only tells the user to check the path and format; the underlying cause is
        // not shown here.
        boolean success = com.velradex.skinchanger.handlers.PacketHandler.loadLocalSkin(playerModel, filePath);

        if (success) {
            sendMessage("§aSuccessfully loaded skin from: " + filePath);
            return 1;
        } else {
            sendMessage("§cFailed to load skin! Check the file path and format.");
            return 0;
        }
    }

    private static int setStyle(CommandContext<FabricClientCommandSource> context) {
        // Upper-casing makes the match case-insensitive, so "wave" selects WAVE; valueOf throws
        // IllegalArgumentException for any unknown name, which is caught below.
        String styleName = StringArgumentType.getString(context, "styleName").toUpperCase();

        try {
            com.velradex.skinchanger.animation.AnimatedSkinTransition.TransitionStyle style =
                com.velradex.skinchanger.animation.AnimatedSkinTransition.TransitionStyle.valueOf(styleName);

            com.velradex.skinchanger.handlers.PacketHandler.setTransitionStyle(style);
            sendMessage("§aAnimation style set to: §e" + style.name());
            return 1;
        } catch (IllegalArgumentException e) {
            sendMessage("§cInvalid style! Available styles:");
            for (com.velradex.skinchanger.animation.AnimatedSkinTransition.TransitionStyle style :
                com.velradex.skinchanger.animation.AnimatedSkinTransition.TransitionStyle.values()) {
                sendMessage("§7  - " + style.name());
            }
            return 0;
        }
    }

    private static int setDuration(CommandContext<FabricClientCommandSource> context) {
        int ticks = IntegerArgumentType.getInteger(context, "ticks");
        com.velradex.skinchanger.handlers.PacketHandler.setTransitionDuration(ticks);
        // Ticks are shown as seconds at 20 ticks per second, so 30 ticks prints 1.5 seconds.
        sendMessage("§aAnimation duration set to: §e" + ticks + " ticks §7(" + (ticks / 20.0f) + " seconds)");
        return 1;
    }

    private static int toggleAnimations(CommandContext<FabricClientCommandSource> context) {
        // The state is toggled first and read back afterwards, so the message shows the value
        // after the change.
        com.velradex.skinchanger.handlers.PacketHandler.toggleAnimations();
        boolean enabled = com.velradex.skinchanger.handlers.PacketHandler.isAnimationEnabled();
        sendMessage("§aSkin animations: " + (enabled ? "§aENABLED" : "§cDISABLED"));
        return 1;
    }

    /**
     * Package-private, so other classes in the commands package can call it; a message is dropped
     * without notice when field_1724 is null.
     */
    static void sendMessage(String message) {
        net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_43496(net.minecraft.class_2561.method_43470(message));
        }
    }
}
