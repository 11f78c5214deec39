/*
 * Opens the MageMicon screen limited to the "kor_lunar" category when a player right-clicks a
 * block that has a KorLunar block within range 3 of the clicked position.
 */
package it.callefen.etheria.handlers;

import it.callefen.etheria.blocks.KorLunar;
import it.callefen.etheria.magic.magemicon.MageMicon;
import it.callefen.etheria.utils.BlockUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "etheria")
public class KorLunarHandler {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        BlockPos pos = event.getPos();
        Level level = event.getLevel();

        // The search runs on both sides before the side check; an empty result leaves the click
        // untouched.
        List<BlockPos> posList = BlockUtils.findBlocks(level, pos, 3, KorLunar.class);

        if (!posList.isEmpty()) {
            // Only the side where level.f_46443_ is true goes on to openKorLunar.
            if (!level.f_46443_) return;

            KorLunarHandler.openKorLunar();
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void openKorLunar() {
        // The filter accepts only the "kor_lunar" category; the event is not cancelled, so normal
        // block interaction still follows.
        Minecraft.m_91087_().m_91152_(new MageMicon(
                category -> category.equals("kor_lunar"),
                true
        ));
    }
}
