// Stand-in for Minecraft's NbtCompound (intermediary class_2487): keyed values with defaults for missing keys,
// a value equality, and an own binary form used by the packet buffer and for saved files.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {

    /** Codec of compounds, handed to persistent attachments. */
    public static final Codec<class_2487> field_25128 = new Codec<>() {};

    /** Values: Integer, Long, Double, Byte (booleans), String, UUID, or a nested class_2487 / class_2499. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10544(String key, long value) { values.put(key, value); }
    public void method_10582(String key, String value) { values.put(key, value); }
    public void method_10556(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void method_10549(String key, double value) { values.put(key, value); }
    public void method_25927(String key, UUID value) { values.put(key, value); }

    public class_2520 method_10566(String key, class_2520 value) {
        return values.put(key, value) instanceof class_2520 old ? old : null;
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public int method_10550(String key) { return number(key).intValue(); }
    public long method_10537(String key) { return number(key).longValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }
    public boolean method_10577(String key) { return number(key).byteValue() != 0; }
    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }

    /** Throws on a missing key or another type, as the game does; callers check {@link #method_25928} first. */
    public UUID method_25926(String key) {
        if (values.get(key) instanceof UUID u) return u;
        throw new IllegalArgumentException("No UUID at key " + key);
    }

    public boolean method_25928(String key) { return values.get(key) instanceof UUID; }

    /** The stored compound (live), or a fresh empty one that is not stored. */
    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** The stored list (live) when its elements have the given type id (10 = compound); an empty list otherwise. */
    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || typeOf(list.get(0)) == type)) return list;
        return new class_2499();
    }

    public boolean method_10545(String key) { return values.containsKey(key); }
    public boolean method_33133() { return values.isEmpty(); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2520 e ? e.method_10707() : v));
        return copy;
    }

    @Override public class_2487 method_10707() { return method_10553(); }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && values.equals(c.values); }
    @Override public int hashCode() { return values.hashCode(); }

    // ---- own binary form: a type byte, then the value; a compound body is (true, key, typed value)* then false

    private static int typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Double) return 6;
        if (v instanceof String) return 8;
        if (v instanceof class_2499) return 9;
        if (v instanceof class_2487) return 10;
        // Type 11 is a UUID here; the game stores a UUID as an int array (also id 11).
        if (v instanceof UUID) return 11;
        throw new IllegalStateException("Unknown NBT value " + v);
    }

    private static void writeString(DataOutput out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInput in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writeValue(DataOutput out, Object v) throws IOException {
        out.writeByte(typeOf(v));
        if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long l) out.writeLong(l);
        else if (v instanceof Double d) out.writeDouble(d);
        else if (v instanceof String s) writeString(out, s);
        else if (v instanceof UUID u) { out.writeLong(u.getMostSignificantBits()); out.writeLong(u.getLeastSignificantBits()); }
        else if (v instanceof class_2499 list) { out.writeInt(list.size()); for (class_2520 e : list) writeValue(out, e); }
        else ((class_2487) v).writeBody(out);
    }

    private static Object readValue(DataInput in, int type) throws IOException {
        return switch (type) {
            case 1 -> in.readByte();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 6 -> in.readDouble();
            case 8 -> readString(in);
            case 11 -> new UUID(in.readLong(), in.readLong());
            case 9 -> {
                class_2499 list = new class_2499();
                for (int n = in.readInt(); n > 0; n--) list.add((class_2520) readValue(in, in.readByte()));
                yield list;
            }
            case 10 -> readBody(in);
            default -> throw new IOException("Bad NBT type " + type);
        };
    }

    private void writeBody(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeBoolean(true);
            writeString(out, e.getKey());
            writeValue(out, e.getValue());
        }
        out.writeBoolean(false);
    }

    private static class_2487 readBody(DataInput in) throws IOException {
        class_2487 c = new class_2487();
        while (in.readBoolean()) {
            String key = readString(in);
            c.values.put(key, readValue(in, in.readByte()));
        }
        return c;
    }

    /** Writes this compound (packet buffer and files). */
    void write(DataOutput out) throws IOException { writeValue(out, this); }

    /** Reads a compound written by {@link #write}. */
    static class_2487 read(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Not an NBT compound");
        return readBody(in);
    }

    /** Stand-in helper: reads a compound saved by {@link #writeFile}; a missing or bad file throws UncheckedIOException. */
    public static class_2487 readFile(Path file) {
        try {
            // Files use this class's own form, not the game's gzipped NBT, so game save files do
            // not load here.
            return read(new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in helper: saves this compound to {@code file} (parent folders created, file replaced). */
    public void writeFile(Path file) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(new DataOutputStream(bytes));
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
