// Stand-in for Fabric API's AttachmentType<A>: the key of a per-target data attachment.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.class_2960;

public interface AttachmentType<A> {
    class_2960 identifier();
}
