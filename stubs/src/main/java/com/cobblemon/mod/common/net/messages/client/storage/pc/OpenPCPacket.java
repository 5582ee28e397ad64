// Stand-in for Cobblemon's OpenPCPacket: opens Cobblemon's PC screen on the client; here sending only logs it.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import net.minecraft.class_3222;

import org.slf4j.LoggerFactory;

public class OpenPCPacket {
    private final PCStore pc;

    public OpenPCPacket(PCStore pc) {
        this.pc = pc;
    }

    public void sendToPlayer(class_3222 player) {
        LoggerFactory.getLogger("Cobblemon").info("OpenPCPacket({}) sent to {}", pc.getUuid(), player.method_5667());
    }
}
