// Stand-in for Fabric API's AttachmentTarget: Fabric adds it to entities; the stand-in server player
// (class_3222) implements these with its own map.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentTarget {

    default boolean hasAttached(AttachmentType<?> type) {
        throw new UnsupportedOperationException("not an attachment holder");
    }

    default <A> A getAttached(AttachmentType<A> type) {
        throw new UnsupportedOperationException("not an attachment holder");
    }

    default <A> A setAttached(AttachmentType<A> type, A value) {
        throw new UnsupportedOperationException("not an attachment holder");
    }

    default <A> A removeAttached(AttachmentType<A> type) {
        throw new UnsupportedOperationException("not an attachment holder");
    }
}
