package com.norlario.client;

import com.cobblemon.mod.common.CobblemonSounds;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/** Owns the phone-only sounds. */
public final class PhoneAudio {
    private static boolean opened;
    private static int opens;
    private static int closes;

    /**
     * Sounds and counts change only on a real state change, so repeated open or close calls stay
     * silent.
     */
    public static void open(){if(!opened){opened=true;opens++;play("phone_open");}}
    public static void close(){if(opened){opened=false;closes++;play("phone_close");}}
    public static void enterSection(){class_310.method_1551().method_1483().method_4873(class_1109.method_4758(CobblemonSounds.POKEDEX_CLICK,1));}
    /** Marks the phone as closed without playing the close sound. */
    public static void handOff(){opened=false;}
    /**
     * Same effect as handOff: clears the state with no sound.
     */
    public static void reset(){opened=false;}
    public static int openCount(){return opens;}
    public static int closeCount(){return closes;}

    /**
     * Looks up a sound event in the norlario namespace.
     */
    private static void play(String id){
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(class_3414.method_47908(class_2960.method_60655("norlario",id)),1));
    }
}
