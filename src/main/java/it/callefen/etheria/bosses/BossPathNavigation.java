package it.callefen.etheria.bosses;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Navigation of the arena bosses (Aerolith, and the older Gaiaar). The boss hovers with gravity
 * off and is kept level with its arena, so it may float through fluids and any position counts as
 * a valid place to stop, not only one with solid ground under it.
 */
public class BossPathNavigation extends GroundPathNavigation {

    public BossPathNavigation(Mob mob, Level level) {
        super(mob, level);
        this.m_7008_(true);
    }

    @Override
    public boolean m_6342_(@NotNull BlockPos pos) {
        return true;
    }
}
