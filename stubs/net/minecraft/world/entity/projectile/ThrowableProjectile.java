// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.projectile.ThrowableProjectile (each tick: hit test along the motion, move, drag 0.99, gravity).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1F, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_7337_);
        // Hits go straight to onHit here, whereas Forge's class first posts a projectile impact
        // event that can cancel the hit.
        if (hit.m_6662_() != HitResult.Type.MISS && !m_213877_()) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        // Rotation is not updated and no water bubble particles spawn, unlike the game's tick.
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        float drag = m_20069_() ? 0.8F : 0.99F;
        Vec3 next = motion.m_82490_(drag);
        if (!m_20068_()) next = next.m_82520_(0.0D, -m_7139_(), 0.0D);
        m_20256_(next);
    }

    protected float m_7139_() { return 0.03F; }
}
