// Stand-in for the Waystones mod's event fired on a client when the server tells it that one of its waystones changed
// (activated or renamed).
package net.blay09.mods.waystones.api.event;

public record WaystoneUpdateReceivedEvent() {
}
