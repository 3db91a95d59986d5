package com.weltefen.network.packets;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Préférence de langue du joueur : "auto" ou un code de langue (16 caractères au plus).
 */
public record LanguagePrefC2S(String mode) implements WELTEFENPacket {

    public static final class_2960 ID = WELTEFENMod.id("language_pref");

    /**
     * A null mode falls back to "auto", so write never receives null.
     */
    public LanguagePrefC2S {
        if (mode == null) mode = "auto";
    }

    @Override public class_2960 id() { return ID; }

    /**
     * The limit of 16 must stay equal in write and read; longer strings are rejected rather than
     * truncated.
     */
    @Override public void write(class_2540 buf) { buf.method_10788(mode, 16); }

    public static LanguagePrefC2S read(class_2540 buf) { return new LanguagePrefC2S(buf.method_10800(16)); }
}
