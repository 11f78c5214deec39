/*
 * Drives a trial spawner through its cycle: waiting for players, spawning waves, a short delay,
 * handing out rewards, and cooling down. tickAndGetNext runs one step for the current state and
 * returns the state to use next. It reads and writes fields of the given TrialTile and fetches the
 * trial config from TrialStorage by the tile's id.
 */
package it.callefen.etheria.magic.trial;

import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SyncTilePacket;
import it.callefen.etheria.tiles.TrialTile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public enum TrialState implements StringRepresentable {
    INACTIVE("inactive"),
    WAITING_FOR_PLAYERS("waiting_for_players"),
    ACTIVE("active"),
    WAITING_FOR_REWARD_EJECTION("waiting_for_reward_ejection"),
    EJECTING_REWARD("ejecting_reward"),
    COOLDOWN("cooldown");

    private final String name;

    private TrialState(String pName) {
        this.name = pName;
    }

    public TrialState tickAndGetNext(ServerLevel serverLevel, BlockPos blockPos, TrialTile trialSpawner) {
        TrialState trialSpawnerState = this;

        switch (this) {
            case INACTIVE:
                // Stays inactive only while the cooldown has finished and no config is registered
                // for the id. In every other case it moves to WAITING_FOR_PLAYERS.
                trialSpawnerState = trialSpawner.isCooldownFinished(serverLevel) && TrialStorage.getTrialInfoById(trialSpawner.getId()) == null ? this : WAITING_FOR_PLAYERS;
                break;
            case WAITING_FOR_PLAYERS:
                // Checks run in a fixed order. An empty id or no mob to spawn ends in INACTIVE. A
                // level that forbids spawning, a missing config, or no player within radius + 6
                // keeps the spawner waiting.
                if (trialSpawner.getId().isEmpty()) {
                    trialSpawnerState = INACTIVE;
                    break;
                }

                if (!trialSpawner.canSpawnInLevel(serverLevel)) {
                    trialSpawnerState = this;
                    break;
                }

                if(TrialStorage.getTrialInfoById(trialSpawner.getId()) == null) {
                    trialSpawnerState = this;
                    break;
                }

                if(!trialSpawner.hasMobToSpawn(serverLevel.f_46441_)) {
                    trialSpawnerState = INACTIVE;
                    break;
                }

                if(!trialSpawner.tryDetectPlayers(serverLevel, blockPos, trialSpawner.radius+6)) {
                    trialSpawnerState = this;
                    break;
                }

                // The boolean from this two-argument call is not used; the switch to ACTIVE below
                // depends on detectedPlayers instead.
                trialSpawner.tryDetectPlayers(serverLevel, blockPos);
                trialSpawner.config = TrialStorage.getTrialInfoById(trialSpawner.getId());

                if(trialSpawner.config != null) {
                    // Taken from a copy, so later changes to spawnData leave the config's own
                    // lists untouched. The loaded wave becomes the current one, so the next
                    // prefetch takes the wave after it.
                    trialSpawner.currentWaveId = trialSpawner.config.getCurrentMobId(trialSpawner.currentWaveId);
                    trialSpawner.spawnData = trialSpawner.config.copy().getMobs().get(trialSpawner.config.copy().getCurrentMobId(trialSpawner.currentWaveId));
                }

                trialSpawnerState = trialSpawner.detectedPlayers.isEmpty() ? this : ACTIVE;
                break;
            case ACTIVE:
                if (trialSpawner.getId().isEmpty()) {
                    trialSpawnerState = INACTIVE;
                    break;
                }

                if (!trialSpawner.canSpawnInLevel(serverLevel)) {
                    trialSpawner.reset();
                    trialSpawnerState = WAITING_FOR_PLAYERS;
                    break;
                }

                if (!trialSpawner.hasMobToSpawn(serverLevel.f_46441_)) {
                    trialSpawnerState = INACTIVE;
                    break;
                }

                if (TrialStorage.getTrialInfoById(trialSpawner.getId()) == null) {
                    trialSpawnerState = WAITING_FOR_PLAYERS;
                    break;
                }

                // The config is re-read every tick, so a change in TrialStorage takes effect
                // mid-trial. additionalPlayer is computed once and passed to the finish, readiness
                // and spawn checks.
                trialSpawner.config = TrialStorage.getTrialInfoById(trialSpawner.getId());
                int additionalPlayer = trialSpawner.countAdditionalPlayers(serverLevel, blockPos);
                if (trialSpawner.hasFinishedSpawningAllMobs(trialSpawner.config.copy(), additionalPlayer)) {
                    if (trialSpawner.haveAllCurrentMobsDied(serverLevel)) {
                        trialSpawner.resetCooldown(serverLevel, trialSpawner.config.copy().getCooldown());
                        trialSpawner.nextMobSpawnsAt = -1L;
                        // Rewards are held back 40 game ticks after the last mob dies, and
                        // nextMobSpawnsAt is cleared to -1.
                        trialSpawner.cooldownToEjection = serverLevel.m_46467_() + 40L;
                        trialSpawnerState = WAITING_FOR_REWARD_EJECTION;
                    } else {
                        trialSpawnerState = this;
                    }
                } else {
                    if (!trialSpawner.isReadyToSpawnNextMob(serverLevel, additionalPlayer)) {
                        trialSpawnerState = this;
                        break;
                    }

                    // When nothing is loaded or prefetched, the wave under currentWaveId is loaded
                    // and currentWaveId moves to the wave after it.
                    if(trialSpawner.nextSpawnData.isEmpty() && trialSpawner.spawnData.isEmpty()) {
                        trialSpawner.spawnData = trialSpawner.config.getMobs().get(trialSpawner.config.getCurrentMobId(trialSpawner.currentWaveId));
                        trialSpawner.currentWaveId = trialSpawner.config.getNextMobId(trialSpawner.currentWaveId);
                    }

                    // Only a spawn that returns a UUID counts the mob, schedules the next attempt
                    // 10 ticks later, and prefetches the wave after currentWaveId into
                    // nextSpawnData.
                    trialSpawner.spawnMobs(serverLevel, trialSpawner.spawnData, blockPos, additionalPlayer).ifPresent((uuid) -> {
                        trialSpawner.allSpawnedMobs += 1;
                        trialSpawner.nextMobSpawnsAt = serverLevel.m_46467_() + 10L;
                        trialSpawner.nextSpawnData = trialSpawner.config.getMobs().get(trialSpawner.config.copy().getNextMobId(trialSpawner.currentWaveId));
                    });

                    // Once the current wave's data is empty, the prefetched wave takes its place
                    // and currentWaveId advances. With waves [a, b] and currentWaveId a, the
                    // prefetch holds b's mobs. When spawnData empties, it becomes b's list and
                    // currentWaveId becomes b, so the next prefetch wraps to a.
                    if (!trialSpawner.nextSpawnData.isEmpty() && trialSpawner.spawnData.isEmpty()) {
                        trialSpawner.spawnData = trialSpawner.nextSpawnData;
                        trialSpawner.currentWaveId = trialSpawner.config.copy().getNextMobId(trialSpawner.currentWaveId);
                    }

                    // The tile is synced to every client on each tick that reaches this step,
                    // whether or not a mob spawned.
                    Networking.sendToClients(PacketDistributor.ALL.noArg(), (new SyncTilePacket(trialSpawner, true)));
                    trialSpawnerState = this;
                }

                break;
            case WAITING_FOR_REWARD_EJECTION:
                // Moves on only after the delay has passed and a player is detected within 6
                // blocks.
                if(serverLevel.m_46467_() >= trialSpawner.cooldownToEjection && trialSpawner.tryDetectPlayers(serverLevel, blockPos, 6))
                    trialSpawnerState = EJECTING_REWARD;
                else
                    trialSpawnerState = this;
                break;
            case EJECTING_REWARD:
            // Each tick calls giveReward once and removes one detected player. With three players
            // it runs three times, and the fourth tick moves to COOLDOWN.
            if (trialSpawner.detectedPlayers.isEmpty()) {
                trialSpawnerState = COOLDOWN;
            } else {
                trialSpawner.giveReward(serverLevel, trialSpawner.config, blockPos);
                trialSpawner.detectedPlayers.remove(trialSpawner.detectedPlayers.iterator().next());
                trialSpawnerState = this;
            }
            break;
            case COOLDOWN:
                if(trialSpawner.isCooldownFinished(serverLevel)) {
                    trialSpawner.reset();
                    trialSpawnerState = INACTIVE;
                }
                break;
            default:
                // Every constant has a case, so this is reached only if the enum gains a constant
                // at run time that this switch does not know.
                throw new IncompatibleClassChangeError();
        }

        return trialSpawnerState;
    }

    /**
     * Returns the lower-case name passed to each constant, the form StringRepresentable exposes.
     */
    public @NotNull String m_7912_() {
        return this.name;
    }
}
