package it.callefen.etheria.magic.rituals;

import lombok.Data;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

@Data
public class RitualResult {

    /**
     * Starts as ItemStack.f_41583_, not null, so Ritual's constructor can call methods on
     * getResultItem().
     */
    private ItemStack resultItem = ItemStack.f_41583_;

    // Constructor
    public RitualResult() {
    }

    /**
     * Metodo che definisce il risultato finale del rituale.
     *
     * @param level Esegui il rituale in quale livello?
     * @param pos Esegui il rituale in quale posizione?
     * @param ritualId Esegui quale rituale?
     * @param player Chi ha eseguito il rituale?
     */
    public void executeResult(Level level, BlockPos pos, String ritualId, @Nullable ServerPlayer player) {
        // Nessun risultato base. Specificato nelle sottoclassi.
    }
}
