// Stand-in for Cobblemon's PCLinkManager: the remote PC links by player; a link no longer permitted is dropped when used.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class PCLinkManager {
    public static final PCLinkManager INSTANCE = new PCLinkManager();

    private final Map<UUID, PCLink> links = new ConcurrentHashMap<>();

    private PCLinkManager() {}

    public PCLink getLink(UUID playerID) {
        return links.get(playerID);
    }

    public void addLink(PCLink link) {
        links.put(link.getPlayerID(), link);
    }

    public void removeLink(UUID playerID) {
        links.remove(playerID);
    }

    /** The linked PC the player may use now, or null (and the link removed) when it is not permitted. */
    public PCStore getPC(class_3222 player) {
        PCLink link = getLink(player.method_5667());
        if (link == null) {
            return null;
        }
        if (!link.isPermitted(player)) {
            removeLink(player.method_5667());
            return null;
        }
        return link.getPc();
    }
}
