/*
 * Plays area music on the client and works out on the server which area each player is in. The
 * nested ServerEvents class runs on player ticks where f_19797_ is a multiple of 20. It first
 * looks for an Aerolith within 25 of the player; failing that, it tests the player's position
 * against the pyro, cryo and aero structures, sending one PacketDungeonResponse per location with
 * a true or false flag. updateIsActive starts a randomly chosen track for a true flag through
 * playSound and setSound. It fades out through stop only when a false flag names the location last
 * played. currentSound, resourceLocation and fadingSound are static state shared by these methods
 * and by the fade thread's tasks.
 */
package it.callefen.etheria.handlers;

import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.PacketCheckDungeon;
import it.callefen.etheria.network.packets.PacketDungeonResponse;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.SoundsRegistry;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class SoundsHandler {

    /**
     * Instance last handed to setSound; nothing here resets it to null, so once set, clientTick
     * runs its check on every tick.
     */
    private static SoundInstance currentSound;

    /**
     * Location whose track playSound last started; updateIsActive compares a false flag against
     * it, so a false for some other place leaves the music running.
     */
    public static ResourceLocation resourceLocation;

    /**
     * Holds only the flag of the latest updateIsActive call, so when several calls come in a row
     * the last one wins.
     */
    public static boolean isActive = false;

    /** The sound the running fade stops at its end; null while no fade runs. */
    private static SoundInstance fadingSound;

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Nothing has been handed to setSound yet, so there is nothing to check.
        if(currentSound == null) return;
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        // On each client tick where the m_120403_ check on currentSound fails, the server is asked
        // about the pyro location; the m_91403_ null check keeps the packet from going out when
        // that value is absent.
        if (!manager.m_120403_(currentSound)) {
            ResourceLocation location = new ResourceLocation("etheria", "pyro");
            Minecraft mc = Minecraft.m_91087_();
            if(mc.m_91403_() != null) {
                Networking.sendToServer(new PacketCheckDungeon(location));
            }
        }
    }


    /**
     * Registered without a Dist, unlike the outer class; the ServerLevel check below keeps the
     * work to server-side levels.
     */
    @Mod.EventBusSubscriber
    public static class ServerEvents {
        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // f_19797_ % 20 == 0 limits the scan to one tick in twenty, for example at 0, 20 and
            // 40.
            if ((event.phase != TickEvent.Phase.END || !event.player.m_9236_().f_46443_) && event.player.f_19797_ % 20 == 0) {
                Player sender = event.player;

                if(!(sender.m_9236_() instanceof ServerLevel)) return;
                ServerLevel serverLevel = (ServerLevel) sender.m_9236_();

                // The player's box grown by 25 through m_82400_ is the search area for the
                // AEROLITH entity type.
                AABB box = sender.m_20191_().m_82400_(25);

                List<Entity> aeroliths = serverLevel.m_6249_(null, box, entity -> {
                    return entity.m_6095_() == EntityRegistry.AEROLITH.get();
                });

                // When an Aerolith is near, the structure checks are skipped for this round and
                // only aerolith locations are answered.
                if (!aeroliths.isEmpty()) {
                    ResourceLocation location = new ResourceLocation("etheria", "aerolith");
                    // DUNGEONS
                    if (sender instanceof ServerPlayer player) {
                        AchievementHandler.grantAdvancement(player, "dungeons");
                    }
                    // When several Aeroliths are near, only the first entry in the list decides
                    // the black-hole case.
                    Entity aeroEntity = aeroliths.get(0);

                    if (aeroEntity instanceof Aerolith aerolith) {
                        if (aerolith.getAction().equalsIgnoreCase("black_hole")) {

                            // A false for aerolith is sent first, then a true for aerolith_bh, and
                            // the method returns before the plain aerolith true.
                            Networking.sendToClient((ServerPlayer) sender, new PacketDungeonResponse(location, false));
                            ResourceLocation blackHole = new ResourceLocation("etheria", "aerolith_bh");
                            Networking.sendToClient((ServerPlayer) sender, new PacketDungeonResponse(blackHole, true));
                            return;
                        }

                    }
                    Networking.sendToClient((ServerPlayer) sender, new PacketDungeonResponse(location, true));
                    return;
                }

                // With no Aerolith near, each scan sends a false for aerolith, then one response
                // per registered structure below, which makes four packets when all three are
                // present.
                ResourceLocation location = new ResourceLocation("etheria", "aerolith");
                Networking.sendToClient((ServerPlayer) sender, new PacketDungeonResponse(location, false));

                Registry<Structure> registry = serverLevel.m_9598_()
                        .m_175515_(Registries.f_256944_);

                List<ResourceLocation> structures = List.of(
                        new ResourceLocation("etheria", "pyro"),
                        new ResourceLocation("etheria", "cryo"),
                        new ResourceLocation("etheria", "aero")
                );

                // Each structure gets its own flag, in pyro, cryo, aero order; a structure missing
                // from the registry gets no packet.
                for (ResourceLocation resourceLocation : structures) {
                    Optional<Holder.Reference<Structure>> possibleStructure = registry.m_203636_(
                            ResourceKey.m_135785_(Registries.f_256944_, resourceLocation)
                    );

                    if (possibleStructure.isEmpty()) {
                        continue;
                    }

                    StructureManager manager = serverLevel.m_215010_();
                    // The start is looked up at the player's block position; Optional.of only
                    // wraps it, so get() returns that same start.
                    Optional<StructureStart> possibleStart =
                            Optional.of(manager.m_220494_(sender.m_20183_(), possibleStructure.get().m_203334_()));
                    StructureStart start = possibleStart.get();

                    BoundingBox boundingBox;
                    boolean isInside = false;

                    try {
                        BoundingBox originalBox = start.m_73601_();
                        // Copy of the start's box with its second and fifth values taken 5 lower
                        // and the other four kept as they are.
                        boundingBox = new BoundingBox(
                                originalBox.m_162395_(),
                                originalBox.m_162396_() - 5,
                                originalBox.m_162398_(),
                                originalBox.m_162399_(),
                                originalBox.m_162400_() - 5,
                                originalBox.m_162401_()
                        );

                        // An IllegalStateException while reading the box is swallowed and leaves
                        // isInside false, so the player counts as outside.
                        isInside = boundingBox.m_71051_(sender.m_20183_());
                    } catch (IllegalStateException e) { }

                    // Being inside any of the three structures grants the same "dungeons"
                    // advancement as being near an Aerolith.
                    if (sender instanceof ServerPlayer player && isInside) {
                        // DUNGEONS
                        AchievementHandler.grantAdvancement(player, "dungeons");
                    }

                    Networking.sendToClient((ServerPlayer) sender,
                            new PacketDungeonResponse(resourceLocation, isInside));
                }
            }
        }
    }

    /**
     * Stores the instance before passing it to m_120367_, so clientTick and playSound work with
     * the newest one.
     */
    public static void setSound(SoundInstance instance) {
        currentSound = instance;
        Minecraft.m_91087_().m_91106_().m_120367_(instance);
    }

    /**
     * Chooses and starts the track for a location, taking the place of whatever currentSound
     * holds.
     */
    private static void playSound(ResourceLocation location) {
        // The same location with a currentSound that passes m_120403_ returns early, so a repeated
        // true flag does not restart the track.
        if (currentSound != null &&
                location.equals(resourceLocation) && Minecraft.m_91087_().m_91106_().m_120403_(currentSound)) {
            return;
        }
        // For any other case, the old instance goes to m_120399_ straight away, with no fade.
        if (currentSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(currentSound);
        }

        // Fallback event for a path that matches none of the branches below.
        SoundEvent soundEvent = SoundEvents.f_271165_;

        Random rand = new Random();
        if (location.m_135815_().equals("pyro")) {
            // nextInt(1, 4) excludes its upper bound, giving 1, 2 or 3, one per pyro track.
            int i = rand.nextInt(1, 4);
            switch (i) {
                case 1 -> soundEvent = SoundsRegistry.PYRO_1.get();
                case 2 -> soundEvent = SoundsRegistry.PYRO_2.get();
                case 3 -> soundEvent = SoundsRegistry.PYRO_3.get();
            }
        } else if (location.m_135815_().equals("cryo")) {
            int i = rand.nextInt(1, 3);
            switch (i) {
                case 1 -> soundEvent = SoundsRegistry.CRYO_1.get();
                case 2 -> soundEvent = SoundsRegistry.CRYO_2.get();
                case 3 -> soundEvent = SoundsRegistry.CRYO_2.get();
            }
        } else if (location.m_135815_().equals("aero")) {
            // Upper bound 5 gives 1 to 4, one case per aero track.
            int i = rand.nextInt(1, 5);
            switch (i) {
                case 1 -> soundEvent = SoundsRegistry.AERO_1.get();
                case 2 -> soundEvent = SoundsRegistry.AERO_2.get();
                case 3 -> soundEvent = SoundsRegistry.AERO_3.get();
                case 4 -> soundEvent = SoundsRegistry.AERO_4.get();
            }
        } else if (location.m_135815_().equals("aerolith")) {
            // Even chance between the two aerolith tracks.
            boolean flag = rand.nextBoolean();
            if (flag) {
                soundEvent = SoundsRegistry.AEROLITH_1.get();
            } else {
                soundEvent = SoundsRegistry.AEROLITH_2.get();
            }
        } else if (location.m_135815_().equals("aerolith_bh")) {
            soundEvent = SoundsRegistry.BLACK_HOLE.get();
        }
        // Recorded before setSound, so the next playSound or updateIsActive compares against this
        // location.
        resourceLocation = location;
        // Music source at volume 0.3 and pitch 1.0, with attenuation NONE so the zero position
        // does not scale how loud it is.
        SimpleSoundInstance instance = new SimpleSoundInstance(soundEvent.m_11660_(), SoundSource.MUSIC, 0.3F, 1.0F,
                SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        setSound(instance);
    }

    /**
     * Lowers the MUSIC volume step by step and then hands fadingSound to m_120399_; does nothing
     * unless currentSound passes the m_120403_ check.
     */
    private static void stop() {
        if (currentSound != null &&
                Minecraft.m_91087_().m_91106_().m_120403_(currentSound)) {
            // A fade already running stops the current sound at its end instead of a second fade.
            if (fadingSound != null) {
                fadingSound = currentSound;
                return;
            }
            // Read once, so the value in place before the fade is the one put back at the end.
            float initialVolume = Minecraft.m_91087_().f_91066_.m_92147_(SoundSource.MUSIC);
            fadingSound = currentSound;

            // Fade the music out on a separate thread, then restore the volume setting
            new Thread(() -> {
                try {
                    // Each step lowers the value by 0.01 and sleeps 10 ms; starting from 0.5, that
                    // is 50 steps, about half a second.
                    float volume = initialVolume;
                    while (volume > 0.0f) {
                        float stepVolume = volume;
                        // stepVolume is an effectively final copy for the lambda, and execute runs
                        // the volume change on the client thread rather than on this one.
                        Minecraft.m_91087_().execute(() -> Minecraft.m_91087_().m_91106_().m_120358_(SoundSource.MUSIC, stepVolume));
                        Thread.sleep(10);
                        volume -= 0.01f;
                    }
                    // This stops the sound the fade is for, not a track started while it ran.
                    Minecraft.m_91087_().execute(() -> {
                        // Queued after the last volume step; clearing fadingSound here lets the
                        // next stop start a new fade.
                        Minecraft.m_91087_().m_91106_().m_120399_(fadingSound);
                        fadingSound = null;
                        Minecraft.m_91087_().m_91106_().m_120358_(SoundSource.MUSIC, initialVolume);
                    });
                } catch (InterruptedException e) {
                }
            }).start();
        }
    }

    /**
     * A true flag always goes to playSound; a false one stops only the location last played, so a
     * false for cryo while pyro plays changes nothing but isActive.
     */
    public static void updateIsActive(ResourceLocation location,boolean active) {
        isActive = active;
        if(active) {
            playSound(location);
        } else {
            if(resourceLocation != null && resourceLocation.equals(location))
                stop();
        }
    }

}
