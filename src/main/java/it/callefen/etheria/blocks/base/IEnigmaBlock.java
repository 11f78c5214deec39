package it.callefen.etheria.blocks.base;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface IEnigmaBlock {
    // Proprietà booleana per indicare lo stato dell'enigma
    BooleanProperty ENIGMA = BooleanProperty.m_61465_("enigma");

    /**
     * Metodo helper per controllare l'attivazione
     */
    default boolean hasEnigma(BlockState state) {
        // Implementing blocks must include ENIGMA in their block state, or this read fails.
        return state.m_61143_(ENIGMA);
    }
}
