package com.weltefen.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;

/** Mise en forme des messages de chat : specs %, valeurs en style clé, commandes cliquables. */
class ChatStyleTest {

    private static List<class_2558> clicks(class_5250 text) {
        return text.method_10855().stream().map(c -> c.method_10866().method_10970()).filter(Objects::nonNull).toList();
    }

    @Test
    void fillsImplicitAndPositionalSpecsInKeyStyle() {
        class_5250 text = ChatStyle.body("%2$s then %s, %s", "a", "b");
        // A positional spec does not advance the implicit index.
        assertEquals("b then a, b", text.getString());
        // The first part is the value b, not literal text, since the pattern opens with a spec.
        class_2561 value = text.method_10855().get(0);
        assertEquals(class_124.field_1054.method_532(), value.method_10866().method_10973().method_27716());
    }

    @Test
    void handlesEscapesMismatchesAndWidths() {
        // When args are given, %% becomes % and %n becomes a newline.
        assertEquals("5% done\n", ChatStyle.body("%d%% done%n", 5).getString());
        // Without args the pattern is kept as written.
        assertEquals("100%% sure", ChatStyle.body("100%% sure").getString());
        // %d given a String shows the raw value; a missing value is empty.
        assertEquals("abc coins, ", ChatStyle.body("%d coins, %s", "abc").getString());
        // A component under a width is flattened and padded.
        assertEquals("[   ab]", ChatStyle.body("[%5s]", class_2561.method_43470("ab")).getString());
    }

    @Test
    void makesSlashCommandsClickable() {
        String pattern = "Type /weltefen confirm now or /weltefen sell <qty> <price>.";
        class_5250 text = ChatStyle.body(pattern);
        // Making commands clickable leaves the visible text unchanged.
        assertEquals(pattern, text.getString());
        List<class_2558> clicks = clicks(text);
        assertEquals(2, clicks.size());
        assertEquals(class_2558.class_2559.field_11750, clicks.get(0).method_10845());
        // The click stops before "now" and carries only the command.
        assertEquals("/weltefen confirm", clicks.get(0).method_10844());
        // A command still waiting for its values suggests up to the first placeholder.
        assertEquals(class_2558.class_2559.field_11745, clicks.get(1).method_10845());
        // The trailing space is kept, ready for the first value.
        assertEquals("/weltefen sell ", clicks.get(1).method_10844());
        // Neither "and/or" nor a command passed as a value is clickable.
        assertTrue(clicks(ChatStyle.body("and/or %s", "/pay bob 5")).isEmpty());
    }
}
