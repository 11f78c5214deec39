/*
 * Makes a weapon that fires spell projectiles of its element instead of striking in melee, with a
 * quick shot and a charged shot. normalAttack and chargedAttack run only on the server. Each
 * scales the base damage, builds a DamageContext marked as a grimoire cast, and hands off to
 * spawnGrimoireProjectile, which runs a second time when the double_projectile roll succeeds.
 * Charge is measured as use ticks against CHARGE_TICKS, shortened by the quick_charge skill. The
 * name carries a star bar and the element color, and rendering goes through CatalystItemRenderer.
 */
package it.callefen.etheria.items;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.client.renderer.items.CatalystItemRenderer;
import it.callefen.etheria.integration.esotera.MagicSkillsHandler;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.magic.weapon.base.WeaponRarity;
import it.callefen.etheria.magic.weapon.base.WeaponType;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

public class CatalystItem extends WeaponItem implements IElementItem, IMageMiconEntryItem {
    private final Element element;
    /**
     * Base number of use ticks for a full charge, before any quick_charge bonus.
     */
    public static final int CHARGE_TICKS = 25;

    public CatalystItem(Element element, float baseDamage, float baseAttackSpeed, WeaponType type, WeaponRarity rarity, Item.Properties pProperties, AttributeEffectBuilder weaponEffectBuilder) {
        super(baseDamage, baseAttackSpeed, type, rarity, pProperties, weaponEffectBuilder);
        this.element = element;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A fixed long use duration; getChargeProgress subtracts the remaining use ticks from this
        // value to get the ticks held.
        return 72000;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // Returning true tells Forge to stop further handling of the left-click hit, so the
        // catalyst deals no normal melee damage.
        return true;
    }

    public static float getEffectiveChargeTicks(LivingEntity entity) {
        float ticks = CHARGE_TICKS;
        if (entity instanceof Player player) {
            if (SkillsUtils.isSkillActive(player, "quick_charge")) {
                float bonus = SkillsUtils.getAnInt(player, "quick_charge");
                // The skill value is read as a percent speed-up: a bonus of 25 gives 25 / 1.25 =
                // 20 ticks and 100 gives 12.5. The result stays at one tick or more, and a zero or
                // negative bonus leaves 25.
                if (bonus > 0.0f)
                    ticks = Math.max(1.0f, ticks / (1.0f + (bonus / 100.0f)));
            }
        }
        return ticks;
    }

    public float getChargeProgress(ItemStack stack, LivingEntity entity, float partialTick) {
        // Progress counts only while the entity is using this exact stack object; otherwise it
        // reads zero.
        if (entity != null && entity.m_6117_() && entity.m_21211_() == stack) {
            int ticksUsed = stack.m_41779_() - entity.m_21212_();
            // Adds the partial tick and caps at 1: 10 ticks held with a 20-tick charge and a
            // partial tick of 0.5 gives 10.5 / 20 = 0.525.
            return Math.min(1.0f, (ticksUsed + partialTick) / getEffectiveChargeTicks(entity));
        }
        return 0.0f;
    }

    @Override
    protected void normalAttack(ItemStack stack, Level level, Player player) {
        if (level.f_46443_) return;

        // The quick shot carries a fifth of the calculated weapon damage, against four fifths for
        // the charged shot.
        float damage = calculateDamage(stack) * 0.2f;
        Vec3 look = player.m_20154_();

        DamageContext context = ArtifactStatCalculator.createContext(player, damage, element);
        context.setCastWithGrimoire(true);
        context.setGrimoireProjectile(true);

        spawnGrimoireProjectile(level, player, damage, context, look, 0.7f, 0);

        if (SkillsUtils.isSkillActive(player, "double_projectile")) {
            float chance = SkillsUtils.getAnInt(player, "double_projectile");
            // The skill value is a percent chance: with 30, a random float below 0.3 fires a
            // second shot that is offset 0.35 sideways and shares the same context object.
            if ((player.m_217043_().m_188501_() * 100) < chance)
                spawnGrimoireProjectile(level, player, damage, context, look, 0.7f, 0.35);
        }
    }

    @Override
    protected void chargedAttack(ItemStack stack, Level level, Player player) {
        if (level.f_46443_) return;

        float damage = calculateDamage(stack) * 0.8f;
        Vec3 look = player.m_20154_();

        DamageContext context = ArtifactStatCalculator.createContext(player, damage, element);
        context.setCastWithGrimoire(true);
        context.setGrimoireProjectile(true);
        // Only the charged shot sets this extra flag, and its projectiles are drawn at full scale
        // instead of 0.7.
        context.setChargedGrimoireProjectile(true);

        spawnGrimoireProjectile(level, player, damage, context, look, 1.0f, 0);

        if (SkillsUtils.isSkillActive(player, "double_projectile")) {
            float chance = SkillsUtils.getAnInt(player, "double_projectile");
            if ((player.m_217043_().m_188501_() * 100) < chance)
                spawnGrimoireProjectile(level, player, damage, context, look, 1.0f, 0.35);
        }
    }

    private void spawnGrimoireProjectile(Level level, Player player, float damage, DamageContext context, Vec3 look, float scale, double sideOffset) {
        // Projectiles start 1.5 blocks above the player's position, straight up from it.
        Vec3 spawnPos = new Vec3(
            player.m_20185_(),
            player.m_20186_() + 1.5,
            player.m_20189_()
        );

        if (sideOffset != 0) {
            // Crossing the look vector with straight up gives a horizontal side direction. When
            // the player looks straight up or down, the cross product is zero, so the offset is
            // skipped instead of normalizing a zero vector.
            Vec3 right = look.m_82537_(new Vec3(0, 1, 0));
            if (right.m_82556_() > 0) {
                spawnPos = spawnPos.m_82549_(right.m_82541_().m_82490_(sideOffset));
            }
        }

        SpellEntity spell = new SpellEntity(level, damage, element.name().toUpperCase());
        spell.m_5602_(player);
        spell.setScale(scale);
        spell.setContext(context);
        spell.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        spell.m_20256_(look.m_82490_(1.5));
        spell.m_20242_(true);

        level.m_7967_(spell);
        
        // Each spawned spell, including the second one, is registered with the player for seeking.
        MagicSkillsHandler.trackSeekingProjectile(spell, player);
    }

    @Override
    @NotNull
    public Component m_7626_(@NotNull ItemStack stack) {
        Component component = Component.m_237115_(m_5671_(stack));

        int stars = 1;

        // Defaults to 1 star without the tag, and to 0 if the tag check passes but m_41783_
        // returns null. The bar then follows the same filled-then-empty pattern up to five.
        if(stack.m_41784_().m_128441_("etheria$stars"))
            stars = stack.m_41783_() != null ? stack.m_41783_().m_128451_("etheria$stars") : 0;

        String starsText = "[" 
            + "★".repeat(Math.max(0, stars)) 
            + "☆".repeat(Math.max(0, 5 - stars)) 
            + "]";

        Component starsComponent = Component.m_237113_(starsText)
            .m_130948_(component.m_7383_());

        // Unlike the artifact name, the flattened text is also recolored with the element's color.
        return Component.m_237113_(component.getString() + " " + starsComponent.getString())
            .m_130948_(component.m_7383_()
            .m_178520_(ElementsUtils.getColorByElement(getElement()).getRGB()));
    }

    @Override
    public void initializeClient(@NotNull Consumer<IClientItemExtensions> consumer) {
        // Supplies the shared CatalystItemRenderer instance as the custom item renderer.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public @NotNull BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return CatalystItemRenderer.INSTANCE;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return super.m_7203_(level, player, hand);
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "catalyst");
    }

}
