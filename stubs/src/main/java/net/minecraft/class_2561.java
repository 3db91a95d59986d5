// Stand-in for Minecraft's Text (intermediary class_2561): a chat/GUI text component.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message, class_5348 {

    /** Literal text. */
    static class_5250 method_43470(String text) { return new class_5250(text, null, null); }

    /** Translatable text, resolved through the current language when its string is asked for. */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }

    /** Empty text, the start of an appended chain. */
    static class_5250 method_43473() { return new class_5250("", null, null); }

    /** Mutable copy (content, style and siblings). */
    class_5250 method_27661();

    class_2583 method_10866();

    /** Appended components, in order. */
    List<class_2561> method_10855();

    /** The code points of this text and its siblings, each with its effective style. */
    class_5481 method_30937();
}
