/*
 * Builds two Forge config specs, a common one and a client one, each paired with a holder object
 * whose public fields are handles to the individual settings. Each static block runs
 * ForgeConfigSpec.Builder.configure, which calls the holder's constructor with the builder and
 * returns the holder together with the finished spec, so the handles and the spec come from one
 * build. Settings are grouped into named sections with push and pop, and each constructor must pop
 * every section it pushes.
 */
package it.callefen.etheria.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class EtheriaConfig {

    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;
    static {
        // Left is the Common instance whose constructor defined the entries; right is the spec
        // built from those same definitions.
        Pair<Common, ForgeConfigSpec> commonSpecPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = commonSpecPair.getLeft();
        COMMON_SPEC = commonSpecPair.getRight();
    }

    public static class Common {

        public final ForgeConfigSpec.BooleanValue giveBookOnStart;
        public final ForgeConfigSpec.ConfigValue<Double> spellsModifier;
        public final ForgeConfigSpec.BooleanValue ENABLE_ANALYTICS;

        public Common(ForgeConfigSpec.Builder builder) {
            // Every entry defined until the matching pop lands under the General section of the
            // common config.
            builder.push("General");

            giveBookOnStart = builder.comment("Give MageMicon book on first join").define("give_magemicon_on_start", true);
            // The 1.0D literal makes this a Double entry, matching the ConfigValue<Double> type of
            // the field.
            spellsModifier = builder.comment("A straight spell damage modifier that increases the final damage.").define("spells_modifier", 1.0D);
            ENABLE_ANALYTICS = builder
                    .comment(
                            "Sends completely anonymous progression milestone counters (e.g. first ritual, entering Cradle)",
                            "to help balance mod progression. Only sends: event name, mod version, and Minecraft version.",
                            "NO usernames, UUIDs, IP addresses, world names, or hardware info are ever collected.",
                            "Set to false to disable completely."
                    )
                    .define("enable_analytics", true);


            builder.pop();
        }

    }

    public static final Client CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // Same pairing as the common spec, but the Client holder defines its entries in the
        // Rendering and Interface sections.
        Pair<Client, ForgeConfigSpec> clientSpecPair = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = clientSpecPair.getLeft();
        CLIENT_SPEC = clientSpecPair.getRight();
    }

    public static class Client {

        public final ForgeConfigSpec.BooleanValue showElementalDamage;
        public final ForgeConfigSpec.BooleanValue reduceGuiMotion;
        public final ForgeConfigSpec.BooleanValue abilityZoneVisual;
        public final ForgeConfigSpec.BooleanValue customDamageColors;
        public final ForgeConfigSpec.BooleanValue spellTargetOutline;
        public final ForgeConfigSpec.IntValue enigmaBarOpacity;
        public final ForgeConfigSpec.BooleanValue highlightNewEntries;
        public final ForgeConfigSpec.BooleanValue screenEffects;

        public Client(ForgeConfigSpec.Builder builder) {
            builder.push("Rendering");
            showElementalDamage = builder.comment("Enable Elemental Damage numbers").define("show_elemental_damage", true);
            reduceGuiMotion = builder.comment("Reduce Mage Micon gui motion").define("reduce_gui_motion", false);
            abilityZoneVisual = builder.comment("Show visual circle/zone for abilities").define("ability_zone_visual", true);
            customDamageColors = builder.comment("Color damage numbers according to element").define("custom_damage_colors", true);
            spellTargetOutline = builder.comment("Outline hovered enemies when aiming a spell").define("spell_target_outline", true);
            builder.pop();

            builder.push("Interface");
            // Bounded integer entry with default 100 and allowed range 0 to 100; a value such as
            // 150 in the file lies outside the range and fails the spec's validation.
            enigmaBarOpacity = builder.comment("Enigma infection bar opacity in percent").defineInRange("enigma_bar_opacity", 100, 0, 100);
            highlightNewEntries = builder.comment("Show golden plus on chapters with unread entries").define("highlight_new_entries", true);
            screenEffects = builder.comment("Enable screen shake and camera effects on explosions and spells").define("screen_effects", true);
            builder.pop();
        }
    }
}
