// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.ItemParticleOption (item-crack particle data: the stack, written to and read from a packet buffer).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemParticleOption implements ParticleOptions {
    public static final ParticleOptions.Deserializer<ItemParticleOption> f_123701_ = new ParticleOptions.Deserializer<>() {
        @Override
        public ItemParticleOption m_5739_(ParticleType<ItemParticleOption> type, StringReader reader) {
            // Ignores the reader and always gives the empty stack, unlike Minecraft, which parses
            // an item from the command text.
            return new ItemParticleOption(type, ItemStack.f_41583_);
        }

        @Override
        public ItemParticleOption m_6507_(ParticleType<ItemParticleOption> type, FriendlyByteBuf buffer) {
            return new ItemParticleOption(type, buffer.m_130267_());
        }
    };

    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.itemStack = stack.m_41777_();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) { buffer.m_130055_(itemStack); }

    @Override
    public String m_5942_() {
        return ForgeRegistries.PARTICLE_TYPES.getKey(type) + " " + ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
    }

    @Override
    public ParticleType<ItemParticleOption> m_6012_() { return type; }
}
