/*
 * Carries the outcome of a server action to the client as a success flag, a message key and string
 * arguments. from turns a server OpResult into this record by flattening each argument to text.
 * write and read encode the fields in the same order, and the compact constructor replaces a null
 * key or argument array, so both are always usable.
 */
package com.weltefen.network.packets;

import com.weltefen.WELTEFENMod;
import com.weltefen.network.WELTEFENPacket;
import com.weltefen.util.OpResult;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** Résultat d'une action (messages traduits via clé + args). */
public record ActionResultS2C(boolean success, String messageKey, String[] args) implements WELTEFENPacket {

    public static final class_2960 ID = WELTEFENMod.id("action_result");

    public ActionResultS2C {
        if (messageKey == null) messageKey = "";
        if (args == null) args = new String[0];
    }

    /** Convertit le résultat serveur (args peut contenir des composants texte) en strings. */
    public static ActionResultS2C from(OpResult result) {
        Object[] raw = result.args();
        String[] strs = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            Object o = raw[i];
            // Text components contribute their rendered string and anything else goes through
            // String.valueOf, so a null argument becomes the four-letter string "null".
            if (o instanceof class_2561 c) strs[i] = c.getString();
            else strs[i] = String.valueOf(o);
        }
        return new ActionResultS2C(result.success(), result.messageKey(), strs);
    }

    @Override public class_2960 id() { return ID; }

    @Override public void write(class_2540 buf) {
        buf.writeBoolean(success);
        buf.method_10814(messageKey);
        buf.method_10804(args.length);
        // A null element is written as an empty string, so read never produces null arguments.
        for (String arg : args) buf.method_10814(arg == null ? "" : arg);
    }

    public static ActionResultS2C read(class_2540 buf) {
        boolean success = buf.readBoolean();
        String key = buf.method_19772();
        int n = buf.method_10816();
        String[] args = new String[n];
        for (int i = 0; i < n; i++) args[i] = buf.method_19772();
        return new ActionResultS2C(success, key, args);
    }
}
