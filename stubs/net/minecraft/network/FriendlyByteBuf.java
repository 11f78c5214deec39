// Stand-in for Minecraft 1.20.1: net.minecraft.network.FriendlyByteBuf (a netty ByteBuf with the game's read/write helpers; delegates to a source buffer).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.IdMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeVarInt: 7 bits per byte, high bit = more */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    /** writeUtf(text): UTF-8 bytes with a VarInt length */
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalStateException here, unlike Minecraft, which throws netty's
        // EncoderException for text that is too long.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf() */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // These length checks throw IllegalStateException in this stub, unlike Minecraft, which
        // throws netty's DecoderException.
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeBlockPos: packed into one long */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation location) {
        return m_130070_(location.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    /** writeNbt: a single 0 byte for null, else binary NBT */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(Tag.TAG_END);
        } else {
            try {
                NbtIo.write(tag, new ByteBufOutputStream(this));
            } catch (IOException e) {
                // Wraps the failure in IllegalStateException here, where Minecraft wraps it in
                // netty's EncoderException.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    /** readNbt: null when a 0 byte was written */
    public CompoundTag m_130260_() {
        int start = readerIndex();
        if (readByte() == Tag.TAG_END) return null;
        readerIndex(start);
        try {
            // Reads with no size limit and wraps failures in IllegalStateException in this stub,
            // unlike Minecraft, which caps a received compound at 2 MiB through an NbtAccounter
            // and wraps failures in netty's EncoderException.
            return NbtIo.read(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writeItem: present flag, item id, count, tag */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            m_236818_(BuiltInRegistries.f_257033_, stack.m_41720_());
            writeByte(stack.m_41613_());
            // This stub always sends the stack's tag, unlike Minecraft, which sends it only when
            // the item can be damaged or asks to share its tag, and otherwise writes the null
            // marker.
            m_130079_(stack.m_41783_());
        }
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = m_236816_(BuiltInRegistries.f_257033_);
        int count = readByte();
        ItemStack stack = new ItemStack(item, count);
        CompoundTag tag = m_130260_();
        if (tag != null) stack.m_41784_().m_128391_(tag);
        return stack;
    }

    /** writeId(map, value): the value's numeric id as a VarInt */
    public <T> void m_236818_(IdMap<T> map, T value) {
        int id = map.m_7447_(value);
        if (id == -1) throw new IllegalArgumentException("Can't find id for '" + value + "' in map " + map);
        m_130130_(id);
    }

    /** readById(map) */
    public <T> T m_236816_(IdMap<T> map) {
        return map.m_7942_(m_130242_());
    }

    // ---- ByteBuf, delegated to the source ----

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public io.netty.buffer.ByteBuf capacity(int newCapacity) {
        io.netty.buffer.ByteBuf r = source.capacity(newCapacity);
        // Returns this wrapper whenever the source returns itself, unlike Minecraft's
        // FriendlyByteBuf, which hands back the source's own result; each delegated method below
        // written the same way differs in the same manner.
        return r == source ? this : r;
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public java.nio.ByteOrder order() {
        return source.order();
    }

    @Override
    public io.netty.buffer.ByteBuf order(java.nio.ByteOrder endianness) {
        io.netty.buffer.ByteBuf r = source.order(endianness);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf unwrap() {
        io.netty.buffer.ByteBuf r = source.unwrap();
        return r == source ? this : r;
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public io.netty.buffer.ByteBuf asReadOnly() {
        io.netty.buffer.ByteBuf r = source.asReadOnly();
        return r == source ? this : r;
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public io.netty.buffer.ByteBuf readerIndex(int readerIndex) {
        io.netty.buffer.ByteBuf r = source.readerIndex(readerIndex);
        return r == source ? this : r;
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public io.netty.buffer.ByteBuf writerIndex(int writerIndex) {
        io.netty.buffer.ByteBuf r = source.writerIndex(writerIndex);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setIndex(int readerIndex, int writerIndex) {
        io.netty.buffer.ByteBuf r = source.setIndex(readerIndex, writerIndex);
        return r == source ? this : r;
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int size) {
        return source.isReadable(size);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int size) {
        return source.isWritable(size);
    }

    @Override
    public io.netty.buffer.ByteBuf clear() {
        io.netty.buffer.ByteBuf r = source.clear();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf markReaderIndex() {
        io.netty.buffer.ByteBuf r = source.markReaderIndex();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf resetReaderIndex() {
        io.netty.buffer.ByteBuf r = source.resetReaderIndex();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf markWriterIndex() {
        io.netty.buffer.ByteBuf r = source.markWriterIndex();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf resetWriterIndex() {
        io.netty.buffer.ByteBuf r = source.resetWriterIndex();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf discardReadBytes() {
        io.netty.buffer.ByteBuf r = source.discardReadBytes();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf discardSomeReadBytes() {
        io.netty.buffer.ByteBuf r = source.discardSomeReadBytes();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf ensureWritable(int minWritableBytes) {
        io.netty.buffer.ByteBuf r = source.ensureWritable(minWritableBytes);
        return r == source ? this : r;
    }

    @Override
    public int ensureWritable(int minWritableBytes, boolean force) {
        return source.ensureWritable(minWritableBytes, force);
    }

    @Override
    public boolean getBoolean(int index) {
        return source.getBoolean(index);
    }

    @Override
    public byte getByte(int index) {
        return source.getByte(index);
    }

    @Override
    public short getUnsignedByte(int index) {
        return source.getUnsignedByte(index);
    }

    @Override
    public short getShort(int index) {
        return source.getShort(index);
    }

    @Override
    public short getShortLE(int index) {
        return source.getShortLE(index);
    }

    @Override
    public int getUnsignedShort(int index) {
        return source.getUnsignedShort(index);
    }

    @Override
    public int getUnsignedShortLE(int index) {
        return source.getUnsignedShortLE(index);
    }

    @Override
    public int getMedium(int index) {
        return source.getMedium(index);
    }

    @Override
    public int getMediumLE(int index) {
        return source.getMediumLE(index);
    }

    @Override
    public int getUnsignedMedium(int index) {
        return source.getUnsignedMedium(index);
    }

    @Override
    public int getUnsignedMediumLE(int index) {
        return source.getUnsignedMediumLE(index);
    }

    @Override
    public int getInt(int index) {
        return source.getInt(index);
    }

    @Override
    public int getIntLE(int index) {
        return source.getIntLE(index);
    }

    @Override
    public long getUnsignedInt(int index) {
        return source.getUnsignedInt(index);
    }

    @Override
    public long getUnsignedIntLE(int index) {
        return source.getUnsignedIntLE(index);
    }

    @Override
    public long getLong(int index) {
        return source.getLong(index);
    }

    @Override
    public long getLongLE(int index) {
        return source.getLongLE(index);
    }

    @Override
    public char getChar(int index) {
        return source.getChar(index);
    }

    @Override
    public float getFloat(int index) {
        return source.getFloat(index);
    }

    @Override
    public double getDouble(int index) {
        return source.getDouble(index);
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst, int length) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, io.netty.buffer.ByteBuf dst, int dstIndex, int length) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst, dstIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, byte[] dst) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst, dstIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, java.nio.ByteBuffer dst) {
        io.netty.buffer.ByteBuf r = source.getBytes(index, dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int index, java.io.OutputStream out, int length) throws java.io.IOException {
        io.netty.buffer.ByteBuf r = source.getBytes(index, out, length);
        return r == source ? this : r;
    }

    @Override
    public int getBytes(int index, java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException {
        return source.getBytes(index, out, length);
    }

    @Override
    public int getBytes(int index, java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException {
        return source.getBytes(index, out, position, length);
    }

    @Override
    public java.lang.CharSequence getCharSequence(int index, int length, java.nio.charset.Charset charset) {
        return source.getCharSequence(index, length, charset);
    }

    @Override
    public io.netty.buffer.ByteBuf setBoolean(int index, boolean value) {
        io.netty.buffer.ByteBuf r = source.setBoolean(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setByte(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setByte(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setShort(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setShort(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setShortLE(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setShortLE(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setMedium(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setMedium(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setMediumLE(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setMediumLE(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setInt(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setInt(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setIntLE(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setIntLE(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setLong(int index, long value) {
        io.netty.buffer.ByteBuf r = source.setLong(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setLongLE(int index, long value) {
        io.netty.buffer.ByteBuf r = source.setLongLE(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setChar(int index, int value) {
        io.netty.buffer.ByteBuf r = source.setChar(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setFloat(int index, float value) {
        io.netty.buffer.ByteBuf r = source.setFloat(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setDouble(int index, double value) {
        io.netty.buffer.ByteBuf r = source.setDouble(index, value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src, int length) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, io.netty.buffer.ByteBuf src, int srcIndex, int length) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src, srcIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, byte[] src) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src, srcIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int index, java.nio.ByteBuffer src) {
        io.netty.buffer.ByteBuf r = source.setBytes(index, src);
        return r == source ? this : r;
    }

    @Override
    public int setBytes(int index, java.io.InputStream in, int length) throws java.io.IOException {
        return source.setBytes(index, in, length);
    }

    @Override
    public int setBytes(int index, java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException {
        return source.setBytes(index, in, length);
    }

    @Override
    public int setBytes(int index, java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException {
        return source.setBytes(index, in, position, length);
    }

    @Override
    public io.netty.buffer.ByteBuf setZero(int index, int length) {
        io.netty.buffer.ByteBuf r = source.setZero(index, length);
        return r == source ? this : r;
    }

    @Override
    public int setCharSequence(int index, java.lang.CharSequence sequence, java.nio.charset.Charset charset) {
        return source.setCharSequence(index, sequence, charset);
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(int length) {
        io.netty.buffer.ByteBuf r = source.readBytes(length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readSlice(int length) {
        io.netty.buffer.ByteBuf r = source.readSlice(length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readRetainedSlice(int length) {
        io.netty.buffer.ByteBuf r = source.readRetainedSlice(length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf dst) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf dst, int length) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf dst, int dstIndex, int length) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst, dstIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] dst) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] dst, int dstIndex, int length) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst, dstIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer dst) {
        io.netty.buffer.ByteBuf r = source.readBytes(dst);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream out, int length) throws java.io.IOException {
        io.netty.buffer.ByteBuf r = source.readBytes(out, length);
        return r == source ? this : r;
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException {
        return source.readBytes(out, length);
    }

    @Override
    public java.lang.CharSequence readCharSequence(int length, java.nio.charset.Charset charset) {
        return source.readCharSequence(length, charset);
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException {
        return source.readBytes(out, position, length);
    }

    @Override
    public io.netty.buffer.ByteBuf skipBytes(int length) {
        io.netty.buffer.ByteBuf r = source.skipBytes(length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBoolean(boolean value) {
        io.netty.buffer.ByteBuf r = source.writeBoolean(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeByte(int value) {
        io.netty.buffer.ByteBuf r = source.writeByte(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeShort(int value) {
        io.netty.buffer.ByteBuf r = source.writeShort(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeShortLE(int value) {
        io.netty.buffer.ByteBuf r = source.writeShortLE(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMedium(int value) {
        io.netty.buffer.ByteBuf r = source.writeMedium(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMediumLE(int value) {
        io.netty.buffer.ByteBuf r = source.writeMediumLE(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeInt(int value) {
        io.netty.buffer.ByteBuf r = source.writeInt(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeIntLE(int value) {
        io.netty.buffer.ByteBuf r = source.writeIntLE(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLong(long value) {
        io.netty.buffer.ByteBuf r = source.writeLong(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLongLE(long value) {
        io.netty.buffer.ByteBuf r = source.writeLongLE(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeChar(int value) {
        io.netty.buffer.ByteBuf r = source.writeChar(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeFloat(float value) {
        io.netty.buffer.ByteBuf r = source.writeFloat(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeDouble(double value) {
        io.netty.buffer.ByteBuf r = source.writeDouble(value);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf src) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf src, int length) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf src, int srcIndex, int length) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src, srcIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] src) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] src, int srcIndex, int length) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src, srcIndex, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer src) {
        io.netty.buffer.ByteBuf r = source.writeBytes(src);
        return r == source ? this : r;
    }

    @Override
    public int writeBytes(java.io.InputStream in, int length) throws java.io.IOException {
        return source.writeBytes(in, length);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException {
        return source.writeBytes(in, length);
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException {
        return source.writeBytes(in, position, length);
    }

    @Override
    public io.netty.buffer.ByteBuf writeZero(int length) {
        io.netty.buffer.ByteBuf r = source.writeZero(length);
        return r == source ? this : r;
    }

    @Override
    public int writeCharSequence(java.lang.CharSequence sequence, java.nio.charset.Charset charset) {
        return source.writeCharSequence(sequence, charset);
    }

    @Override
    public int indexOf(int fromIndex, int toIndex, byte value) {
        return source.indexOf(fromIndex, toIndex, value);
    }

    @Override
    public int bytesBefore(byte value) {
        return source.bytesBefore(value);
    }

    @Override
    public int bytesBefore(int length, byte value) {
        return source.bytesBefore(length, value);
    }

    @Override
    public int bytesBefore(int index, int length, byte value) {
        return source.bytesBefore(index, length, value);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor processor) {
        return source.forEachByte(processor);
    }

    @Override
    public int forEachByte(int index, int length, io.netty.util.ByteProcessor processor) {
        return source.forEachByte(index, length, processor);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor processor) {
        return source.forEachByteDesc(processor);
    }

    @Override
    public int forEachByteDesc(int index, int length, io.netty.util.ByteProcessor processor) {
        return source.forEachByteDesc(index, length, processor);
    }

    @Override
    public io.netty.buffer.ByteBuf copy() {
        io.netty.buffer.ByteBuf r = source.copy();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf copy(int index, int length) {
        io.netty.buffer.ByteBuf r = source.copy(index, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf slice() {
        io.netty.buffer.ByteBuf r = source.slice();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice() {
        io.netty.buffer.ByteBuf r = source.retainedSlice();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf slice(int index, int length) {
        io.netty.buffer.ByteBuf r = source.slice(index, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice(int index, int length) {
        io.netty.buffer.ByteBuf r = source.retainedSlice(index, length);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf duplicate() {
        io.netty.buffer.ByteBuf r = source.duplicate();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedDuplicate() {
        io.netty.buffer.ByteBuf r = source.retainedDuplicate();
        return r == source ? this : r;
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int index, int length) {
        return source.nioBuffer(index, length);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int index, int length) {
        return source.internalNioBuffer(index, length);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int index, int length) {
        return source.nioBuffers(index, length);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public java.lang.String toString(java.nio.charset.Charset charset) {
        return source.toString(charset);
    }

    @Override
    public java.lang.String toString(int index, int length, java.nio.charset.Charset charset) {
        return source.toString(index, length, charset);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        return source.equals(obj);
    }

    @Override
    public int compareTo(io.netty.buffer.ByteBuf buffer) {
        return source.compareTo(buffer);
    }

    @Override
    public java.lang.String toString() {
        return source.toString();
    }

    @Override
    public io.netty.buffer.ByteBuf retain(int increment) {
        io.netty.buffer.ByteBuf r = source.retain(increment);
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf retain() {
        io.netty.buffer.ByteBuf r = source.retain();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf touch() {
        io.netty.buffer.ByteBuf r = source.touch();
        return r == source ? this : r;
    }

    @Override
    public io.netty.buffer.ByteBuf touch(java.lang.Object hint) {
        io.netty.buffer.ByteBuf r = source.touch(hint);
        return r == source ? this : r;
    }

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int decrement) {
        return source.release(decrement);
    }
}
