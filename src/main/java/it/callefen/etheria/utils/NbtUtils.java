/*
 * Turns an object's marked fields into a compound tag and back by reflection. write and read each
 * pick a branch by the value's or the declared type's class, recursing into collection elements,
 * map values and plain nested objects, which go back through serialize and deserialize. read
 * receives the field's current value, so objects that load themselves and nested plain objects
 * already in place are filled in rather than replaced, and an open declared type falls back to
 * that value's class. The field list is rebuilt on every call, subclass fields before superclass
 * fields.
 */
package it.callefen.etheria.utils;

import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Saves and loads the fields marked {@link AutoSerialize} (in the class and its superclasses).
 * Each field is stored under the annotation's name, or the field name when that is empty. Null
 * values are not written, and keys missing from a tag leave their field unchanged.
 * <p>
 * Supported values: boolean, byte, short, int, long, float, double (and boxes), String, enums (by
 * name), BlockPos, INBTSerializable (this project's or Forge's), lists and sets, maps with String,
 * number or enum keys, and plain objects whose own fields are marked, recursively.
 */
public class NbtUtils {

    /**
     * A null object gives an empty compound, never null, so callers can store the result directly.
     */
    public static CompoundTag serialize(Object obj) {
        CompoundTag tag = new CompoundTag();
        if (obj == null) return tag;

        // Fields come in getFields order: the object's own class first, then each superclass up
        // the chain.
        for (Field field : getFields(obj.getClass())) {
            try {
                // write returns null only for a null value, and the key is then left out. An
                // inaccessible field is skipped silently rather than failing the whole save.
                Tag value = write(field.get(obj), field.getGenericType());
                if (value != null) tag.m_128365_(getKey(field), value);
            } catch (IllegalAccessException ignored) {
            }
        }
        return tag;
    }

    public static void deserialize(Object obj, CompoundTag tag) {
        // Either argument null makes this a no-op; the object keeps every field value it had.
        if (obj == null || tag == null) return;

        for (Field field : getFields(obj.getClass())) {
            String key = getKey(field);
            if (!tag.m_128441_(key)) continue;
            try {
                // The current value is handed in so that read can update an existing object in
                // place, or learn the runtime class when the declared type is open.
                Object value = read(tag.m_128423_(key), field.getGenericType(), field.get(obj));
                // A null result is stored only into reference fields: Field.set with null on a
                // primitive throws, so a primitive field keeps its old value instead. A tag of the
                // wrong kind makes read throw a ClassCastException, for example a string tag read
                // as an int, and the catch below then leaves that field alone.
                if (value != null || !field.getType().isPrimitive()) field.set(obj, value);
            } catch (IllegalAccessException | RuntimeException ignored) {
                // A value of the wrong kind leaves the field as it was.
            }
        }
    }

    /**
     * Walks from the given class up to, but not including, Object. Static fields are skipped even
     * when marked, so only instance state is saved.
     */
    private static List<Field> getFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(AutoSerialize.class) && !Modifier.isStatic(field.getModifiers())) {
                    // Needed so private and final instance fields can be read in serialize and
                    // written in deserialize.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Example: a field named level with an empty annotation value gets the key "level"; the same
     * field annotated with the value "lvl" gets the key "lvl".
     */
    private static String getKey(Field field) {
        String name = field.getAnnotation(AutoSerialize.class).value();
        return name.isEmpty() ? field.getName() : name;
    }

    /**
     * The order of checks matters: the boxed types, String, enums and BlockPos come first, then
     * the two serializable interfaces, then collections and maps, and only what is left falls
     * through to the plain-object case. A Short is widened into an int tag and narrowed again on
     * read.
     */
    private static Tag write(Object value, Type type) {
        if (value == null) return null;

        // true becomes 1 and false becomes 0; read treats any non-zero number as true.
        if (value instanceof Boolean b) return ByteTag.m_128266_((byte) (b ? 1 : 0));
        if (value instanceof Byte b) return ByteTag.m_128266_(b);
        if (value instanceof Short s) return IntTag.m_128679_(s);
        if (value instanceof Integer i) return IntTag.m_128679_(i);
        if (value instanceof Long l) return LongTag.m_128882_(l);
        if (value instanceof Float f) return FloatTag.m_128566_(f);
        if (value instanceof Double d) return DoubleTag.m_128500_(d);
        if (value instanceof String s) return StringTag.m_129297_(s);
        if (value instanceof Enum<?> e) return StringTag.m_129297_(e.name());
        if (value instanceof BlockPos pos) return net.minecraft.nbt.NbtUtils.m_129224_(pos);
        // The project's interface is tested before Forge's, so an object implementing both is
        // written through the project's serializeNBT.
        if (value instanceof INBTSerializable<?> serializable) return serializable.serializeNBT();
        if (value instanceof net.minecraftforge.common.util.INBTSerializable<?> serializable) return serializable.serializeNBT();

        if (value instanceof Collection<?> collection) {
            // Index 0 is the element type; a raw declaration gives Object. Here it is only passed
            // on to nested writes.
            Type elementType = typeArgument(type, 0);
            ListTag list = new ListTag();
            for (Object element : collection) {
                Tag t = write(element, elementType);
                // Null elements are dropped, so a list holding a, null and b saves two entries and
                // reads back with two.
                if (t != null) list.add(t);
            }
            return list;
        }

        if (value instanceof Map<?, ?> map) {
            Type valueType = typeArgument(type, 1);
            CompoundTag compound = new CompoundTag();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Null keys are skipped. Other keys become strings: an enum key by its name,
                // anything else through String.valueOf. For example the Integer 5 becomes "5",
                // which readKey parses back into 5.
                if (entry.getKey() == null) continue;
                Tag t = write(entry.getValue(), valueType);
                String key = entry.getKey() instanceof Enum<?> e ? e.name() : String.valueOf(entry.getKey());
                // Entries whose value is null are left out of the compound.
                if (t != null) compound.m_128365_(key, t);
            }
            return compound;
        }

        // A plain object: its own marked fields.
        return serialize(value);
    }

    /**
     * Returns the value to store in the field. When no class can be resolved, the current value is
     * returned unchanged. The casts to NumericTag, CompoundTag and ListTag throw on a tag of
     * another kind, and that exception reaches deserialize.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Tag tag, Type type, Object current) {
        Class<?> raw = rawClass(type, current);
        // raw is null when the declared type is a wildcard or a type variable and there is no
        // current value to take a class from.
        if (raw == null) return current;
        // Reached only for an Object declaration with no usable current value, as for the elements
        // of a List of Object. A string tag gives its text and a numeric tag its number; any other
        // tag gives current, which is null for elements, so that element is dropped.
        if (raw == Object.class) {
            if (tag instanceof StringTag) return tag.m_7916_();
            return tag instanceof NumericTag numeric ? numeric.m_8103_() : current;
        }

        if (raw == boolean.class || raw == Boolean.class) return ((NumericTag) tag).m_7063_() != 0;
        if (raw == byte.class || raw == Byte.class) return ((NumericTag) tag).m_7063_();
        // A short was saved in an int tag, so it is narrowed back through the numeric accessor
        // here.
        if (raw == short.class || raw == Short.class) return ((NumericTag) tag).m_7053_();
        if (raw == int.class || raw == Integer.class) return ((NumericTag) tag).m_7047_();
        if (raw == long.class || raw == Long.class) return ((NumericTag) tag).m_7046_();
        if (raw == float.class || raw == Float.class) return ((NumericTag) tag).m_7057_();
        if (raw == double.class || raw == Double.class) return ((NumericTag) tag).m_7061_();
        if (raw == String.class) return tag.m_7916_();
        // An unknown enum name keeps the current value. For a collection element current is null,
        // so the element is dropped.
        if (raw.isEnum()) {
            try {
                return Enum.valueOf((Class<? extends Enum>) raw, tag.m_7916_());
            } catch (IllegalArgumentException e) {
                return current;
            }
        }
        if (raw == BlockPos.class) return net.minecraft.nbt.NbtUtils.m_129239_((CompoundTag) tag);

        // An existing object is reused and loads itself in place; otherwise the no-arg constructor
        // is used. If that fails, null is returned and a reference field is set to null.
        if (INBTSerializable.class.isAssignableFrom(raw)) {
            INBTSerializable serializable = (INBTSerializable) (current != null ? current : newInstance(raw));
            if (serializable != null) serializable.deserializeNBT(tag);
            return serializable;
        }
        if (net.minecraftforge.common.util.INBTSerializable.class.isAssignableFrom(raw)) {
            net.minecraftforge.common.util.INBTSerializable serializable =
                    (net.minecraftforge.common.util.INBTSerializable) (current != null ? current : newInstance(raw));
            if (serializable != null) serializable.deserializeNBT(tag);
            return serializable;
        }

        // A new collection is always built, so the old contents are discarded. Set types get a
        // LinkedHashSet, which keeps the tag's element order; every other collection type gets an
        // ArrayList.
        if (Collection.class.isAssignableFrom(raw)) {
            Type elementType = typeArgument(type, 0);
            Collection<Object> collection = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Tag element : (ListTag) tag) {
                Object value = read(element, elementType, null);
                // Elements that read as null are dropped, such as unknown enum names or elements
                // of an unresolvable type.
                if (value != null) collection.add(value);
            }
            return collection;
        }

        if (Map.class.isAssignableFrom(raw)) {
            Type keyType = typeArgument(type, 0);
            Type valueType = typeArgument(type, 1);
            // A fresh instance of the current map's class is used when it has a no-arg
            // constructor, so a TreeMap field stays a TreeMap. Otherwise, or when there is no
            // current value, a HashMap is used. The current entries are not kept.
            Map<Object, Object> map = current instanceof Map<?, ?> ? (Map<Object, Object>) newInstance(current.getClass()) : null;
            if (map == null) map = new HashMap<>();
            CompoundTag compound = (CompoundTag) tag;
            for (String key : compound.m_128431_()) {
                Object mapKey = readKey(key, keyType);
                Object value = read(compound.m_128423_(key), valueType, null);
                // An entry is dropped when its key fails to parse or its value reads as null.
                if (mapKey != null && value != null) map.put(mapKey, value);
            }
            return map;
        }

        // A plain object: its own marked fields.
        Object target = current != null ? current : newInstance(raw);
        // A nested plain object is filled in through deserialize. When it has no current value and
        // cannot be constructed, null is returned.
        if (target != null) deserialize(target, (CompoundTag) tag);
        return target;
    }

    /**
     * Turns a compound key back into the declared key type. A String, Object or unresolvable key
     * type keeps the text, and types not listed below keep it as well. Example for a Map of
     * Integer to String: the key "5" gives 5, while "x" throws NumberFormatException, an
     * IllegalArgumentException, so null is returned and the entry is dropped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readKey(String key, Type keyType) {
        Class<?> raw = rawClass(keyType, null);
        if (raw == null || raw == String.class || raw == Object.class) return key;
        try {
            if (raw == Byte.class) return Byte.parseByte(key);
            if (raw == Short.class) return Short.parseShort(key);
            if (raw == Integer.class) return Integer.parseInt(key);
            if (raw == Long.class) return Long.parseLong(key);
            if (raw == Float.class) return Float.parseFloat(key);
            if (raw == Double.class) return Double.parseDouble(key);
            if (raw.isEnum()) return Enum.valueOf((Class<? extends Enum>) raw, key);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return key;
    }

    /**
     * Index 0 is a collection's element type or a map's key type; index 1 is a map's value type. A
     * raw or non-generic declaration gives Object.
     */
    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType parameterized && parameterized.getActualTypeArguments().length > index)
            return parameterized.getActualTypeArguments()[index];
        return Object.class;
    }

    /** The class to read into: the declared one, or the current value's when the declaration is open. */
    private static Class<?> rawClass(Type type, Object current) {
        // Example: List of String resolves to List. For a wildcard or type variable the current
        // value's class is used when there is one.
        Class<?> raw = null;
        if (type instanceof Class<?> c) raw = c;
        else if (type instanceof ParameterizedType p && p.getRawType() instanceof Class<?> c) raw = c;
        if ((raw == null || raw == Object.class) && current != null) raw = current.getClass();
        return raw;
    }

    /**
     * Uses the no-arg constructor, even a private one. Any failure gives null, and the caller then
     * leaves the value unfilled.
     */
    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
