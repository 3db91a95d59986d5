// Stand-in for DataFixerUpper's Codec<A>: only named (the NBT compound codec handed to persistent attachments).
package com.mojang.serialization;

public interface Codec<A> {
}
