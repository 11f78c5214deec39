// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.player.Inventory (36 main slots, 4 armor, 1 offhand; the selected hotbar slot is the main hand).
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int f_150066_ = 36;

    public final NonNullList<ItemStack> f_35974_ = slots(36);
    public final NonNullList<ItemStack> f_35975_ = slots(4);
    public final NonNullList<ItemStack> f_35976_ = slots(1);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    private static NonNullList<ItemStack> slots(int size) {
        NonNullList<ItemStack> list = NonNullList.m_122779_();
        for (int i = 0; i < size; i++) list.add(ItemStack.f_41583_);
        return list;
    }

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** Adds the whole stack (merging into equal stacks first); false when something is left over. */
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }

    /**
     * Merges only into main slots from the first one; the game prefers the selected hotbar slot
     * and the offhand, and in creative mode it empties a stack that found no room and returns
     * true.
     */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        // A given empty slot takes the whole stack here, even above its maximum size; the game
        // caps it.
        if (slot >= 0 && f_35974_.get(slot).m_41619_()) {
            f_35974_.set(slot, stack.m_41777_());
            stack.m_41764_(0);
            m_6596_();
            return true;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(move);
                f_35974_.set(i, put);
                stack.m_41774_(move);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    /** Puts a stack back; what does not fit is dropped at the player. */
    public void m_150079_(ItemStack stack) {
        // Goes straight to the general add; the game first fills the selected slot and the
        // offhand.
        if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    private int[] locate(int slot) {
        int index = slot;
        for (int c = 0; c < compartments.size(); c++) {
            if (index < compartments.get(c).size()) return new int[]{c, index};
            index -= compartments.get(c).size();
        }
        return null;
    }

    /** tick: each stack's inventoryTick (selected for the held hotbar slot). */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
    }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] at = locate(slot);
        return at == null ? ItemStack.f_41583_ : compartments.get(at[0]).get(at[1]);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] at = locate(slot);
        if (at != null) compartments.get(at[0]).set(at[1], stack);
    }

    @Override
    public void m_6596_() { ++timesChanged; }

    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }

    /** How many of an item the inventory holds. */
    public int m_18947_(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, other.m_8020_(i));
        this.f_35977_ = other.f_35977_;
    }
}
