// Stand-in for Cobblemon's PoseType: the model pose a Pokémon is drawn in.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
