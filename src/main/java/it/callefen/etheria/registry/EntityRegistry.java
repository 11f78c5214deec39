/*
 * Declares the mod's entity types through one DeferredRegister bound to the entity-type registry
 * in the "etheria" namespace, and keeps a RegistryObject handle for each type. Each entry gives
 * ENTITIES.register a supplier that runs the EntityType.Builder chain only when the registry event
 * fires, so no EntityType exists while the class initializes. ENTITIES is declared before every
 * other field because Java initializes static fields in textual order, and each later field calls
 * into it. The handles can be read with get() only after that event has filled them, and they stay
 * empty until ENTITIES is attached to an event bus. Each builder chain receives an entity
 * constructor reference, MobCategory.MISC, a float pair for m_20699_ and an m_20712_ string equal
 * to the register name.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.entities.AbyssalSinkhole;
import it.callefen.etheria.entities.Airflow;
import it.callefen.etheria.entities.AnchorOfSource;
import it.callefen.etheria.entities.BlightNode;
import it.callefen.etheria.entities.EchoProjectile;
import it.callefen.etheria.entities.EnigmaCrystal;
import it.callefen.etheria.entities.EnigmaRift;
import it.callefen.etheria.entities.EnigmaWitherCrystal;
import it.callefen.etheria.entities.EntityCamera;
import it.callefen.etheria.entities.FlyingBlockEntity;
import it.callefen.etheria.entities.LandsPortal;
import it.callefen.etheria.entities.Meteorite;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.entities.SourceJellyfish;
import it.callefen.etheria.entities.ThrownAmpouleOfSource;
import it.callefen.etheria.magic.spells.entities.BarrageSpearEntity;
import it.callefen.etheria.magic.spells.entities.ElementRain;
import it.callefen.etheria.magic.spells.entities.ElementalBarrageSpear;
import it.callefen.etheria.magic.spells.entities.ElementalRainFall;
import it.callefen.etheria.magic.spells.entities.ElementalStorm;
import it.callefen.etheria.magic.spells.entities.Explosion;
import it.callefen.etheria.magic.spells.entities.FrostShackles;
import it.callefen.etheria.magic.spells.entities.FrozenOrbitEntity;
import it.callefen.etheria.magic.spells.entities.IcySpearEntity;
import it.callefen.etheria.magic.spells.entities.IcySwordEntity;
import it.callefen.etheria.magic.spells.entities.PhoenixRise;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.spells.entities.SpellWhirlEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registro di tutte le entità del mod.
 */
public class EntityRegistry {

    // -------------------------------------------------------------------------
    // Registro principale
    // -------------------------------------------------------------------------

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "etheria");

    // =========================================================================
    // BOSS
    // =========================================================================

    public static final RegistryObject<EntityType<Aerolith>> AEROLITH =
            ENTITIES.register("aerolith", () -> EntityType.Builder
                    .<Aerolith>m_20704_(Aerolith::new, MobCategory.MISC)
                    .m_20699_(1.8f, 3.5f)
                    .m_20712_("aerolith"));

    // =========================================================================
    // ENTITÀ DEL COMBAT SYSTEM
    // =========================================================================

    public static final RegistryObject<EntityType<FrozenOrbitEntity>> FROZEN_ORBIT =
            ENTITIES.register("frozen_orbit", () -> EntityType.Builder
                    .<FrozenOrbitEntity>m_20704_(FrozenOrbitEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20712_("frozen_orbit"));

    /**
     * Registered as etheria:icy_spear. It uses the same 0.3f, 0.3f pair as FROZEN_ORBIT and SPELL,
     * but each entry repeats its literals rather than sharing a constant, so editing one entry
     * leaves the others unchanged.
     */
    public static final RegistryObject<EntityType<IcySpearEntity>> ICY_SPEAR =
            ENTITIES.register("icy_spear", () -> EntityType.Builder
                    .<IcySpearEntity>m_20704_(IcySpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20712_("icy_spear"));

    /**
     * The field name reads BARRAGE_SPEAR but the registry path is "spear_barrage". Renaming the
     * field affects only Java references, while changing the string changes the id that saved
     * entities are stored under.
     */
    public static final RegistryObject<EntityType<BarrageSpearEntity>> BARRAGE_SPEAR =
            ENTITIES.register("spear_barrage", () -> EntityType.Builder
                    .<BarrageSpearEntity>m_20704_(BarrageSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20712_("spear_barrage"));

    /**
     * EchoProjectile has its own type here, separate from SHATTERED_ECHO further down, which uses
     * a different class and the pair 0.8f, 1.8f.
     */
    public static final RegistryObject<EntityType<EchoProjectile>> ECHO_PROJECTILE =
            ENTITIES.register("echo_projectile", () -> EntityType.Builder
                    .<EchoProjectile>m_20704_(EchoProjectile::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20712_("echo_projectile"));

    /**
     * Registered under the short path "camera", so the full id is etheria:camera, and the
     * EntityCamera class name does not appear in it.
     */
    public static final RegistryObject<EntityType<EntityCamera>> CAMERA =
            ENTITIES.register("camera", () -> EntityType.Builder
                    .<EntityCamera>m_20704_(EntityCamera::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("camera"));

    /**
     * Uses the 0.5f, 0.5f pair, as do CAMERA, ELEMENT_RAIN_FALL, THROWN_AMPOULE, METEORITE,
     * AIRFLOW and SOURCE_JELLYFISH, each with its own literals.
     */
    public static final RegistryObject<EntityType<AbyssalSinkhole>> ABYSSAL_SINKHOLE =
            ENTITIES.register("abyssal_sinkhole", () -> EntityType.Builder
                    .<AbyssalSinkhole>m_20704_(AbyssalSinkhole::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("abyssal_sinkhole"));

    /**
     * This is a separate class and id from BARRAGE_SPEAR, with the same word swap: the field is
     * ELEMENTAL_BARRAGE_SPEAR and the path is elemental_spear_barrage.
     */
    public static final RegistryObject<EntityType<ElementalBarrageSpear>> ELEMENTAL_BARRAGE_SPEAR =
            ENTITIES.register("elemental_spear_barrage", () -> EntityType.Builder
                    .<ElementalBarrageSpear>m_20704_(ElementalBarrageSpear::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20712_("elemental_spear_barrage"));

    /**
     * The handle and id say frozen_storm, but the type builds ElementalStorm instances, so code
     * holding this type gets ElementalStorm objects.
     */
    public static final RegistryObject<EntityType<ElementalStorm>> FROZEN_STORM =
            ENTITIES.register("frozen_storm", () -> EntityType.Builder
                    .<ElementalStorm>m_20704_(ElementalStorm::new, MobCategory.MISC)
                    .m_20699_(1f, 1f)
                    .m_20712_("frozen_storm"));

    /**
     * Uses the 1f, 0.7f pair, which the EXPLOSION entry repeats next.
     */
    public static final RegistryObject<EntityType<FrostShackles>> FROST_SHACKLES =
            ENTITIES.register("frost_shackles", () -> EntityType.Builder
                    .<FrostShackles>m_20704_(FrostShackles::new, MobCategory.MISC)
                    .m_20699_(1f, 0.7f)
                    .m_20712_("frost_shackles"));

    /**
     * Explosion here is the spell entity class imported from magic.spells.entities, not the
     * vanilla level explosion, so this handle resolves to that import.
     */
    public static final RegistryObject<EntityType<Explosion>> EXPLOSION =
            ENTITIES.register("explosion", () -> EntityType.Builder
                    .<Explosion>m_20704_(Explosion::new, MobCategory.MISC)
                    .m_20699_(1f, 0.7f)
                    .m_20712_("explosion"));

    /**
     * ELEMENT_RAIN and ELEMENT_RAIN_FALL are two types with distinct classes, ElementRain and
     * ElementalRainFall, and their ids differ only by the _fall suffix.
     */
    public static final RegistryObject<EntityType<ElementRain>> ELEMENT_RAIN =
            ENTITIES.register("element_rain", () -> EntityType.Builder
                    .<ElementRain>m_20704_(ElementRain::new, MobCategory.MISC)
                    .m_20699_(1f, 0.3f)
                    .m_20712_("element_rain"));

    /**
     * The class name starts with Elemental while the field and id start with Element, so this type
     * is found by the id element_rain_fall.
     */
    public static final RegistryObject<EntityType<ElementalRainFall>> ELEMENT_RAIN_FALL =
            ENTITIES.register("element_rain_fall", () -> EntityType.Builder
                    .<ElementalRainFall>m_20704_(ElementalRainFall::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("element_rain_fall"));

    /**
     * Registers the generic SpellEntity type as etheria:spell. Its 0.3f, 0.3f pair has the lowest
     * values in this class, shared with FROZEN_ORBIT and ICY_SPEAR.
     */
    public static final RegistryObject<EntityType<SpellEntity>> SPELL =
            ENTITIES.register("spell", () -> EntityType.Builder
                    .<SpellEntity>m_20704_(SpellEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20712_("spell"));

    /**
     * Its 2f, 0.3f pair has the largest first value of any entry in this class, and its second
     * value matches ELEMENT_RAIN.
     */
    public static final RegistryObject<EntityType<SpellWhirlEntity>> SPELL_WHIRL =
            ENTITIES.register("spell_whirl", () -> EntityType.Builder
                    .<SpellWhirlEntity>m_20704_(SpellWhirlEntity::new, MobCategory.MISC)
                    .m_20699_(2f, 0.3f)
                    .m_20712_("spell_whirl"));

    /**
     * PhoenixRise is also the class behind FIRE_WHIRL below, so the two types differ only in id
     * and float pair.
     */
    public static final RegistryObject<EntityType<PhoenixRise>> PHOENIX_RISE =
            ENTITIES.register("phoenix_rise", () -> EntityType.Builder
                    .<PhoenixRise>m_20704_(PhoenixRise::new, MobCategory.MISC)
                    .m_20699_(1f, 1f)
                    .m_20712_("phoenix_rise"));

    /**
     * Builds PhoenixRise instances under the id fire_whirl with a 0.8f, 0.4f pair. A check of the
     * Java class cannot tell these from PHOENIX_RISE entities, and only the EntityType separates
     * them.
     */
    public static final RegistryObject<EntityType<PhoenixRise>> FIRE_WHIRL =
            ENTITIES.register("fire_whirl", () -> EntityType.Builder
                    .<PhoenixRise>m_20704_(PhoenixRise::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.4f)
                    .m_20712_("fire_whirl"));

    /**
     * IcySwordEntity also backs BLAZING_RING: the two types share one class but are separate
     * types.
     */
    public static final RegistryObject<EntityType<IcySwordEntity>> ICY_SWORD =
            ENTITIES.register("icy_sword", () -> EntityType.Builder
                    .<IcySwordEntity>m_20704_(IcySwordEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f)
                    .m_20712_("icy_sword"));

    /**
     * This is the second type built from IcySwordEntity::new, with id blazing_ring and a 0.7f,
     * 0.7f pair. Anything that must treat it apart from ICY_SWORD has to compare the EntityType,
     * because the class is the same.
     */
    public static final RegistryObject<EntityType<IcySwordEntity>> BLAZING_RING =
            ENTITIES.register("blazing_ring", () -> EntityType.Builder
                    .<IcySwordEntity>m_20704_(IcySwordEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 0.7f)
                    .m_20712_("blazing_ring"));

    /**
     * The field name is shortened, while the id is the full thrown_ampoule_of_source.
     */
    public static final RegistryObject<EntityType<ThrownAmpouleOfSource>> THROWN_AMPOULE =
            ENTITIES.register("thrown_ampoule_of_source", () -> EntityType.Builder
                    .<ThrownAmpouleOfSource>m_20704_(ThrownAmpouleOfSource::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("thrown_ampoule_of_source"));

    /**
     * ScreenShakeEntity is registered as an entity type like the spell entries, with a 1f, 1f
     * pair.
     */
    public static final RegistryObject<EntityType<ScreenShakeEntity>> SCREEN_SHAKE =
            ENTITIES.register("screen_shake", () -> EntityType.Builder
                    .<ScreenShakeEntity>m_20704_(ScreenShakeEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f)
                    .m_20712_("screen_shake"));

    /**
     * In its 0.8f, 2f pair, the second value is the largest in this class after AEROLITH's 3.5f.
     */
    public static final RegistryObject<EntityType<EnigmaRift>> ENIGMA_RIFT =
            ENTITIES.register("enigma_rift", () -> EntityType.Builder
                    .<EnigmaRift>m_20704_(EnigmaRift::new, MobCategory.MISC)
                    .m_20699_(0.8f, 2f)
                    .m_20712_("enigma_rift"));

    /**
     * Both values in its pair are 0.8f, the same first value that FIRE_WHIRL and SHATTERED_ECHO
     * use.
     */
    public static final RegistryObject<EntityType<LandsPortal>> LANDS_PORTAL =
            ENTITIES.register("lands_portal", () -> EntityType.Builder
                    .<LandsPortal>m_20704_(LandsPortal::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20712_("lands_portal"));

    /**
     * Uses the 0.4f, 1.8f pair, the same as ANCHOR_OF_SOURCE further down.
     */
    public static final RegistryObject<EntityType<EnigmaCrystal>> ENIGMA_CRYSTAL =
            ENTITIES.register("enigma_crystal", () -> EntityType.Builder
                    .<EnigmaCrystal>m_20704_(EnigmaCrystal::new, MobCategory.MISC)
                    .m_20699_(0.4f, 1.8f)
                    .m_20712_("enigma_crystal"));

    /**
     * The handle and id say breach_heart while the class is EnigmaWitherCrystal, so a search for
     * the class name will not turn up this id.
     */
    public static final RegistryObject<EntityType<EnigmaWitherCrystal>> BREACH_HEART =
            ENTITIES.register("breach_heart", () -> EntityType.Builder
                    .<EnigmaWitherCrystal>m_20704_(EnigmaWitherCrystal::new, MobCategory.MISC)
                    .m_20699_(0.5f, 1.8f)
                    .m_20712_("breach_heart"));

    /**
     * This is the only entry with a 0.35f first value; its pair is 0.35f, 1.2f.
     */
    public static final RegistryObject<EntityType<BlightNode>> BLIGHT_NODE =
            ENTITIES.register("blight_node", () -> EntityType.Builder
                    .<BlightNode>m_20704_(BlightNode::new, MobCategory.MISC)
                    .m_20699_(0.35f, 1.2f)
                    .m_20712_("blight_node"));

    /**
     * Repeats ENIGMA_CRYSTAL's 0.4f, 1.8f pair with its own class and id.
     */
    public static final RegistryObject<EntityType<AnchorOfSource>> ANCHOR_OF_SOURCE =
            ENTITIES.register("anchor_of_source", () -> EntityType.Builder
                    .<AnchorOfSource>m_20704_(AnchorOfSource::new, MobCategory.MISC)
                    .m_20699_(0.4f, 1.8f)
                    .m_20712_("anchor_of_source"));

    /**
     * Registered as etheria:meteorite with the 0.5f, 0.5f pair.
     */
    public static final RegistryObject<EntityType<Meteorite>> METEORITE =
            ENTITIES.register("meteorite", () -> EntityType.Builder
                    .<Meteorite>m_20704_(Meteorite::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("meteorite"));

    /**
     * Registered as etheria:airflow with the 0.5f, 0.5f pair.
     */
    public static final RegistryObject<EntityType<Airflow>> AIRFLOW =
            ENTITIES.register("airflow", () -> EntityType.Builder
                    .<Airflow>m_20704_(Airflow::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("airflow"));

    /**
     * Uses the 0.8f, 1.8f pair, and it is a separate type and class from ECHO_PROJECTILE.
     */
    public static final RegistryObject<EntityType<ShatteredEcho>> SHATTERED_ECHO =
            ENTITIES.register("shattered_echo", () -> EntityType.Builder
                    .<ShatteredEcho>m_20704_(ShatteredEcho::new, MobCategory.MISC)
                    .m_20699_(0.8f, 1.8f)
                    .m_20712_("shattered_echo"));

    /**
     * Despite its creature-like name, it uses MobCategory.MISC like every other entry in this
     * class.
     */
    public static final RegistryObject<EntityType<SourceJellyfish>> SOURCE_JELLYFISH =
            ENTITIES.register("source_jellyfish", () -> EntityType.Builder
                    .<SourceJellyfish>m_20704_(SourceJellyfish::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20712_("source_jellyfish"));

    // -------------------------------------------------------------------------
    // Entità varie
    // -------------------------------------------------------------------------

    public static final RegistryObject<EntityType<FlyingBlockEntity>> FLYING_BLOCK =
            ENTITIES.register("flying_block", () -> EntityType.Builder
                    .<FlyingBlockEntity>m_20704_(FlyingBlockEntity::new, MobCategory.MISC)
                    .m_20699_(1f, 1f)
                    .m_20712_("flying_block"));

    /**
     * Its 1.0f, 1.0f pair equals FLYING_BLOCK's 1f, 1f, written with a decimal. This is the last
     * entry, and every entry above runs its builder only when ENTITIES fires.
     */
    public static final RegistryObject<EntityType<ShockwaveEntity>> SHOCKWAVE =
            ENTITIES.register("shockwave", () -> EntityType.Builder
                    .<ShockwaveEntity>m_20704_(ShockwaveEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_("shockwave"));
}
