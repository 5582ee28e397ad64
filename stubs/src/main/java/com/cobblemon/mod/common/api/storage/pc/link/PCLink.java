// Stand-in for Cobblemon's PCLink: lets a player use a PC remotely while isPermitted holds.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.UUID;

import net.minecraft.class_3222;

public class PCLink {
    private final PCStore pc;
    private final UUID playerID;

    public PCLink(PCStore pc, UUID playerID) {
        this.pc = pc;
        this.playerID = playerID;
    }

    public PCStore getPc() {
        return pc;
    }

    public UUID getPlayerID() {
        return playerID;
    }

    public boolean isPermitted(class_3222 player) {
        return player.method_5667().equals(playerID);
    }
}
