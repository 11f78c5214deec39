/*
 * Opens a lands portal beside the altar. getForwardDirection picks a horizontal side with no
 * pedestal tile within ten blocks. executeResult places the portal center out that way and 4.5 up,
 * and sends a beam effect from the altar to that point to clients tracking the altar's chunk. It
 * then traces a particle vortex along the same path and adds a LandsPortal turned by a yaw taken
 * from the chosen direction.
 */
package it.callefen.etheria.magic.rituals.results;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.network.Networking;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.tiles.EtherPedestalTile;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class LandPortalResult extends RitualResult{
    public static Direction getForwardDirection(Level level, BlockPos altarPos) {
        // NORTH is returned when every horizontal side has a pedestal within range.
        Direction forwardDir = Direction.NORTH;

        // Each free side overwrites the earlier pick, so when several sides are free, the last one
        // in iteration order wins.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            boolean hasPedestal = false;
            // Distances 1 through 10 are checked outward, and the first pedestal tile found marks
            // that side as taken.
            for (int i = 1; i <= 10; i++) {
                BlockPos checkPos = altarPos.m_5484_(dir, i);
                if (level.m_7702_(checkPos) instanceof EtherPedestalTile) {
                    hasPedestal = true;
                    break;
                }
            }
            if (!hasPedestal) {
                forwardDir = dir;
            }
        }

        return forwardDir;
    }

    @Override
    public void executeResult(Level level, BlockPos pos, String ritualId, ServerPlayer player) {
        Direction forward = getForwardDirection(level, pos);
        // The direction's x part is scaled by 12 and its z part by 11, with 4.5 added to the
        // height, so the portal stands one block farther out on the x axis than on the z axis.
        Vec3 portalCenter = pos.m_252807_().m_82520_(forward.m_122429_() * 12, 4.5, forward.m_122431_() * 11);

        // The beam, the vortex and the portal are all produced only when f_46443_ is false.
        if (!level.f_46443_) {
            BeamData altarBeam = new BeamData(
                    pos.m_252807_().m_82520_(0,1.2,0),
                    portalCenter, // fine fascio (parte alta)
                    ElementsUtils.getColorByElement(Element.SOURCE),
                    ElementsUtils.getEndColorByElement(Element.SOURCE),
                    2.5f,
                    60,
                    BeamData.BeamStyle.LATERAL,
                    1,
                    0
            );

            // The packet reaches clients tracking a chunk built from the altar position, so
            // players near the altar see the beam.
            Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(pos)), new VFXSpawnPacket(altarBeam));

            ParticleUtils.generateVortexPath(level, new Color(ElementsUtils.getColorByElement(Element.SOURCE).getRGB()), pos.m_252807_(), portalCenter, 25, level.f_46441_.m_188505_(), 1);

            LandsPortal portal = new LandsPortal(level);
            portal.m_6034_(portalCenter.f_82479_, portalCenter.f_82480_, portalCenter.f_82481_);
            // The yaw is the direction's angle truncated to int minus 180, and the same value goes
            // to all three yaw setters on the portal.
            int yaw = (int) forward.m_122435_() - 180;
            portal.m_146922_(yaw);
            portal.m_5616_(yaw);
            portal.setYaw(yaw);

            level.m_7967_(portal);
        }
    }
}
