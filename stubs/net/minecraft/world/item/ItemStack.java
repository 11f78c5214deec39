// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ItemStack (an item, a count and an NBT tag; damage and enchantments live in the tag).
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack extends CapabilityProvider<ItemStack> {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private int popTime;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, null);
    }

    /** Forge: with capability data to load */
    public ItemStack(ItemLike item, int count, CompoundTag capNBT) {
        super(ItemStack.class);
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (capNBT != null) deserializeCaps(capNBT);
    }

    /** of: reads a stack saved by save (id, Count, tag) */
    public static ItemStack m_41712_(CompoundTag nbt) {
        try {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.m_128461_("id")));
            if (item == null || item == Items.f_41852_) return f_41583_;
            ItemStack stack = new ItemStack(item, nbt.m_128445_("Count"),
                    nbt.m_128425_("ForgeCaps", 10) ? nbt.m_128469_("ForgeCaps") : null);
            if (nbt.m_128425_("tag", 10)) stack.tag = nbt.m_128469_("tag").m_6426_();
            return stack;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** save: writes id, Count (byte), tag and ForgeCaps into the given tag and returns it */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        nbt.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        nbt.m_128344_("Count", (byte) count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null && !caps.m_128456_()) nbt.m_128365_("ForgeCaps", caps);
        return nbt;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem (air when empty) */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(Item) */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount (0 when empty) */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        if (this == f_41583_) return;
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    /** copy (the empty stack copies to itself) */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        CompoundTag caps = serializeCaps();
        ItemStack copy = new ItemStack(item, count, caps);
        copy.popTime = popTime;
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** split: takes up to amount off this stack into a new one */
    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(n);
        m_41774_(n);
        return part;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag (may be null) */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getOrCreateTagElement: a compound child of the tag */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, 10)) return tag.m_128469_(key);
        CompoundTag child = new CompoundTag();
        m_41700_(key, child);
        return child;
    }

    /** getTagElement: a compound child of the tag, or null */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** addTagElement */
    public void m_41700_(String key, Tag value) {
        m_41784_().m_128365_(key, value);
    }

    /** removeTagKey */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }

    /** getDescriptionId */
    public String m_41778_() {
        return m_41720_().m_5671_(this);
    }

    /** getHoverName: the custom name (display.Name) or the item's name */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            try {
                // Only translate and text keys are read, and unparsable JSON becomes literal text,
                // whereas the game parses full component JSON and drops a bad Name to fall back to
                // the item name.
                JsonObject json = JsonParser.parseString(display.m_128461_("Name")).getAsJsonObject();
                if (json.has("translate")) return Component.m_237115_(json.get("translate").getAsString());
                if (json.has("text")) return Component.m_237113_(json.get("text").getAsString());
            } catch (RuntimeException e) {
                return Component.m_237113_(display.m_128461_("Name"));
            }
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName (null clears it); the name is kept as its text */
    public ItemStack m_41714_(Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
            return this;
        }
        JsonObject json = new JsonObject();
        json.addProperty("text", name.getString());
        m_41698_("display").m_128359_("Name", json.toString());
        return this;
    }

    /** getDisplayName: "[name]" */
    public Component m_41611_() {
        // Custom names are not italicised and no show-item hover event is added, and rarity colour
        // applies even when empty, unlike the game.
        MutableComponent c = Component.m_237113_("[").m_7220_(m_41786_()).m_130946_("]");
        return c.m_130940_(m_41791_().f_43022_);
    }

    /** getRarity */
    public Rarity m_41791_() {
        return m_41720_().m_41460_(this);
    }

    /** getUseDuration */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    /** useOn */
    public InteractionResult m_41661_(UseOnContext context) {
        // The item is called directly here, whereas the game's stack checks adventure-mode
        // CanPlaceOn, routes servers through Forge's placement hook, and awards the item-used
        // stat.
        return m_41720_().m_6225_(context);
    }

    /** use */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** finishUsingItem */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** onUseTick */
    public void m_41731_(Level level, LivingEntity entity, int remainingTicks) {
        m_41720_().m_5929_(level, entity, this, remainingTicks);
    }

    /** inventoryTick */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) popTime--;
        if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected);
    }

    /** isDamageableItem */
    public boolean m_41763_() {
        if (m_41619_() || !m_41720_().isDamageable(this)) return false;
        return tag == null || !tag.m_128471_("Unbreakable");
    }

    /** getDamageValue */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** getMaxDamage */
    public int m_41776_() {
        return m_41720_().getMaxDamage(this);
    }

    /** hurt: adds damage; true when the stack broke */
    public boolean m_220157_(int amount, net.minecraft.util.RandomSource random, net.minecraft.server.level.ServerPlayer player) {
        // The random source and player are ignored here, so Unbreaking never spares durability,
        // and negative amounts do not repair as they do in the game.
        if (!m_41763_() || amount <= 0) return false;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    /** hurtAndBreak: damages the stack; when it breaks, shrinks it and calls onBroken */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) return;
        if (entity instanceof Player player && player.m_150110_().f_35937_) return;
        // Forge's damageItem hook and the broken-item stat are skipped, and no player is passed to
        // hurt.
        if (m_220157_(amount, entity.m_217043_(), null)) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** enchant: adds an enchantment entry (id, lvl) to the tag */
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag t = m_41784_();
        if (!t.m_128425_("Enchantments", 9)) t.m_128365_("Enchantments", new ListTag());
        ListTag list = t.m_128437_("Enchantments", 10);
        list.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(enchantment), (byte) level));
    }

    /** getEnchantmentTags */
    public ListTag m_41785_() {
        return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag();
    }

    /** isEnchanted */
    public boolean m_41793_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && m_41785_().size() > 0;
    }

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        // Forge's capability compatibility check, which the game's method also requires, is
        // skipped here.
        return Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
