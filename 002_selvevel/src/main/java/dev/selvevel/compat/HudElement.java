package dev.selvevel.compat;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Something drawn on the HUD.
 */
public interface HudElement {
	/**
	 * Draws this element through graphics, with delta as the caller passes it.
	 */
	void render(class_332 graphics, class_9779 delta);
}
