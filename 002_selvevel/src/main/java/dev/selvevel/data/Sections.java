package dev.selvevel.data;

import net.minecraft.class_2680;
import net.minecraft.class_2841;

import org.jspecify.annotations.Nullable;

/** Helpers for reading paletted block-state containers. */
final class Sections {
	private Sections() {}

	/** The state filling {@code states} when it holds a single one, or null when it has several states. */
	static @Nullable class_2680 singleValue(class_2841<class_2680> states) {
		// When the check passes, the state at the container's first position is taken to fill all
		// of it.
		return states.method_12327() < 512 ? states.method_12321(0, 0, 0) : null;
	}
}
