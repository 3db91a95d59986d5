// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growable byte buffer with a write and a read
// position, the few ByteBuf members the mod calls (reading past what was written throws, as netty does), and the
// game's symmetric write/read pairs (strings, VarInts, enums, NBT compounds).
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {

    private static final int MAX_STRING = 32767;

    private byte[] data = new byte[256];
    private int writerIndex;
    private int readerIndex;

    /** The buffer as streams, for the NBT form. */
    private final OutputStream out = new OutputStream() {
        @Override public void write(int b) { writeByte(b); }
    };
    private final InputStream in = new InputStream() {
        @Override public int read() { return readByte() & 0xFF; }
    };

    // ---- ByteBuf (writeByte and readByte only for the members below)

    private class_2540 writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
        return this;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public class_2540 writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    /** Big-endian, as netty. */
    public class_2540 writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift));
        return this;
    }

    public long readLong() {
        long value = 0;
        // Reads byte by byte, so a short buffer moves the reader before throwing; netty checks all
        // 8 bytes first.
        for (int i = 0; i < 8; i++) value = (value << 8) | (readByte() & 0xFF);
        return value;
    }

    // ---- the game's write/read pairs

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Writes a string of at most {@code maxLength} chars (VarInt byte length + UTF-8); a longer one throws. */
    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public class_2540 method_10814(String s) { return method_10788(s, MAX_STRING); }

    /** Reads a string written by {@link #method_10788}; one longer than {@code maxLength} chars throws. */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("String too big (" + length + " bytes, max " + maxLength * 3 + ")");
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = readByte();
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return s;
    }

    public String method_19772() { return method_10800(MAX_STRING); }

    public class_2540 method_10817(Enum<?> value) { return method_10804(value.ordinal()); }

    public <T extends Enum<T>> T method_10818(Class<T> enumClass) { return enumClass.getEnumConstants()[method_10816()]; }

    /** Writes a compound, or null. */
    public class_2540 method_10794(class_2487 nbt) {
        try {
            // A leading boolean marks null here; the game writes an end tag instead, then standard
            // NBT.
            writeBoolean(nbt != null);
            if (nbt != null) nbt.write(new DataOutputStream(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Reads a compound written by {@link #method_10794}; null when null was written. */
    public class_2487 method_10798() {
        try {
            // No size cap here, unlike the game's read, which limits compound size.
            return readBoolean() ? class_2487.read(new DataInputStream(in)) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
