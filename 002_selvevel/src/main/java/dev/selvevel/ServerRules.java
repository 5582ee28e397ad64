package dev.selvevel;

import net.minecraft.class_2561;

/** Rules a server can set by hiding formatting-code sentinels in a chat message: fair play (cave slices show only what the
 *  player has seen, and the radar is off), an exemption of the nether from fair play, no minimap, and a reset of all of
 *  them. Everything is cleared again on disconnect. */
public final class ServerRules {
    /**
     * Each sentinel is matched with contains anywhere in the message text, so one message can
     * carry several rules.
     */
    static final String FAIR_PLAY = "§f§a§i§r§x§a§e§r§o";

    static final String RESET = "§r§e§s§e§t§x§a§e§r§o";
    static final String NETHER_ALLOWED = "§x§a§e§r§o§m§m§n§e§t§h§e§r§i§s§f§a§i§r";
    static final String NO_MINIMAP = "§n§o§m§i§n§i§m§a§p";

    private static boolean fairPlay;
    private static boolean netherAllowed;
    private static boolean noMinimap;

    /** Forces fog of war whatever the server says; starts from the {@code selvevel.fogOfWar} system property. */
    private static boolean alwaysFogOfWar = Boolean.getBoolean("selvevel.fogOfWar");

    private ServerRules() {
    }

    public static void onServerMessage(final class_2561 message) {
        final String text = message.getString();
        // RESET is handled first, so a message carrying RESET and another sentinel ends with that
        // other rule set.
        if (text.contains(RESET)) {
            fairPlay = false;
            netherAllowed = false;
            noMinimap = false;
        }
        if (text.contains(FAIR_PLAY)) {
            fairPlay = true;
            Selvevel.LOGGER.info("Server asked for fair play: cave slices show only what you've seen, and the radar is off");
        }
        if (text.contains(NETHER_ALLOWED)) {
            netherAllowed = true;
        }
        if (text.contains(NO_MINIMAP)) {
            noMinimap = true;
            Selvevel.LOGGER.info("Server disabled minimaps");
        }
    }

    public static void onDisconnect() {
        // alwaysFogOfWar is a client setting and survives disconnect.
        fairPlay = false;
        netherAllowed = false;
        noMinimap = false;
    }

    /** Whether only seen places may show; the nether is exempt from fair play when the server allows it. */
    public static boolean fogOfWar(final boolean nether) {
        // The forced fog overrides the nether exemption.
        return alwaysFogOfWar || (fairPlay && !(nether && netherAllowed));
    }

    /** The radar is off under fair play. */
    public static boolean radarAllowed() {
        // Depends only on fairPlay, so the nether exemption does not turn the radar back on.
        return !fairPlay;
    }

    /** Whether the minimap may be shown at all. */
    public static boolean minimapAllowed() {
        return !noMinimap;
    }

    public static void setAlwaysFogOfWar(final boolean value) {
        ServerRules.alwaysFogOfWar = value;
    }

    public static boolean alwaysFogOfWar() {
        return alwaysFogOfWar;
    }

}
