// Stand-in for brigadier's Message: a text that has a plain string.
package com.mojang.brigadier;

public interface Message {

    String getString();
}
