package it.callefen.etheria.bosses;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BossMonster extends Monster
{
	public BossMonster(EntityType entity, Level world)
	{
		super(entity, world);
	}
	
	/**
	 * Hook called on every step of the complex death update
	 */
	protected void  onDeathAIUpdate() {}
	
	@Override
	public void m_6075_()
	{
		super.m_6075_();
		// Health at or below zero runs the death counter in m_6153_ on every later step.
		if (this.m_21223_() <= 0.0f)
		{
			this.m_6153_();
		}
	}
	
	/**
	 * Determines if the boss should play music or not
	 */
	protected boolean canPlayMusic()
	{
		return !this.m_20067_() && (this.m_5448_() instanceof Player) && this.m_5448_() != null;
	}
	
	/**
	 * Handles the core death logic
	 */
	protected void m_6153_()
	{
		// The counter must hit exactly 20, so removal happens once, on that step only.
		++this.f_20919_;
		if (this.f_20919_ == 20)
		{
		    m_142687_(Entity.RemovalReason.KILLED);
			m_21226_();
		}
	}
	
	/**
	 * Determines if the monster is moving or not
	 */
	public boolean isMoving()
	{
		return this.m_20184_().m_82556_() > 0.001;
	}
	
	/**
	 * A more complex death update allows for more complex death animations when combined with @getDeathAnimation
	 */
	private void onDeathUpdate(int deathDuration)
	{
		// Reaching deathDuration only returns early; this method removes nothing by itself.
		this.onDeathAIUpdate();
		++this.f_20919_;
		if (this.f_20919_ == deathDuration)
		{
			return;
		}
	}
	
	/**
	 * Used to determine if a entity needs a specific death animation
	 * If the entity doesn't have a specific death animation, return null
	 */
	@Nullable
	public String getDeathAnimation()
	{
		return null;
	}
}
