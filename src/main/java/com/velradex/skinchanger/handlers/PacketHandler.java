/*
 * Receives skin-related payloads on four client channels, decodes each as UTF-8 JSON into a packet
 * object, and turns it into calls on the skin loader, the skin transition manager, the visibility
 * manager and the alpha manager. Skin packets choose a source from the skin string (reset,
 * original download, library id or URL), and use a byte cache plus a per-UUID record of the last
 * skin string to avoid repeated downloads. All animated application funnels through
 * loadSkinWithAnimation, which decides whether a transition actually starts. Downloads run in
 * CompletableFuture stages off the receiving thread, and their results are applied in a second
 * async stage. Animation style and duration are static fields that skin and library packets
 * overwrite, and on disconnect every map and manager is emptied.
 */
package com.velradex.skinchanger.handlers;

import com.google.common.collect.Maps;
import com.mojang.authlib.GameProfile;
import com.velradex.sgson.SGsonBase;
import com.velradex.skinchanger.alpha.PlayerAlphaManager;
import com.velradex.skinchanger.animation.AnimatedSkinTransition;
import com.velradex.skinchanger.animation.PlayerVisibilityManager;
import com.velradex.skinchanger.animation.SkinTransitionManager;
import com.velradex.skinchanger.library.SkinLibrary;
import com.velradex.skinchanger.packets.LoadSkinByIdPacket;
import com.velradex.skinchanger.packets.PlayerAlphaPacket;
import com.velradex.skinchanger.packets.PlayerVisibilityPacket;
import com.velradex.skinchanger.packets.SkinPlayerPacket;
import com.velradex.skinchanger.utils.LocalSkinLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.veldanor.skin_changer.client.api.ISkin;
import me.veldanor.skin_changer.client.api.SkinLoaderService;
import me.veldanor.skin_changer.common.NetworkUtils;
import me.veldanor.skin_changer.common.models.PlayerModel;
import me.veldanor.skin_changer.fabric.SkinChangerFabric;
import me.veldanor.skin_changer.server.SkinProviderController;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.apache.logging.log4j.Logger;

/**
 * Обработчик пакетов для Fabric
 * Регистрирует обработчики пакетов скинов
 */
public final class PacketHandler {
    private static final Logger LOGGER = SkinChangerFabric.LOGGER;
    
    /**
     * Channel identifier for skin packets
     */
    public static final class_2960 SKIN_CHANNEL = new class_2960("skinchanger", "channel");
    /**
     * A payload reaches a receiver only when its channel identifier equals one of these;
     * registerHandlers binds SKIN_CHANNEL to handleSkinPacket, LIBRARY_CHANNEL to
     * handleLibraryPacket, VISIBILITY_CHANNEL to handleVisibilityPacket and ALPHA_CHANNEL to
     * handleAlphaPacket.
     */
    public static final class_2960 LIBRARY_CHANNEL = new class_2960("skinchanger", "library");
    public static final class_2960 VISIBILITY_CHANNEL = new class_2960("skinchanger", "visibility");
    public static final class_2960 ALPHA_CHANNEL = new class_2960("skinchanger", "alpha");
    
    static boolean next = false;

    /**
     * Where the players' stored skins lie; the skinchanger.storage system property points it elsewhere.
     */
    private static final String SKIN_STORAGE_URL = System.getProperty("skinchanger.storage", "https://skins.example/SKIN/STORAGE/");

    /**
     * Зарегистрировать все обработчики пакетов
     */
    public static void registerHandlers() {
        // Регистрируем обработчик пакетов скинов
        ClientPlayNetworking.registerGlobalReceiver(SKIN_CHANNEL, (minecraft, clientPacketListener, friendlyByteBuf, packetSender) -> {
            // All readable bytes are copied into a fresh array before parsing; duplicate() has its
            // own reader index, so the original buffer's position stays where the networking layer
            // left it. Only MalformedURLException, the checked exception handleSkinPacket
            // declares, is caught here.
            try {
                final byte[] data = new byte[friendlyByteBuf.readableBytes()];
                friendlyByteBuf.duplicate().readBytes(data);
                handleSkinPacket(data);
            } catch (MalformedURLException e) {
                LOGGER.error(e);
                e.printStackTrace();
            }
        });

        // Регистрируем обработчик пакетов библиотеки скинов
        ClientPlayNetworking.registerGlobalReceiver(LIBRARY_CHANNEL, (minecraft, clientPacketListener, friendlyByteBuf, packetSender) -> {
            // Same copy step as the skin receiver; any exception from parsing or applying a
            // library skin is logged here instead of escaping the receiver.
            try {
                final byte[] data = new byte[friendlyByteBuf.readableBytes()];
                friendlyByteBuf.duplicate().readBytes(data);
                handleLibraryPacket(data);
            } catch (Exception e) {
                LOGGER.error("Error handling library packet", e);
                e.printStackTrace();
            }
        });

        // Регистрируем обработчик пакетов управления видимостью
        ClientPlayNetworking.registerGlobalReceiver(VISIBILITY_CHANNEL, (minecraft, clientPacketListener, friendlyByteBuf, packetSender) -> {
            // Same copy-then-parse pattern; visibility failures are logged here, while failures
            // inside its async download stages are handled inside handleVisibilityPacket.
            try {
                final byte[] data = new byte[friendlyByteBuf.readableBytes()];
                friendlyByteBuf.duplicate().readBytes(data);
                handleVisibilityPacket(data);
            } catch (Exception e) {
                LOGGER.error("Error handling visibility packet", e);
                e.printStackTrace();
            }
        });

        // Регистрируем обработчик пакетов управления прозрачностью
        ClientPlayNetworking.registerGlobalReceiver(ALPHA_CHANNEL, (minecraft, clientPacketListener, friendlyByteBuf, packetSender) -> {
            // Same pattern for alpha packets; exceptions thrown before the async download starts
            // end up here.
            try {
                final byte[] data = new byte[friendlyByteBuf.readableBytes()];
                friendlyByteBuf.duplicate().readBytes(data);
                handleAlphaPacket(data);
            } catch (Exception e) {
                LOGGER.error("Error handling alpha packet", e);
                e.printStackTrace();
            }
        });

        // Регистрируем обработчик отключения от сервера
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing on disconnect means a skin string, cached bytes or stored hash from one
            // server can never suppress or feed a skin load on the next one.
            LOGGER.info("Player disconnected from server, clearing skin cache");
            clearCache();
        });
    }

    /**
     * Cache key pairing a player with the exact skin string that produced the bytes; record
     * equality compares both components, so the same player with a different URL gets a separate
     * entry.
     */
    private record PlayerModelSkin(PlayerModel playerModel, String skin) {
    }

    /**
     * Last skin string applied per UUID by handleSkinPacket. A URL packet whose string equals the
     * stored one, ignoring case, is dropped without reloading; a "default" packet removes the
     * entry.
     */
    private static final Map<String, String> playersSkins = new HashMap<>();
    /**
     * Skin bytes keyed by player and skin string, filled by URL downloads and local files and read
     * by handleSkinPacket before it downloads. It is a concurrent map because async download
     * stages write to it while packet handlers read it.
     */
    private static final Map<PlayerModelSkin, byte[]> cache = Maps.newConcurrentMap();
    
    // Кэш для отслеживания последних применённых скинов (для анимации)
    private static final Map<String, Integer> lastAnimatedSkinHash = Maps.newConcurrentMap();
    
    // Настройки анимации
    private static boolean enableAnimations = true;
    /**
     * Style used by every transition started in loadSkinWithAnimation. handleSkinPacket and
     * handleLibraryPacket overwrite it from packet fields, so a style named in one packet stays in
     * force for later packets that name none.
     */
    private static AnimatedSkinTransition.TransitionStyle defaultTransitionStyle = AnimatedSkinTransition.TransitionStyle.RADIAL;
    /**
     * Replaced in the same way as the style; setTransitionDuration keeps it at 1 or more.
     */
    private static int defaultTransitionDuration = 20; // 1 секунда

    /**
     * The order matters here: the force-update hash reset and the style and duration change run
     * before any branch is chosen, so even a "default" reset packet changes the global animation
     * settings used by later transitions.
     */
    private static void handleSkinPacket(final byte[] array) throws MalformedURLException {
        final String json = new String(array, StandardCharsets.UTF_8);
        final SkinPlayerPacket packet = SGsonBase.create().fromJsonToObject(json, new SkinPlayerPacket());
        final String uuid = packet.getUuid();
        final String name = packet.getName();
        final String skin = packet.getSkin();
        final String animation = packet.getAnimation();
        // A duration of zero or below falls back to 20, e.g. 0 becomes 20 while 40 stays 40.
        final int animationDuration = packet.getAnimationDuration() > 0 ? packet.getAnimationDuration() : 20;
        final boolean forceUpdate = packet.isUpdated();
        final PlayerModel playerModel = new PlayerModel(name, uuid);
        final PlayerModelSkin playerModelSkin = new PlayerModelSkin(playerModel, skin);

        final SkinProviderController controller = SkinProviderController.GetInstance();
        final SkinLoaderService loader = SkinLoaderService.GetInstance();

        // Проверяем, нужно ли анимировать (есть ли анимация в пакете)
        boolean hasAnimation = animation != null && !animation.isEmpty() && !animation.equalsIgnoreCase("none");
        
        // Если пакет помечен как updated=true, сбрасываем hash для принудительной анимации
        if (forceUpdate && hasAnimation) {
            // With updated=true and an animation named, removing the stored hash stops
            // loadSkinWithAnimation from skipping bytes identical to the last animated ones, so
            // the same skin plays its transition again.
            LOGGER.info("Force update flag set, clearing hash to allow animation");
            lastAnimatedSkinHash.remove(uuid);
        }
        
        // Устанавливаем стиль и длительность анимации из пакета
        if (hasAnimation) {
            try {
                // The name is upper-cased before valueOf, so "radial" selects RADIAL. A name with
                // no matching constant throws IllegalArgumentException, which is logged below;
                // setTransitionDuration is then not reached, so both the previous style and the
                // previous duration remain.
                AnimatedSkinTransition.TransitionStyle style = AnimatedSkinTransition.TransitionStyle.valueOf(animation.toUpperCase());
                setTransitionStyle(style);
                setTransitionDuration(animationDuration);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Invalid animation style: {}, using default", animation);
            }
        }

        try {
            // "default" is matched ignoring case: the stored string for the UUID is removed, the
            // controller forgets the player's skin and loadPlayerSkin receives null bytes. The
            // early return keeps the cache and any download out of this path.
            if (skin.equalsIgnoreCase("default")) {
                // Сброс к дефолтному скину любой модели
                playersSkins.remove(uuid);
                controller.clearPlayerSkin(name, uuid);
                loader.loadPlayerSkin(playerModel, null);
                return;
            }

            // "original" alone downloads the skin stored under the packet player's own name, while
            // "original:Builder42" downloads the one stored under "Builder42". The prefix test is
            // case-insensitive, and substring cuts by the prefix length, so the name after the
            // colon keeps its case.
            if (skin.equalsIgnoreCase("original") || skin.toLowerCase().startsWith("original:")) {
                // Загрузка оригинального скина с сайта
                // Формат: "original" - свой скин, "original:PlayerName" - скин определённого игрока
                String targetPlayerName = name; // По умолчанию свой скин
                
                if (skin.toLowerCase().startsWith("original:")) {
                    targetPlayerName = skin.substring("original:".length());
                }
                
                loadOriginalSkin(playerModel, targetPlayerName, hasAnimation);
                // The string is stored but never compared with the previous one on this path, so
                // every "original" packet downloads again.
                playersSkins.put(uuid, skin);
                return;
            }

            // Проверяем, является ли скин ссылкой на библиотеку (формат: lib:skinId)
            if (skin.startsWith("lib:")) {
                // Unlike the "original" test this prefix check is case-sensitive, so "LIB:hero"
                // falls through to the URL path while "lib:hero" gives the id "hero".
                String skinId = skin.substring(4); // Remove "lib:" prefix
                handleLibrarySkin(playerModel, skinId, hasAnimation);
                playersSkins.put(uuid, skin);
                return;
            }

            // Any remaining string is treated as a URL. A repeat of the stored string, ignoring
            // case, does nothing at all; only a new string consults the cache and, on a miss,
            // starts a download.
            if (playersSkins.containsKey(uuid)) {
                if (!playersSkins.get(uuid).equalsIgnoreCase(skin)) {
                    playersSkins.replace(uuid, skin);
                    // On a cache hit the bytes are applied at once, through loadSkinWithAnimation
                    // when an animation is named, otherwise straight to the loader with no
                    // transition.
                    final byte[] data = cache.get(playerModelSkin);
                    if (data != null) {
                        if (hasAnimation) {
                            loadSkinWithAnimation(playerModel, data);
                        } else {
                            loader.loadPlayerSkin(playerModel, data);
                        }
                    }
                    else loadUrlSkinWithAnimation(playerModel, playerModelSkin, skin, hasAnimation);
                }
            } else {
                // First packet for this UUID: the string is recorded first, then the same
                // cache-or-download path is taken.
                playersSkins.put(uuid, skin);
                final byte[] data = cache.get(playerModelSkin);
                if (data != null) {
                    if (hasAnimation) {
                        loadSkinWithAnimation(playerModel, data);
                    } else {
                        loader.loadPlayerSkin(playerModel, data);
                    }
                }
                else loadUrlSkinWithAnimation(playerModel, playerModelSkin, skin, hasAnimation);
            }
        } catch (Exception exception) {
            // Only exceptions raised inside the branches are logged here; parsing and the
            // animation settings above the try propagate out of this method.
            LOGGER.error("Error handling skin packet", exception);
            exception.printStackTrace();
        }
    }

    /**
     * Handle loading skin from library by ID
     * Format: lib:skinId
     */
    public static void handleLibrarySkin(final PlayerModel playerModel, final String skinId, final boolean useAnimation) {
        // Used by the lib: branch. When the id is unknown or its data cannot be read, it logs and
        // returns, leaving the player's current skin in place. Nothing is written to the byte
        // cache, since the library is read directly each time.
        final SkinLibrary library = SkinLibrary.getInstance();
        
        // Check if skin exists in library
        if (!library.hasSkin(skinId)) {
            LOGGER.error("Skin '{}' not found in library for player {}", skinId, playerModel.getName());
            return;
        }
        
        // Load skin data from library
        final byte[] skinData = library.loadSkinData(skinId);
        if (skinData == null) {
            LOGGER.error("Failed to load skin data for ID '{}'", skinId);
            return;
        }
        
        LOGGER.info("Applying library skin '{}' to player {}", skinId, playerModel.getName());
        
        // Apply skin with or without animation
        if (useAnimation) {
            loadSkinWithAnimation(playerModel, skinData);
        } else {
            final SkinLoaderService loader = SkinLoaderService.GetInstance();
            loader.loadPlayerSkin(playerModel, skinData);
        }
    }

    /**
     * Загрузка оригинального скина с сайта скинов
     * @param playerModel модель игрока для применения скина
     * @param targetPlayerName имя игрока, чей скин нужно скачать
     * @param useAnimation использовать анимацию
     */
    private static void loadOriginalSkin(final PlayerModel playerModel, final String targetPlayerName, final boolean useAnimation) {
        // The address is SKIN_STORAGE_URL with the target name appended unencoded, so "Builder42"
        // gives the storage base followed by "Builder42". A null or empty download and any
        // exception all become null, which the second stage skips; both stages run on the common
        // ForkJoinPool because no executor is given.
        LOGGER.info("Loading original skin for player '{}' (target: {})", playerModel.getName(), targetPlayerName);
        
        CompletableFuture.supplyAsync(() -> {
            try {
                final String skinUrl = SKIN_STORAGE_URL + targetPlayerName;
                
                LOGGER.info("Downloading original skin from: {}", skinUrl);
                final byte[] skinData = NetworkUtils.downloadFile(skinUrl, null, 2);
                
                if (skinData == null || skinData.length == 0) {
                    LOGGER.error("Failed to download original skin for '{}'", targetPlayerName);
                    return null;
                }
                
                LOGGER.info("Successfully downloaded original skin for '{}' ({} bytes)", targetPlayerName, skinData.length);
                return skinData;
            } catch (Exception e) {
                LOGGER.error("Error loading original skin for '{}'", targetPlayerName, e);
                return null;
            }
        }).thenAcceptAsync(skinData -> {
            // The downloaded bytes are applied but never put in the cache, unlike the URL path.
            if (skinData != null) {
                // Применяем скачанный скин к модели игрока
                if (useAnimation) {
                    LOGGER.info("Applying original skin for '{}' with animation", targetPlayerName);
                    loadSkinWithAnimation(playerModel, skinData);
                } else {
                    LOGGER.info("Applying original skin for '{}' without animation", targetPlayerName);
                    final SkinLoaderService loader = SkinLoaderService.GetInstance();
                    loader.loadPlayerSkin(playerModel, skinData);
                }
            }
        });
    }

    /**
     * Load skin from URL with animation
     */
    private static void loadUrlSkinWithAnimation(final PlayerModel playerModel, final PlayerModelSkin playerModelSkin, String skinUrl, boolean useAnimation) {
        // The controller both fetches the skin and keeps it as player skin data, which is read
        // back as the bytes to apply; the bytes are then cached under the packet's player and
        // string and applied in a later stage.
        final SkinProviderController controller = SkinProviderController.GetInstance();
        final SkinLoaderService loader = SkinLoaderService.GetInstance();
        
        // Загружаем скин по URL (может занять время, поэтому используем асинхронную загрузку)
        CompletableFuture.supplyAsync(() -> {
            try {
                // new URL throws MalformedURLException for text without a known protocol, e.g.
                // "hero.png", which is logged and yields null. isWebUrl then rejects other schemes
                // such as file: or jar: before the controller is asked to fetch anything.
                final URL url = new URL(skinUrl);
                if (!isWebUrl(url)) {
                    LOGGER.error("Unsupported skin URL scheme: {}", skinUrl);
                    return null;
                }
                // A false result, or null skin data afterwards, ends the first stage with null, so
                // nothing is cached.
                boolean success = controller.setPlayerSkinByURL(playerModel, url, false);
                if (!success) return null;
                
                final byte[] skinData = controller.getPlayerSkinData(playerModel).getSkin();
                if (skinData == null) return null;
                
                // Кэшируем скин
                if (!cache.containsKey(playerModelSkin)) {
                    cache.put(playerModelSkin, skinData);
                } else {
                    cache.replace(playerModelSkin, skinData);
                }
                
                return skinData;
            } catch (MalformedURLException e) {
                LOGGER.error("Invalid skin URL: {}", skinUrl, e);
                return null;
            }
        }).thenAcceptAsync(skinData -> {
            // null here covers every failure above: bad URL, unsupported scheme, controller
            // failure or missing skin data.
            if (skinData != null) {
                if (useAnimation) {
                    LOGGER.info("Skin loaded from URL, applying with animation for {}", playerModel.getName());
                    loadSkinWithAnimation(playerModel, skinData);
                } else {
                    LOGGER.info("Skin loaded from URL, applying without animation for {}", playerModel.getName());
                    loader.loadPlayerSkin(playerModel, skinData);
                }
            } else {
                LOGGER.error("Failed to load skin from URL for {}", playerModel.getName());
            }
        });
    }

    /**
     * Both comparisons ignore case, so "HTTPS" passes; any other protocol returns false.
     */
    private static boolean isWebUrl(final URL url) {
        final String protocol = url.getProtocol();
        return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
    }

    /**
     * Handle library packet - Load skin by ID from local library
     * @param array The packet data
     */
    private static void handleLibraryPacket(byte[] array) {
        // Unlike a lib: string in a skin packet, a library packet always goes through
        // loadSkinWithAnimation and can target every player within a radius instead of one.
        final String json = new String(array, StandardCharsets.UTF_8);
        LOGGER.info("Received library packet: {}", json);
        
        final LoadSkinByIdPacket packet = SGsonBase.create().fromJsonToObject(json, new LoadSkinByIdPacket());
        final String skinId = packet.getSkinId();
        final String targetUuid = packet.getTargetUuid();
        final String targetName = packet.getTargetName();
        
        final SkinLibrary library = SkinLibrary.getInstance();
        
        // Check if skin exists
        if (!library.hasSkin(skinId)) {
            LOGGER.error("Skin with ID '{}' not found in library", skinId);
            return;
        }
        
        // Load skin data from library
        final byte[] skinData = library.loadSkinData(skinId);
        if (skinData == null) {
            LOGGER.error("Failed to load skin data for ID '{}'", skinId);
            return;
        }
        
        // Set animation settings if provided
        if (packet.getAnimationStyle() != null && !packet.getAnimationStyle().isEmpty()) {
            try {
                // The style changes only when the packet names a valid one; an invalid name is
                // logged and the previous style stays.
                AnimatedSkinTransition.TransitionStyle style = AnimatedSkinTransition.TransitionStyle.valueOf(packet.getAnimationStyle().toUpperCase());
                setTransitionStyle(style);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Invalid animation style: {}", packet.getAnimationStyle());
            }
        }
        
        // The duration is replaced only when positive; zero leaves the previous value instead of
        // falling back to 20 as skin packets do.
        if (packet.getAnimationDuration() > 0) {
            setTransitionDuration(packet.getAnimationDuration());
        }
        
        // Apply to all around if requested
        if (packet.isApplyToAllAround()) {
            // When field_1724 or field_1687 is null, nothing is applied and nothing is logged.
            final class_310 minecraft = class_310.method_1551();
            final class_746 player = minecraft.field_1724;
            
            if (player != null && minecraft.field_1687 != null) {
                final class_243 targetPos = player.method_19538();
                // An entry is chosen when the method_1022 value between its method_19538 and the
                // local one is at most the radius; the test is inclusive, so an entry exactly at
                // the radius is included.
                final double radius = packet.getRadius();
                
                int count = 0;
                for (final class_742 otherPlayer : minecraft.field_1687.method_18456()) {
                    final class_243 pos = otherPlayer.method_19538();
                    if (pos.method_1022(targetPos) <= radius) {
                        final GameProfile gameProfile = otherPlayer.method_7334();
                        // The id comes from the GameProfile id's toString, which is the key
                        // loadSkinWithAnimation uses for its stored hashes.
                        final PlayerModel playerModel = new PlayerModel(
                            gameProfile.getName(),
                            gameProfile.getId().toString()
                        );
                        
                        // Each chosen player still passes through the visibility, hash and
                        // active-transition checks, so a player already wearing these exact bytes
                        // or mid-transition is skipped, yet still counted in the log.
                        loadSkinWithAnimation(playerModel, skinData);
                        count++;
                    }
                }
                
                LOGGER.info("Applied skin '{}' to {} players within {} blocks", skinId, count, radius);
            }
        } else {
            // Apply to single player
            final PlayerModel playerModel = new PlayerModel(targetName, targetUuid);
            // The single target is built from the packet's name and UUID exactly as sent.
            loadSkinWithAnimation(playerModel, skinData);
            LOGGER.info("Applied skin '{}' to player {}", skinId, targetName);
        }
    }

    /**
     * Load skin with optional fade animation
     */
    private static void loadSkinWithAnimation(final PlayerModel playerModel, final byte[] newSkinData) {
        // Checks run in a fixed order: an active visibility transition drops the bytes, animations
        // off loads them plainly, an unchanged hash does nothing, a running skin transition does
        // nothing, and only then are the old bytes captured and a transition started.
        final SkinLoaderService loader = SkinLoaderService.GetInstance();
        final SkinTransitionManager transitionManager = SkinTransitionManager.getInstance();
        final PlayerVisibilityManager visibilityManager = PlayerVisibilityManager.getInstance();
        
        // ВАЖНО: Если активна анимация видимости, не применяем скин
        if (visibilityManager.hasActiveTransition(playerModel)) {
            // The new bytes are dropped, not queued; another packet is needed to apply them once
            // the visibility transition ends.
            LOGGER.info("Skipping skin load - visibility animation active for {}", playerModel.getName());
            return;
        }
        
        // Если анимации отключены, просто загружаем скин
        if (!enableAnimations) {
            // With animations off, the hash map is not updated, so after re-enabling, the
            // comparison is against the last animated skin rather than this one.
            loader.loadPlayerSkin(playerModel, newSkinData);
            return;
        }
        
        // Проверяем, изменился ли скин
        int newSkinHash = Arrays.hashCode(newSkinData);
        // Identical array contents give the same Arrays.hashCode, so a repeat packet with the same
        // bytes for this id returns without a second transition.
        String uuid = playerModel.getId();
        
        if (lastAnimatedSkinHash.containsKey(uuid)) {
            int lastHash = lastAnimatedSkinHash.get(uuid);
            if (lastHash == newSkinHash) {
                // Скин не изменился, пропускаем анимацию
                return;
            }
            LOGGER.info("Detected skin change (hash {} -> {}), will animate", lastHash, newSkinHash);
        }
        
        // Проверяем, не идет ли уже анимация для этого игрока
        if (transitionManager.hasActiveTransition(playerModel)) {
            // This returns before the hash is stored, so the same bytes sent again after the
            // current transition ends are not taken as already animated.
            LOGGER.info("Animation already in progress for {}, waiting for completion", playerModel.getName());
            return;
        }
        
        // Получаем старый скин
        final ISkin oldSkin = loader.getSkin(playerModel);
        // Stays null when there is no current skin, no buffer, or reading fails; startTransition
        // then receives null old data.
        byte[] oldSkinData = null;
        
        if (oldSkin != null) {
            try {
                final ByteBuffer buffer = oldSkin.getData();
                if (buffer != null) {
                    // remaining() counts from the buffer's current position, and duplicate() reads
                    // without moving the ISkin buffer's own position for later readers.
                    oldSkinData = new byte[buffer.remaining()];
                    buffer.duplicate().get(oldSkinData);
                }
            } catch (Exception e) {
                LOGGER.warn("Could not get old skin data for animation", e);
            }
        }
        
        // Обновляем hash и запускаем анимацию
        lastAnimatedSkinHash.put(uuid, newSkinHash);
        
        LOGGER.info("Starting {} skin transition for {} (duration: {} ticks)", 
            defaultTransitionStyle, playerModel.getName(), defaultTransitionDuration);
        // The hash was stored just above, so a second call with the same bytes while this
        // transition runs returns at the hash check; style and duration are the current global
        // values at this call.
        transitionManager.startTransition(playerModel, oldSkinData, newSkinData, defaultTransitionStyle, defaultTransitionDuration);
    }
    
    /**
     * Publicly accessible method to load a skin from a local file with optional animation
     * @param playerModel the player to apply the skin to
     * @param filePath the path to the local skin file
     * @return true if skin was loaded successfully
     */
    public static boolean loadLocalSkin(final PlayerModel playerModel, final String filePath) {
        // Returns false only when the file yields no bytes; true is returned even when
        // loadSkinWithAnimation then skips the change. playersSkins is not touched here, and the
        // cache key uses "local:" plus the path as its skin string.
        final byte[] skinData = LocalSkinLoader.loadSkinFromPath(filePath);
        
        if (skinData == null) {
            LOGGER.error("Failed to load local skin from: {}", filePath);
            return false;
        }
        
        LOGGER.info("Loading local skin for {} from: {}", playerModel.getName(), filePath);
        
        // Cache the skin data
        final PlayerModelSkin playerModelSkin = new PlayerModelSkin(playerModel, "local:" + filePath);
        cache.put(playerModelSkin, skinData);
        
        // Load with animation
        loadSkinWithAnimation(playerModel, skinData);
        
        return true;
    }
    
    /**
     * Set animation enabled state
     * @param enabled true to enable animations, false to disable
     */
    public static void setAnimationEnabled(boolean enabled) {
        // Read by loadSkinWithAnimation on each call, so the new value applies from the next skin
        // application.
        enableAnimations = enabled;
        LOGGER.info("Skin animations {}", enabled ? "enabled" : "disabled");
    }
    
    /**
     * Get current animation state
     * @return true if animations are enabled
     */
    public static boolean isAnimationEnabled() {
        return enableAnimations;
    }
    
    /**
     * Toggle animations on/off
     */
    public static void toggleAnimations() {
        // Flips the same flag that setAnimationEnabled sets.
        enableAnimations = !enableAnimations;
        LOGGER.info("Skin animations {}", enableAnimations ? "enabled" : "disabled");
    }
    
    /**
     * Set transition style
     * @param style the transition style
     */
    public static void setTransitionStyle(AnimatedSkinTransition.TransitionStyle style) {
        // Stored as given; the next transition started by loadSkinWithAnimation uses it.
        defaultTransitionStyle = style;
        LOGGER.info("Transition style set to: {}", style);
    }
    
    /**
     * Set transition duration
     * @param ticks duration in ticks (20 ticks = 1 second)
     */
    public static void setTransitionDuration(int ticks) {
        // Values below 1 are clamped, e.g. 0 and -5 both become 1, while 40 stays 40 ticks.
        defaultTransitionDuration = Math.max(1, ticks);
        LOGGER.info("Transition duration set to: {} ticks", defaultTransitionDuration);
    }
    
    /**
     * Handle visibility packet - показать или скрыть игрока с анимацией
     * Отдельная система от скинов, не конфликтует с анимациями появления
     */
    private static void handleVisibilityPacket(byte[] array) {
        String json = new String(array, StandardCharsets.UTF_8);
        LOGGER.info("Received visibility packet: {}", json);
        
        PlayerVisibilityPacket packet = SGsonBase.create().fromJsonToObject(json, new PlayerVisibilityPacket());
        String uuid = packet.getUuid();
        String name = packet.getName();
        boolean hide = packet.isHide();
        // Missing fields fall back: no color gives "FF0000", no mode gives "linear", and a
        // duration of zero or below gives 20.
        String hexColor = packet.getHexColor() != null ? packet.getHexColor() : "FF0000";
        String mode = packet.getMode() != null ? packet.getMode() : "linear";
        int duration = packet.getDuration() > 0 ? packet.getDuration() : 20;
        
        PlayerModel playerModel = new PlayerModel(name, uuid);
        PlayerVisibilityManager visibilityManager = PlayerVisibilityManager.getInstance();
        SkinLoaderService loader = SkinLoaderService.GetInstance();
        
        LOGGER.info("Received visibility: hide={}, color=#{}, mode={}, duration={}", hide, hexColor, mode, duration);
        
        // Both directions need the player's skin bytes: the skin already held by the loader when
        // there is one, otherwise a download from storage under the packet's name.
        if (hide) {
            // СКРЫТЬ игрока - нужен скин
            ISkin currentSkin = loader.getSkin(playerModel);
            
            if (currentSkin != null) {
                // Скин уже есть - начинаем анимацию сразу
                try {
                    // If getData returns null, no animation starts and nothing is logged.
                    java.nio.ByteBuffer buffer = currentSkin.getData();
                    if (buffer != null) {
                        byte[] skinData = new byte[buffer.remaining()];
                        buffer.duplicate().get(skinData);
                        visibilityManager.hidePlayer(playerModel, skinData, hexColor, mode, duration);
                        LOGGER.info("Started hide animation for {}", name);
                    }
                } catch (Exception e) {
                    LOGGER.error("Error starting hide animation", e);
                }
            } else {
                // Скина нет - скачиваем с сервера скинов
                LOGGER.info("No custom skin for {}, downloading from server to hide...", name);
                
                SkinProviderController controller = SkinProviderController.GetInstance();
                
                CompletableFuture.supplyAsync(() -> {
                    try {
                        // Скачиваем оригинальный скин с сервера
                        String skinUrl = SKIN_STORAGE_URL + name;
                        LOGGER.info("Downloading skin from: {}", skinUrl);
                        
                        // The controller is used only to fetch the bytes here; the result goes to
                        // hidePlayer alone, so the loader's skin for the player is not replaced by
                        // this path.
                        boolean success = controller.setPlayerSkinByURL(playerModel, new java.net.URL(skinUrl), false);
                        if (!success) {
                            return null;
                        }
                        
                        final byte[] skinData = controller.getPlayerSkinData(playerModel).getSkin();
                        LOGGER.info("Downloaded skin ({} bytes), starting hide animation", skinData.length);
                        
                        return skinData;
                    } catch (Exception e) {
                        LOGGER.warn("Failed to download skin: {}", e.getMessage());
                        return null;
                    }
                }).thenAcceptAsync(skinData -> {
                    if (skinData != null) {
                        // НЕ применяем skin - вызываем ТОЛЬКО анимацию скрытия
                        visibilityManager.hidePlayer(playerModel, skinData, hexColor, mode, duration);
                        LOGGER.info("Started hide animation for {}", name);
                    } else {
                        // A failed hide is logged; the show path below drops a failed download
                        // silently.
                        LOGGER.error("Cannot hide player {}, no skin available", name);
                    }
                });
            }
            
        } else {
            // ПОКАЗАТЬ игрока обратно
            ISkin currentSkin = loader.getSkin(playerModel);
            
            // Mirrors the hide branch, but calls showPlayer with the same color, mode and
            // duration.
            if (currentSkin != null) {
                try {
                    java.nio.ByteBuffer buffer = currentSkin.getData();
                    if (buffer != null) {
                        byte[] skinData = new byte[buffer.remaining()];
                        buffer.duplicate().get(skinData);
                        visibilityManager.showPlayer(playerModel, skinData, hexColor, mode, duration);
                        LOGGER.info("Started show animation for {}", name);
                    }
                } catch (Exception e) {
                    LOGGER.error("Error starting show animation", e);
                }
            } else {
                // Скина нет - скачиваем
                LOGGER.info("No skin for {}, downloading for show animation...", name);
                
                SkinProviderController controller = SkinProviderController.GetInstance();
                
                CompletableFuture.supplyAsync(() -> {
                    try {
                        String skinUrl = SKIN_STORAGE_URL + name;
                        boolean success = controller.setPlayerSkinByURL(playerModel, new java.net.URL(skinUrl), false);
                        if (!success) return null;
                        
                        return controller.getPlayerSkinData(playerModel).getSkin();
                    } catch (Exception e) {
                        LOGGER.warn("Failed to download skin: {}", e.getMessage());
                        return null;
                    }
                }).thenAcceptAsync(skinData -> {
                    if (skinData != null) {
                        visibilityManager.showPlayer(playerModel, skinData, hexColor, mode, duration);
                        LOGGER.info("Started show animation for {} (downloaded)", name);
                    }
                });
            }
        }
    }
    
    /**
     * Handle alpha packet - установить альфа-канал (прозрачность)
     * КРИТИЧЕСКИ ВАЖНО: НЕ вызывает loadPlayerSkin() - только добавляет alpha к текущему скину
     */
    private static void handleAlphaPacket(byte[] array) {
        String json = new String(array, StandardCharsets.UTF_8);
        LOGGER.info("Received alpha packet: {}", json);
        
        PlayerAlphaPacket packet = SGsonBase.create().fromJsonToObject(json, new PlayerAlphaPacket());
        String uuid = packet.getUuid();
        String name = packet.getName();
        // The alpha value is passed on unchanged; no range is enforced here.
        int alpha = packet.getAlpha();
        boolean reset = packet.isReset();
        
        PlayerModel playerModel = new PlayerModel(name, uuid);
        PlayerAlphaManager alphaManager = PlayerAlphaManager.getInstance();
        SkinLoaderService loader = SkinLoaderService.GetInstance();
        
        // reset takes precedence: when it is set the alpha value is ignored and no skin is
        // fetched.
        if (reset) {
            alphaManager.resetPlayer(playerModel);
            LOGGER.info("Reset alpha for {}", name);
            return;
        }
        
        // Same fetch-or-download pattern as the visibility handler, with the bytes going to
        // setPlayerAlpha.
        final ISkin currentSkin = loader.getSkin(playerModel);
        
        if (currentSkin != null) {
            try {
                java.nio.ByteBuffer buffer = currentSkin.getData();
                if (buffer != null) {
                    byte[] skinData = new byte[buffer.remaining()];
                    buffer.duplicate().get(skinData);
                    alphaManager.setPlayerAlpha(playerModel, skinData, alpha);
                    LOGGER.info("Set alpha {} for {}", alpha, name);
                }
            } catch (Exception e) {
                LOGGER.error("Error setting alpha", e);
            }
        } else {
            // Скина нет - скачиваем
            LOGGER.info("No skin for {}, downloading...", name);
            
            SkinProviderController controller = SkinProviderController.GetInstance();
            
            CompletableFuture.supplyAsync(() -> {
                try {
                    String skinUrl = SKIN_STORAGE_URL + name;
                    boolean success = controller.setPlayerSkinByURL(playerModel, new java.net.URL(skinUrl), false);
                    if (!success) return null;
                    
                    return controller.getPlayerSkinData(playerModel).getSkin();
                } catch (Exception e) {
                    LOGGER.warn("Failed to download skin: {}", e.getMessage());
                    return null;
                }
            }).thenAcceptAsync(skinData -> {
                if (skinData != null) {
                    alphaManager.setPlayerAlpha(playerModel, skinData, alpha);
                    LOGGER.info("Set alpha {} for {} (downloaded)", alpha, name);
                }
            });
        }
    }
    
    /**
     * Очистить весь кэш скинов (вызывается при отключении от сервера)
     */
    public static void clearCache() {
        // Sizes are logged before anything is cleared, so the numbers show what was dropped.
        LOGGER.info("Clearing {} cached skins and {} player skin mappings", cache.size(), playersSkins.size());
        // Local maps are emptied first, then the loader and each manager singleton, so no stale
        // hash or string survives to block the first skin load after reconnecting.
        cache.clear();
        playersSkins.clear();
        lastAnimatedSkinHash.clear();
        
        // Очищаем также loader
        SkinLoaderService.GetInstance().clear();
        
        // Очищаем transition manager
        SkinTransitionManager.getInstance().clearAll();
        
        // Очищаем visibility manager
        PlayerVisibilityManager.getInstance().clearAll();
        
        // Очищаем alpha manager
        PlayerAlphaManager.getInstance().clearAll();
    }

}
