// Stand-in for Minecraft's PlayerScreenHandler (intermediary class_1723): the in-process client reads the server
// player's inventory directly, so there are no changes to push.
package net.minecraft;

public class class_1723 {

    /** sendContentUpdates: nothing to send here. */
    public void method_7623() { }
}
