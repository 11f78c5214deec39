/*
 * Runs a named particle routine, either directly on the client or, from a server level, by sending
 * a ParticlePacketOpt carrying pos through Networking.sendTrackingChunk. On the client side,
 * onClient finds a public method of ParticleUtils by its name and by the number of its non-Level
 * parameters, caches it, and invokes it with a null receiver, placing the client level in every
 * Level parameter. Level arguments are stripped by filterOutLevel before sending or matching,
 * because the level is supplied locally.
 */
package it.callefen.etheria.utils;

import it.callefen.ethecore.systems.network.Networking;
import it.callefen.etheria.network.packets.ParticlePacketOpt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class EtheriaParticles {

    public static void send(Level level, Vec3 pos, String methodName, Object... args) {
        var cleanArgs = filterOutLevel(args);

        // A level for which m_5776_ is true runs the routine locally; a level that is neither that
        // nor a ServerLevel does nothing.
        if (level.m_5776_()) {
            onClient(level, methodName, cleanArgs);
        } else if (level instanceof ServerLevel serverLevel) {

            Networking.sendTrackingChunk(
                    serverLevel.m_46745_(BlockPos.m_274446_(pos)),
                    new ParticlePacketOpt(methodName, pos, cleanArgs)
            );
        }
    }

    /**
     * Keyed by method name plus argument count, such as "spawn_2". A failed lookup stores nothing,
     * because computeIfAbsent records no mapping for a null result, so that lookup is repeated on
     * every call.
     */
    private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<>();

    @OnlyIn(Dist.CLIENT)
    public static void onClient(Level level, String methodName, Object[] args) {
        try {
            Object[] cleanArgs = filterOutLevel(args);
            String cacheKey = methodName + "_" + cleanArgs.length;

            // Takes the first method in getMethods order whose name matches and whose count of
            // non-Level parameters equals the argument count. Overloads that tie on that count are
            // not told apart by parameter type.
            Method targetMethod = METHOD_CACHE.computeIfAbsent(cacheKey, key -> {
                for (Method m : ParticleUtils.class.getMethods()) {
                    if (m.getName().equals(methodName)) {
                        int expectedNetworkArgs = 0;
                        for (Class<?> pType : m.getParameterTypes()) {
                            if (!Level.class.isAssignableFrom(pType)) {
                                expectedNetworkArgs++;
                            }
                        }
                        if (expectedNetworkArgs == cleanArgs.length) {
                            return m;
                        }
                    }
                }
                return null;
            });

            if (targetMethod != null) {
                // For a method spawn(Level, Vec3, int) called with (vec, 5), the array becomes
                // [level, vec, 5]; a null level is replaced by Minecraft.m_91087_().f_91073_.
                Object[] finalArgs = new Object[targetMethod.getParameterCount()];
                int networkArgIdx = 0;
                Level clientLevel = (level != null) ? level : Minecraft.m_91087_().f_91073_;

                for (int i = 0; i < targetMethod.getParameterCount(); i++) {
                    Class<?> paramType = targetMethod.getParameterTypes()[i];
                    if (Level.class.isAssignableFrom(paramType)) {
                        finalArgs[i] = clientLevel;
                    } else if (networkArgIdx < cleanArgs.length) {
                        finalArgs[i] = cleanArgs[networkArgIdx++];
                    }
                }
                targetMethod.invoke(null, finalArgs);
            }

        } catch (Exception e) {
            // Every failure, including an argument of the wrong type at invoke, is printed and
            // swallowed, so nothing is spawned and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty array for null or empty input, the same array when it holds no Level,
     * and otherwise a copy with every Level element removed.
     */
    private static Object[] filterOutLevel(Object[] args) {
        if (args == null || args.length == 0) return new Object[0];

        // Controllo rapido se esiste un Level
        boolean hasLevel = false;
        for (Object arg : args) {
            if (arg instanceof Level) {
                hasLevel = true;
                break;
            }
        }
        if (!hasLevel) return args; // Se non c'è Level, restituisci l'originale (risparmia memoria)

        // Se c'è, filtra creando un nuovo array con capacità fissa
        List<Object> filtered = new ArrayList<>(args.length);
        for (Object arg : args) {
            if (!(arg instanceof Level)) {
                filtered.add(arg);
            }
        }
        return filtered.toArray();
    }

}
