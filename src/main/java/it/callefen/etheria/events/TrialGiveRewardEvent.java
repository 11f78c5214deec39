/*
 * Cancelable event carrying the server level, trial info and block position given at construction.
 * The three fields are set only by the constructor and read through getters.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.magic.trial.TrialInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Cancelable lets a listener mark the event canceled; there are no setters, so listeners can only
 * read the stored values.
 */
@Cancelable
public class TrialGiveRewardEvent extends Event {
    private ServerLevel serverLevel;
    private TrialInfo trialInfo;
    private BlockPos pos;

    public ServerLevel getServerLevel() {
        return serverLevel;
    }

    public TrialInfo getTrialInfo() {
        return trialInfo;
    }

    public BlockPos getPos() {
        return pos;
    }

    public TrialGiveRewardEvent(ServerLevel serverLevel, TrialInfo trialInfo, BlockPos pos) {
        this.serverLevel = serverLevel;
        this.trialInfo = trialInfo;
        this.pos = pos;
    }
}
