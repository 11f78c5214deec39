/*
 * Defines a weapon item whose stats are computed per stack from base values, a rarity, a weapon
 * type, and the level and star count read through WeaponUtils. These figures feed the main-hand
 * attribute modifiers, the starred and coloured name, and both attack paths. Holding use charges
 * the weapon. On release, a quick press fires a spell (catalysts only), and a full charge fires a
 * spell for catalysts or hits nearby entities for other types; either result sets a cooldown
 * derived from attack speed. Inventory ticks stamp a per-stack UUID, rewrite stats into the tag
 * and drive the builder's abilities, which melee hits also reach.
 */
package it.callefen.etheria.magic.weapon;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.items.base.ElementItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.magic.weapon.base.WeaponRarity;
import it.callefen.etheria.magic.weapon.base.WeaponType;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.WeaponUtils;

import java.awt.Color;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class WeaponItem extends Item {

    /**
     * A fixed id, so the movement penalty is the same modifier on every call to
     * getAttributeModifiers.
     */
    protected static final UUID MOVEMENT_SPEED_MODIFIER = UUID.fromString("16295ED8-B092-4A75-9A94-BCD8D56668BB");

    private final float baseDamage;
    private final float baseAttackSpeed;
    private final WeaponType type;
    private final WeaponRarity weaponRarity;
    /**
     * Supplies the abilities run on melee hits and inventory ticks, and is passed to
     * WeaponUtils.writeStatsToNbt on every tick.
     */
    private final AttributeEffectBuilder additionalAttributes;

    public WeaponItem(float baseDamage,
                      float baseAttackSpeed,
                      WeaponType type,
                      WeaponRarity rarity,
                      Item.Properties properties) {
        super(properties);
        this.baseDamage = baseDamage;
        this.baseAttackSpeed = baseAttackSpeed;
        this.type = type;
        this.weaponRarity = rarity;
        this.additionalAttributes = AttributeEffectBuilder.create();
    }

    public WeaponItem(float baseDamage,
                      float baseAttackSpeed,
                      WeaponType type,
                      WeaponRarity rarity,
                      Item.Properties properties, AttributeEffectBuilder attributeBuilder) {
        super(properties);
        this.baseDamage = baseDamage;
        this.baseAttackSpeed = baseAttackSpeed;
        this.type = type;
        this.weaponRarity = rarity;
        // Stores the caller's builder itself, so items built from one builder share it and its
        // abilities.
        this.additionalAttributes = attributeBuilder;
    }

    /**
     * Grows a little faster than linearly: level 10 gives 10^1.2 / 100 ≈ 0.158 and level 50 gives
     * about 1.09. Level 0 gives 0, and a negative level gives NaN from Math.pow.
     */
    public float getLevelBonus(ItemStack stack) {
        int level = WeaponUtils.getLevel(stack);
        return (float) (Math.pow(level, 1.2D) / 100.0D);
    }

    /**
     * Each star adds 0.7, so zero stars give 1.0 and five stars give 4.5.
     */
    public float getStarMultiplier(ItemStack stack) {
        int stars = WeaponUtils.getStars(stack);
        return 1.0F + (stars * 0.7F);
    }

    /**
     * The flat terms are summed before the star multiplier scales them. For example, base 6,
     * rarity bonus 1, level 10 and two stars give (6 + 1 + 0.158) × 2.4 ≈ 17.18.
     */
    public float calculateDamage(ItemStack stack) {
        float raw = baseDamage + weaponRarity.getDamageBonus() + getLevelBonus(stack);
        return raw * getStarMultiplier(stack);
    }

    /**
     * Heavier types lose speed to a penalty, and each level adds 0.015. For example, base 1.6 with
     * no rarity bonus, TWO_HANDED at level 20, gives 1.6 − 0.4 + 0.3 = 1.5.
     */
    public float calculateAttackSpeed(ItemStack stack) {
        float penalty = switch (type) {
            case TWO_HANDED -> 0.4F;
            case SPEAR -> 0.2F;
            case BLADE -> 0.1F;
            default -> 0.0F;
        };

        return baseAttackSpeed + weaponRarity.getSpeedBonus() - penalty + (WeaponUtils.getLevel(stack) * 0.015F);
    }

    /**
     * Only two-handed weapons slow the holder. When this is 0, getAttributeModifiers adds no
     * movement modifier.
     */
    public double getMovementPenalty() {
        return switch (type) {
            case TWO_HANDED -> -0.02D;
            default -> 0.0D;
        };
    }

    @Override
    public @NotNull Component m_7626_(@NotNull ItemStack stack) {
        Component component = super.m_7626_(stack);

        // A tag without the "etheria$stars" key shows one star. With the key present, the stored
        // int is read, falling back to 0 if m_41783_ gives null.
        int stars = stack.m_41784_().m_128441_("etheria$stars") ?
                (stack.m_41783_() != null ? stack.m_41783_().m_128451_("etheria$stars") : 0) : 1;

        // Always at least five symbols: three stars give "[★★★☆☆]", a count above five shows only
        // filled stars, and Math.max makes a count of −1 show six empty ones.
        String starsText = "[" +
                "★".repeat(Math.max(0, stars)) +
                "☆".repeat(Math.max(0, 5 - stars)) +
                "]";
        Component starsComponent = Component.m_237113_(starsText).m_130948_(component.m_7383_());

        Component finalComponent;

        // Element items take their element's colour and all others take the rarity's start colour.
        // In both branches, name and stars become plain text restyled with the base name's style
        // plus that colour.
        if (stack.m_41720_() instanceof ElementItem itemElement) {
            finalComponent = Component.m_237113_(component.getString() + " " + starsComponent.getString())
                    .m_130948_(component.m_7383_().m_178520_(ElementsUtils.getColorByElement(itemElement.getElement()).getRGB()));
        } else {
            return Component.m_237113_(component.getString() + " " + starsComponent.getString())
                    .m_130948_(component.m_7383_().m_178520_(weaponRarity.getStartColor()));
        }

        return finalComponent;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Suppresses the re-equip animation whenever m_41656_ reports the old and new stacks as
        // matching.
        return !ItemStack.m_41656_(oldStack, newStack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return type == WeaponType.CATALYST ? UseAnim.NONE : UseAnim.BOW; }

    /**
     * A long use duration. On release, held ticks are computed as 72000 minus the remaining time,
     * and charge reaches its cap after 20 of them.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Abilities get the star count as their level argument, not the WeaponUtils level.
        // Catalysts skip onAttack entirely.
        int stars = WeaponUtils.getStars(stack);
        if (type != WeaponType.CATALYST) {
            for (WeaponAbility ability : additionalAttributes.getAbilities()) {
                ability.onAttack(stack, target, attacker, stars, additionalAttributes);
            }
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean isSelected) {
        super.m_6883_(stack, level, entity, slot, isSelected);
        if (entity instanceof LivingEntity livingEntity) {
            // The id is created on the first tick a living entity carries the stack and is kept
            // afterwards; getUUID depends on it.
            if(stack.m_41784_().m_128461_("etheria$uuid").isEmpty()) stack.m_41784_().m_128359_("etheria$uuid", UUID.randomUUID().toString());
            // Stats are rewritten into the tag on every tick the stack is in a living entity's
            // inventory, using the current star count.
            WeaponUtils.writeStatsToNbt(stack, getAdditionalAttribute(), WeaponUtils.getStars(stack));
            for (WeaponAbility ability : additionalAttributes.getAbilities()) {
                // The off-hand flag compares object identity with the entity's off-hand stack, not
                // stack contents.
                ability.onTick(stack, livingEntity, isSelected, livingEntity.m_21206_() == stack);
            }
        }
    }

    public UUID getUUID(ItemStack stack) {
        // A stored value that is not a valid UUID string makes UUID.fromString throw
        // IllegalArgumentException.
        return UUID.fromString(stack.m_41784_().m_128461_("etheria$uuid"));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack stack) {
        // Only the main hand gets weapon stats. They are recomputed from the stack on each call,
        // so level and star changes apply at once; damage and speed reuse the UUID fields
        // inherited from Item.
        if (equipmentSlot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", calculateDamage(stack), AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", calculateAttackSpeed(stack), AttributeModifier.Operation.ADDITION));
            if(getMovementPenalty() != 0) builder.put(Attributes.f_22279_, new AttributeModifier(MOVEMENT_SPEED_MODIFIER, "Weapon movement penalty", getMovementPenalty(), AttributeModifier.Operation.ADDITION));
            return builder.build();
        } else {
            return super.getAttributeModifiers(equipmentSlot, stack);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Use starts only when the player's cooldown tracker does not list this item; otherwise
        // nothing starts and the other result holder is returned.
        if (!player.m_36335_().m_41519_(this)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        } else {
            return InteractionResultHolder.m_19100_(stack);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!(livingEntity instanceof Player player)) return;
        // Held ticks decide the outcome. Under 4 ticks (charge below 0.2), only a catalyst fires
        // normalAttack. From 4 to 19 ticks, nothing happens. At 20 or more, chargedAttack fires.
        int duration = this.m_8105_(stack) - timeLeft;
        float chargeProgress = WeaponItem.getPowerForTime(duration); // 0.0 -> 1.0
        double attackSpeed = player.m_21133_(Attributes.f_22283_);
        // A zero attribute falls back to 4.0, keeping the division finite.
        if (attackSpeed == 0) attackSpeed = 4.0;
        // Truncated to whole ticks: attack speed 1.6 gives 20 / 1.6 = 12.5, so 12 ticks after a
        // quick catalyst shot and 48 after a charged attack.
        int attackCooldownTicks = (int) (20.0 / attackSpeed);
        if (chargeProgress < 0.2F) {
            if(!(type == WeaponType.CATALYST)) return;
            normalAttack(stack, level, player);
            player.m_36335_().m_41524_(this, attackCooldownTicks);
        } else if (chargeProgress >= 1.0F) {
            chargedAttack(stack, level, player);
            player.m_36335_().m_41524_(this, attackCooldownTicks * 4);
        }
    }


    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int timeLeft) {
        // Particles are drawn only on the client, and only for a player holding a catalyst. The
        // colour stays white unless the item is an IElementItem.
        if (!user.m_9236_().f_46443_ || !(user instanceof Player player)) return;
        if(type != WeaponType.CATALYST) return;
        int duration = this.m_8105_(stack) - timeLeft;
        float progress = getPowerForTime(duration);
        Color color = Color.WHITE;
        if(stack.m_41720_() instanceof IElementItem itemElement) {
            color = ElementsUtils.getColorByElement(itemElement.getElement());
        }

        ParticleUtils.drawChargingRing(player.m_9236_(), player, progress, duration, color);
        ParticleUtils.drawHandFocusEnergy(player.m_9236_(), player, progress, duration, color);
    }

    /**
     * Converts held ticks to charge, with full power at 20 ticks: 10 ticks give 0.5, and any count
     * from 20 up gives 1.0. Negative input is not clamped.
     */
    public static float getPowerForTime(int useTicks) {
        float f = (float) useTicks / 20.0F;
        if (f > 1.0F) f = 1.0F;
        return f;
    }

    protected void normalAttack(ItemStack stack, Level level, Player player) {
        // Spells are spawned only on the server; client calls return at once.
        if (level.f_46443_) return;

        float damage = calculateDamage(stack);

        Vec3 look = player.m_20154_();

        // The context always uses the ETHER element, whatever element the item itself carries.
        DamageContext context = ArtifactStatCalculator.createContext(player, damage, Element.ETHER);

        SpellEntity spell = new SpellEntity(level, damage, "NONE");
        spell.m_5602_(player);
        spell.setContext(context);
        // Placed 1.5 above the player's position and sent along the look vector scaled by 1.5.
        spell.m_6034_(player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_());
        spell.m_20256_(look.m_82490_(1.5));
        spell.m_20242_(true);

        level.m_7967_(spell);
    }

    protected void chargedAttack(ItemStack stack, Level level, Player player) {
        if (level.f_46443_) return;

        // 2.5 times the stack damage, so 17.18 becomes about 42.95. Catalysts ignore this value
        // and fire an uncharged spell instead.
        float damage = calculateDamage(stack) * 2.5F;

        if(type == WeaponType.CATALYST) {
            normalAttack(stack, level, player);
            return;
        }

        // Hits every living entity, other than the player, whose box meets the player's box grown
        // by 3 blocks on each side. Each takes player-attack damage and knockback of strength 1.0
        // directed away from the player.
        AABB area = player.m_20191_().m_82400_(3.0D);
        level.m_6443_(LivingEntity.class, area, e -> e != player).forEach(target -> {
            target.m_6469_(player.m_269291_().m_269075_(player), damage);
            target.m_147240_(1.0D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        });
    }

    /**
     * Returns the same field as getAdditionalAttributes.
     */
    public AttributeEffectBuilder getAdditionalAttribute() {
        return additionalAttributes;
    }

    public float getBaseDamage() { return baseDamage; }

    public float getBaseAttackSpeed() { return baseAttackSpeed; }

    public WeaponType getType() { return type; }

    public WeaponRarity getWeaponRarity() { return weaponRarity; }

    public AttributeEffectBuilder getAdditionalAttributes() { return additionalAttributes; }

}
