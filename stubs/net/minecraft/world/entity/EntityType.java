// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.EntityType (a factory plus size and category; built with a Builder; the vanilla types the mod uses, hostile mobs as plain monsters).
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    /** Creates the entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** player (made by the server, not by the factory) */
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = register("player",
            Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(32).m_20717_(2));
    /** item */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = register("item",
            Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20));
    /** falling block */
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> f_20450_ = register("falling_block",
            Builder.<net.minecraft.world.entity.item.FallingBlockEntity>m_20704_(net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F).m_20702_(10).m_20717_(20));

    static {
        // The vanilla hostile mobs that the mod's trials name: plain monsters with the vanilla max health and attack damage.
        monster("zombie", 20, 3);
        monster("husk", 20, 3);
        monster("stray", 20, 2);
        monster("wither_skeleton", 20, 2);
        monster("spider", 16, 2);
        monster("creeper", 20, 2);
        monster("vindicator", 24, 5);
        DefaultAttributes.put(register("skeleton", Builder.<Skeleton>m_20704_(Skeleton::new, MobCategory.MONSTER)), attributes(20, 2));
    }

    private static void monster(String name, double health, double attack) {
        DefaultAttributes.put(register(name, Builder.<Monster>m_20704_((type, level) -> new Monster(type, level) {}, MobCategory.MONSTER)), attributes(health, attack));
    }

    /**
     * Only max health and attack damage are set over the monster defaults here. Minecraft's
     * attribute sets for these mobs also set more, such as movement speed (0.23 for zombies).
     */
    private static AttributeSupplier attributes(double health, double attack) {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22281_, attack).m_22265_();
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    /** Makes a new entity of this type in the level (not added to it). */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    public EntityDimensions m_20680_() { return dimensions; }

    public int m_20681_() { return clientTrackingRange; }

    /** The entity as T when it is of exactly this type, else null. */
    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }

    /** Tag membership; no entity-type tag data is loaded, so no type is in any tag. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return false; }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "EntityType[unregistered]" : key.toString();
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        /**
         * No Builder method in this stub sets this field, so every type built here is not fire
         * immune. Minecraft's Builder has fireImmune() to turn it on.
         */
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            this.updateInterval = interval;
            return this;
        }

        /**
         * The id is ignored in this stub. Minecraft's build also uses it to look up the entity's
         * data-fixer type.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval);
        }
    }
}
