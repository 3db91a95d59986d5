// Stand-in for Fabric API's FabricItemGroupEntries: plain, the host has no creative tabs.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1935;

public class FabricItemGroupEntries implements class_1761.class_7704 {

    /**
     * Discards the item; Fabric's entries add it to the creative tab.
     */
    @Override public void method_45421(class_1935 item) {
    }
}
