package it.callefen.etheria.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.blocks.SpatialAnchor;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.magic.rituals.results.LandPortalResult;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The spatial anchor opens a LandsPortal that moves what stands in it between the overworld and the Ethera lands. */
class PortalTest {
    private final WorldHost host = new WorldHost();

    @AfterEach
    void stop() {
        host.stop();
    }

    private static List<LandsPortal> portals(Level level, BlockPos anchor) {
        return level.m_45976_(LandsPortal.class, new AABB(anchor).m_82377_(2, 4, 2));
    }

    private static ItemStack vessel(int ether) {
        ItemStack stack = new ItemStack(ItemRegistry.ETHER_CRYSTAL.get());
        EtherUtils.setEther(stack, ether);
        return stack;
    }

    @Test
    void anchorPortalCarriesThePlayerToTheLandsAndBack() throws InterruptedException {
        BlockPos anchor = new BlockPos(0, 63, 0);
        host.level.m_46597_(anchor, BlockRegistry.SPATIAL_ANCHOR.get().m_49966_());
        host.player.m_6021_(0.5, 64, 0.5);

        ItemStack crystal = vessel(25);
        host.use(anchor, crystal);
        assertEquals(1, portals(host.level, anchor).size());
        assertEquals(15, EtherUtils.getEther(crystal));
        assertTrue(host.level.m_8055_(anchor).m_61143_(SpatialAnchor.ACTIVE));

        host.tick(LandsPortal.OPENING_DURATION - 1);
        assertSame(host.level, host.player.m_9236_(), "still opening");
        host.tick(2);
        assertSame(host.lands(), host.player.m_9236_());
        assertEquals(-15.5, host.player.m_20185_(), 1e-6);
        assertEquals(47, host.player.m_20186_(), 1e-6);
        // Two seconds after the first entry the player is warned.
        Thread.sleep(2500);
        host.tick(1);
        assertTrue(host.player.receivedMessages.stream().anyMatch(m -> m.getString().equals("warn.etheria.portal")));

        // In the lands a second anchor opens the way back, to 4 blocks before the first portal.
        BlockPos back = new BlockPos(-16, 46, 52);
        host.lands().m_46597_(back, BlockRegistry.SPATIAL_ANCHOR.get().m_49966_());
        host.use(back, crystal);
        assertEquals(5, EtherUtils.getEther(crystal));
        host.tick(300);
        assertSame(host.level, host.player.m_9236_());
        // The player faced south (yaw 0) when opening it, so it comes back 4 blocks south.
        assertEquals(new Vec3(0, 64, 4), host.player.m_20182_());

        // Using the anchor again closes its portal; with 5 ether left nothing opens.
        host.use(anchor, crystal);
        host.tick(1);
        assertTrue(portals(host.level, anchor).isEmpty());
        assertFalse(host.level.m_8055_(anchor).m_61143_(SpatialAnchor.ACTIVE));
        host.use(anchor, crystal);
        assertTrue(portals(host.level, anchor).isEmpty());
        assertEquals(5, EtherUtils.getEther(crystal));
    }

    @Test
    void ritualResultOpensAPortalBeforeTheAltar() {
        BlockPos altar = new BlockPos(0, 64, 0);
        host.level.m_46597_(altar, BlockRegistry.ETHER_ALTAR.get().m_49966_());
        // Pedestals to the west, north and south leave east as the free side.
        for (Direction side : List.of(Direction.WEST, Direction.NORTH, Direction.SOUTH))
            host.level.m_46597_(altar.m_5484_(side, 3), BlockRegistry.ETHER_PEDESTAL.get().m_49966_());
        assertEquals(Direction.EAST, LandPortalResult.getForwardDirection(host.level, altar));

        new LandPortalResult().executeResult(host.level, altar, "etheria:lands_portal", host.player);
        List<LandsPortal> portals = host.level.m_45976_(LandsPortal.class, new AABB(altar).m_82400_(16));
        assertEquals(1, portals.size());
        LandsPortal portal = portals.get(0);
        assertEquals(new Vec3(12.5, 69, 0.5), portal.m_20182_());
        assertEquals(90, portal.getYaw());

        // Once it has opened, a dropped item drifts into it, then the player steps in.
        host.tick(LandsPortal.OPENING_DURATION);
        host.level.m_7967_(new ItemEntity(host.level, 12.5, 69, 0.5, new ItemStack(ItemRegistry.ETHER_SHARD.get(), 3)));
        host.tick(1);
        assertTrue(host.level.m_45976_(ItemEntity.class, new AABB(altar).m_82400_(16)).isEmpty());
        ItemEntity moved = host.lands().m_45976_(ItemEntity.class, new AABB(-15.5, 47, 52.5, -15.5, 47, 52.5).m_82400_(2)).get(0);
        assertEquals(3, moved.m_32055_().m_41613_());
        host.player.m_6021_(12.5, 68, 0.5);
        host.tick(1);
        assertSame(host.lands(), host.player.m_9236_());
    }
}
