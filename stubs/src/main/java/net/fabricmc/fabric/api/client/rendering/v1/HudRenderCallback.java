// Stand-in for Fabric API's HudRenderCallback: fired by the game stand-in each frame after the HUD is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            listeners -> (drawContext, tickCounter) -> { for (HudRenderCallback l : listeners) l.onHudRender(drawContext, tickCounter); });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
