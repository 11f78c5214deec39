/*
 * Collects a weapon's stat data through chained calls. It holds a main stat, regular and passive
 * attributes, and a list of abilities, where every stat maps to an array of values indexed by star
 * level. buildPassiveTooltip turns the regular attributes, then the passive ones, into formatted
 * arguments for a translated passive description.
 */
package it.callefen.etheria.magic.weapon.base;

import com.mojang.datafixers.util.Pair;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.magic.weapon.WeaponAbility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;

@ToString @EqualsAndHashCode
public class AttributeEffectBuilder {
    @Getter @Setter private Pair<StatType, double[]> mainStat;
    /**
     * A LinkedHashMap keeps insertion order, and that order decides which argument slot each stat
     * fills in the tooltip text.
     */
    @Getter private final Map<StatType, double[]> attributes = new LinkedHashMap<>();
    @Getter private final Map<StatType, double[]> passiveAttributes = new LinkedHashMap<>();
    @Getter private final List<WeaponAbility> abilities = new ArrayList<>();

    public static AttributeEffectBuilder create() {
        return new AttributeEffectBuilder();
    }

    /**
     * The varargs array is stored as given, with one entry per star level.
     */
    public AttributeEffectBuilder mainStat(StatType key, double... values) {
        this.mainStat = Pair.of(key, values);
        return this;
    }

    public AttributeEffectBuilder attribute(StatType key, double... values) {
        this.attributes.put(key, values);
        return this;
    }

    public AttributeEffectBuilder attributeP(StatType key, double... values) {
        this.passiveAttributes.put(key, values);
        return this;
    }

    public AttributeEffectBuilder addAbility(WeaponAbility ability) {
        this.abilities.add(ability);
        return this;
    }

    /**
     * A stat present in both maps keeps its slot from the regular attributes but shows the passive
     * values, because putAll replaces the value without moving the key.
     */
    public void buildPassiveTooltip(Item item, List<Component> tooltip, int starLevel, int numColor){
        tooltip.add(Component.m_237115_(item.m_5524_() + ".passive.name").m_130948_(Style.f_131099_.m_178520_(numColor).m_131136_(true)));

        Map<StatType, double[]> map = new LinkedHashMap<>(attributes);
        map.putAll(passiveAttributes);
        Object[] args = new Object[map.size()];
        int i = 0;
        for (var set : map.entrySet()) {
            StatType stat = set.getKey();
            double[] values = map.get(stat);
            // The star level is capped at the last index. With values {10, 15, 20}, star level 5
            // shows 20; a null or empty array shows 0.
            double val = (values != null && values.length > 0) ? values[Math.min(starLevel, values.length - 1)] : 0.0;
            String chance = "%";
            // Cooldown, elemental amplification and duration values get no percent sign; every
            // other stat is shown with one.
            if(stat.equals(StatType.COOLDOWN) || stat.equals(StatType.ELEMENTAL_AMPLIFICATION) || stat.equals(StatType.DURATION)) chance = "";
            MutableComponent component = Component.m_237113_(format(val) + chance).m_130948_(Style.f_131099_.m_178520_(numColor));
            args[i] = component;
            i++;
        }

        tooltip.add(Component.m_237110_(item.m_5524_() + ".passive.description", args).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Whole numbers print without decimals, so 5.0 becomes "5", while 2.5 stays "2.5".
     */
    private String format(double value) {
        if (value == (long) value) return String.format("%d", (long) value);
        return String.format("%s", value);
    }
}
