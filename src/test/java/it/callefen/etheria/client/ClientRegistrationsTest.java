package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.registry.KeybindsRegistry;
import it.callefen.etheria.registry.ParticleRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/**
 * Client dist: what EtheriaClient and the other client subscribers register at boot (the entity and
 * tile renderers are checked by BootTest), and the client tick handlers running.
 */
class ClientRegistrationsTest {
    @Test
    void clientRegistrationsAreInPlaceAndTheTickHandlersRun() {
        JoinedClient c = new JoinedClient();
        try {
            List<String> missing = new ArrayList<>();
            for (RegistryObject<?> p : ParticleRegistry.PARTICLES.getEntries())
                if (c.mc.f_91061_.getProvider((net.minecraft.core.particles.ParticleType<?>) p.get()) == null) missing.add("particle " + p.getId());
            for (String overlay : List.of("spells_hud", "enigma_bar", "tips"))
                if (GuiOverlayManager.findOverlay(new ResourceLocation("etheria", overlay)) == null) missing.add("overlay " + overlay);
            List<String> keys = Arrays.stream(c.mc.f_91066_.f_92059_).map(KeyMapping::m_90860_).toList();
            for (String key : List.of(KeybindsRegistry.SPELLS.m_90860_(), "etheria.key.open_skills"))
                if (!keys.contains(key)) missing.add("key " + key);
            assertEquals(List.of(), missing);

            // The sky of the mod's dimension: the effects its dimension type names.
            Level lands = c.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("etheria", "ethera_lands")));
            assertInstanceOf(EtheriaClient.GargantuaDimensionEffects.class, RegisterDimensionSpecialEffectsEvent.getEffects().get(lands.m_6042_().f_63837_()));
            assertNotNull(EtheriaClient.getGlowingShader());
            assertNotNull(EtheriaClient.getGlowParticle());

            int ticks = ClientTickHandler.clientTickCount;
            c.tick(20);
            assertEquals(ticks + 20, ClientTickHandler.clientTickCount);
        } finally {
            c.stop();
        }
    }
}
