package com.weltefen.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

/**
 * Base contract for WELTEFEN networking packets: an identifier plus a payload
 * written into a packet buffer.
 */
public interface WELTEFENPacket {

    /** Packet identifier used when checking and sending over Fabric networking. */
    class_2960 id();

    /** Writes this packet's payload into the buffer. */
    void write(class_2540 buf);
}
