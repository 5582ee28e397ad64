// Stand-in for Balm's entry point (the library the Waystones mod is built on): its one event bus, Balm.getEvents().
package net.blay09.mods.balm.api;

import net.blay09.mods.balm.api.event.BalmEvents;

public final class Balm {
    private static final BalmEvents EVENTS = new BalmEvents();

    private Balm() {
    }

    public static BalmEvents getEvents() {
        return EVENTS;
    }
}
