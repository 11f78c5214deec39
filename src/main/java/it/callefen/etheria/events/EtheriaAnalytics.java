/*
 * Sends fire-and-forget analytics events from the server. trackOnce checks and sets a per-player
 * flag on the etheria capability, so its event goes out once per player. trackAlways sends on
 * every call. Both exit early for a null player, when m_5776_ is true, or when isEnabled is false.
 * sendEventAsync builds the JSON body and posts it without waiting.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.SharedConstants;
import net.minecraft.server.level.ServerPlayer;

/**
 * Posts an event name with the mod and game versions as JSON. Nothing is sent unless the config is
 * loaded and ENABLE_ANALYTICS is true. The system property etheria.analytics.endpoint, when set,
 * replaces ENDPOINT as the address posted to.
 */
public class EtheriaAnalytics {
    private static final String ENDPOINT = "https://telemetry.example/track";
    private static final String MOD_VERSION = "0.4.6";
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

    public static void trackOnce(ServerPlayer sp, String key, Predicate<EtheriaCapability> alreadySent, BiConsumer<EtheriaCapability, Boolean> markSent) {
        if (sp == null || sp.m_9236_().m_5776_() || !isEnabled()) return;

        // Players without the capability send nothing.
        sp.getCapability(CapabilityRegistry.ETHERIA).ifPresent(cap -> {
            if (alreadySent.test(cap)) return;

            // The flag is set before the send, and send failures are swallowed, so a failed post
            // is not retried for that player.
            markSent.accept(cap, true);
            sendEventAsync(key);
        });
    }

    public static void trackAlways(ServerPlayer sp, String key) {
        if (sp == null || sp.m_9236_().m_5776_() || !isEnabled()) return;

        sendEventAsync(key);
    }

    public static void onRitualCompleted(ServerPlayer sp) {
        trackOnce(sp, "first_ritual_done",
                EtheriaCapability::isMetricFirstRitualDone,
                EtheriaCapability::setMetricFirstRitualDone);
    }

    /**
     * Any error while reading the config counts as disabled.
     */
    private static boolean isEnabled() {
        try {
            return EtheriaConfig.COMMON_SPEC.isLoaded() && EtheriaConfig.COMMON.ENABLE_ANALYTICS.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void sendEventAsync(String eventName) {
        try {
            // Double quotes are removed from the game version so it cannot end the JSON string
            // early. For "first_ritual_done" the body becomes
            // {"event":"first_ritual_done","mod_version":...,"mc_version":...}.
            String mcVersion = SharedConstants.m_183709_().m_132493_().replace("\"", "");
            String json = String.format(
                    "{\"event\":\"%s\",\"mod_version\":\"%s\",\"mc_version\":\"%s\"}",
                    eventName, MOD_VERSION, mcVersion
            );

            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(System.getProperty("etheria.analytics.endpoint", ENDPOINT)))
                    .timeout(Duration.ofSeconds(3))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();

            // Returns at once: the response body is discarded and any failure maps to null, so no
            // error reaches the caller.
            CLIENT.sendAsync(req, HttpResponse.BodyHandlers.discarding()).exceptionally(ex -> null);
        } catch (Throwable ignored) {}
    }
}
