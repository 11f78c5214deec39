package it.callefen.etheria.magic.spells.data;

import it.callefen.etheria.magic.weapon.base.DamageContext;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base of every timed spell kept by SpellManager. SpellManager calls tick() once per level tick
 * and, once age reaches maxAge, onRemove() before dropping the spell. Subclasses call super.tick()
 * first, so age counts the ticks run so far (1 on the first tick).
 */
public class ActiveSpell {
    public String spellId;
    public Level level;
    public Vec3 pos;
    public Player player;
    @Nullable
    public Entity target;
    @Nullable
    public DamageContext context;
    public int age;
    public int maxAge;
    /** 0 when the spell has no radius of its own. */
    public float radius;

    public ActiveSpell(String spellId, Level level, Vec3 pos, Player player, @Nullable Entity target, @Nullable DamageContext context, int maxAge) {
        this.spellId = spellId;
        this.level = level;
        this.pos = pos;
        this.player = player;
        this.target = target;
        this.context = context;
        this.maxAge = maxAge;
        this.age = 0;
        this.radius = 0f;
    }

    public void tick() {
        this.age++;
    }

    /** Runs once when the spell ends; nothing by default. */
    public void onRemove() {
    }

    public Player getPlayer() {
        return player;
    }

    @Nullable
    public Entity getTarget() {
        return target;
    }

    public Level getLevel() {
        return level;
    }
}
