/*
 * Starts a JoinedClient per test and stops it in finally, so a failing assertion still shuts down
 * both sides. The first test gathers every missing particle provider, overlay and key mapping into
 * one list, so a failure names them all. It then checks the Lands dimension's effects, two client
 * getters and the tick counter. The second draws one frame of every mod entity type, then places
 * each etheria block in the client level to draw its tile and item renderers, and fails if any
 * etheria tile renderer was never reached.
 */
package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.handlers.ClientTickHandler;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRendererRegistry;
import it.callefen.etheria.registry.KeybindsRegistry;
import it.callefen.etheria.registry.ParticleRegistry;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/**
 * Client dist: what EtheriaClient and the other client subscribers register at boot (the entity and
 * tile renderers are checked by BootTest), the client tick handlers running, and one frame of
 * every renderer.
 */
class ClientRegistrationsTest {
    @Test
    void clientRegistrationsAreInPlaceAndTheTickHandlersRun() {
        JoinedClient c = new JoinedClient();
        try {
            List<String> missing = new ArrayList<>();
            // Each registered particle type must have a provider in the client's particle engine;
            // the cast is needed because the registry entries are wildcard-typed.
            for (RegistryObject<?> p : ParticleRegistry.PARTICLES.getEntries())
                if (c.mc.f_91061_.getProvider((net.minecraft.core.particles.ParticleType<?>) p.get()) == null) missing.add("particle " + p.getId());
            for (String overlay : List.of("spells_hud", "enigma_bar", "tips"))
                if (GuiOverlayManager.findOverlay(new ResourceLocation("etheria", overlay)) == null) missing.add("overlay " + overlay);
            // The names of all key mappings in the options; the spells key is matched by its own
            // name and the skills key by a literal.
            List<String> keys = Arrays.stream(c.mc.f_91066_.f_92059_).map(KeyMapping::m_90860_).toList();
            for (String key : List.of(KeybindsRegistry.SPELLS.m_90860_(), "etheria.key.open_skills"))
                if (!keys.contains(key)) missing.add("key " + key);
            // Comparing with an empty list makes the failure message show every missing entry at
            // once.
            assertEquals(List.of(), missing);

            // The sky of the mod's dimension: the effects its dimension type names.
            Level lands = c.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("etheria", "ethera_lands")));
            assertInstanceOf(EtheriaClient.GargantuaDimensionEffects.class, RegisterDimensionSpecialEffectsEvent.getEffects().get(lands.m_6042_().f_63837_()));
            assertNotNull(EtheriaClient.getGlowingShader());
            assertNotNull(EtheriaClient.getGlowParticle());

            // The counter is static, so the test checks the difference: 20 joint ticks must raise
            // it by exactly 20, one per client tick.
            int ticks = ClientTickHandler.clientTickCount;
            c.tick(20);
            assertEquals(ticks + 20, ClientTickHandler.clientTickCount);
        } finally {
            c.stop();
        }
    }

    /** One frame of every registered entity, block entity and block item renderer, with only the shipped geometry and animations. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredRendererDrawsAFrame() {
        JoinedClient c = new JoinedClient();
        try {
            PoseStack pose = new PoseStack();
            MultiBufferSource.BufferSource buffer = c.mc.m_91269_().m_110104_();
            int light = 15728880;
            // Each entity is created in the client level but never added to it before being drawn.
            for (RegistryObject<EntityType<?>> type : EntityRegistry.ENTITIES.getEntries()) {
                Entity entity = type.get().m_20615_(c.level);
                entity.m_6034_(0.5, 64, 0.5);
                c.mc.m_91290_().m_114384_(entity, 0, 0, 0, 0, 0.5F, pose, buffer, light);
            }
            // Each of the mod's blocks placed in the client's level: its block entity's renderer, then its item's.
            Set<Object> undrawn = new HashSet<>(c.mc.m_167982_().renderers().keySet());
            int x = 0;
            for (Block block : ForgeRegistries.BLOCKS.getValues()) {
                if (!ForgeRegistries.BLOCKS.getKey(block).m_135827_().equals("etheria")) continue;
                // x grows by 3 before use, so blocks sit at x = 3, 6, 9 and so on at y 64, one
                // position each.
                BlockPos pos = new BlockPos(x += 3, 64, 0);
                c.level.m_46597_(pos, block.m_49966_());
                BlockEntity tile = c.level.m_7702_(pos);
                // renderer, and item below, may be null for blocks without a tile or without an
                // item renderer, and are skipped then.
                BlockEntityRenderer renderer = c.mc.m_167982_().m_112265_(tile);
                if (renderer != null) renderer.m_6922_(tile, 0.5F, pose, buffer, light, OverlayTexture.f_118083_);
                if (tile != null) undrawn.remove(tile.m_58903_());
                Supplier<BlockEntityWithoutLevelRenderer> item = ItemRendererRegistry.get(block.m_5456_());
                if (item != null) item.get().m_108829_(new ItemStack(block), ItemDisplayContext.GUI, pose, buffer, light, OverlayTexture.f_118083_);
            }
            buffer.m_109911_();
            // Only types whose string form contains etheria: are kept, so renderers from other
            // namespaces never fail the check.
            undrawn.removeIf(t -> !t.toString().contains("etheria:"));
            assertEquals(Set.of(), undrawn, "tile renderers not drawn");
        } finally {
            c.stop();
        }
    }
}
