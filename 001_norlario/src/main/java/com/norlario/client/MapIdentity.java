package com.norlario.client;

import com.norlario.WorldIdentity;

import dev.selvevel.MapSession;
import dev.selvevel.WorldKey;
import dev.selvevel.waypoint.WaypointStore;

import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_642;

/**
 * Identificador de mundo del SERVIDOR de la sesión actual.
 */
public final class MapIdentity {

    /**
     * World UUID sent by the multiplayer server. It is null until one arrives and after reset.
     */
    private static UUID remote;

    static UUID received() {
        return remote;
    }

    // Sesión nueva: borra el id de mundo del servidor anterior.
    public static void reset() {
        remote = null;
        WaystoneSyncClient.reset();   // limpia la caché de waystones del mundo anterior
        // Cierra la sesión del mapa del mundo anterior.
        MapSession.close();
        // Se vuelve a obtener la tienda de waypoints tras cerrar la sesión.
        WaypointStore.get();
    }

    // Identidad del mundo servidor en multi. Si cambia respecto a la anterior, se reinician waystones y sesión del mapa.
    public static void receive(UUID id) {
        // Only a change between two known ids clears the state. The first id after a reset, or a
        // repeat of the same id, keeps the cache and map session.
        if (remote != null && !remote.equals(id)) {
            WaystoneSyncClient.reset();
            MapSession.close();
        }
        remote = id;
    }

    /** Identidad duradera del mundo servidor en la sesión actual, o null cuando no hay soporte. */
    public static String current(class_638 active) {
        if (active == null) {
            return null;
        }
        class_310 client = class_310.method_1551();
        class_1132 server = client.method_1576();
        // On an integrated server, the key is built from the save folder name plus the stored
        // world UUID. It is null while that UUID is unknown.
        if (server != null) {
            UUID local = WorldIdentity.known(server);
            return local == null ? null
                    : WorldKey.key("norlario-sp", server.method_27050(
                    class_5218.field_24188).toAbsolutePath().normalize().getFileName()
                    + ":" + local);
        }
        // On multiplayer, the key is built from the server entry and the received UUID. It is null
        // if either is missing. Different prefixes keep single-player and multiplayer keys apart.
        class_642 entry = client.method_1558();
        return remote == null || entry == null ? null
                : WorldKey.key("norlario-mp", entry.field_3761 + ":" + remote);
    }
}
