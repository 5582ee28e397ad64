// Stand-in for Cobblemon's FloatingState: per-portrait animation state (inert here).
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState {
}
