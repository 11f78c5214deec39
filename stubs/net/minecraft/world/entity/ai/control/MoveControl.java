// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.control.MoveControl (turns toward the wanted position and sets the mob's speed; travel then moves it).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl implements Control {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected float f_24979_;
    protected float f_24980_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    /** Faces the wanted position and moves at speed * movement speed; flying or no-gravity mobs also move vertically. */
    public void m_8126_() {
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - f_24974_.m_20185_();
            double dy = f_24976_ - f_24974_.m_20186_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < 2.5E-7) {
                f_24974_.m_21564_(0.0F);
                return;
            }
            float yaw = (float) (Math.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
            f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
            f_24974_.m_5618_(f_24974_.m_146908_());
            float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
            // Unlike the game, this stub never jumps when a block stands in the way.
            f_24974_.m_7910_(speed);
            // With no gravity, the stub also sets a vertical speed; the game's base move control
            // leaves that to its flying subclass.
            if (f_24974_.m_20068_()) {
                double h = Math.sqrt(dx * dx + dz * dz);
                f_24974_.m_21567_(h > 1.0E-5 ? (float) (dy / Math.sqrt(d2)) * speed : Math.signum((float) dy) * speed);
            }
        } else if (f_24981_ == Operation.STRAFE) {
            float speed = (float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_));
            f_24974_.m_7910_(speed);
            f_24974_.m_21564_(f_24979_);
            f_24974_.m_21570_(f_24980_);
            f_24981_ = Operation.WAIT;
        } else {
            // JUMPING also lands here and stops the mob, whereas the game keeps its speed until it
            // is on the ground.
            f_24974_.m_21564_(0.0F);
            f_24974_.m_21567_(0.0F);
        }
    }

    /** Turns from one angle toward another by at most maxStep degrees. */
    protected float m_24991_(float from, float to, float maxStep) {
        float diff = to - from;
        while (diff < -180.0F) diff += 360.0F;
        while (diff >= 180.0F) diff -= 360.0F;
        diff = Math.max(-maxStep, Math.min(maxStep, diff));
        float r = from + diff;
        if (r < 0.0F) r += 360.0F;
        else if (r > 360.0F) r -= 360.0F;
        return r;
    }
}
