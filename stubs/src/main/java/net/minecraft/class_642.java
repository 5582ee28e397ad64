// Stand-in for Minecraft's ServerInfo (intermediary class_642): the multiplayer server entry being played.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    private final ServerType serverType;

    public class_642(String name, String address, ServerType serverType) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.serverType = serverType;
    }

    public boolean method_52811() {
        return serverType == ServerType.REALM;
    }

    /** Stand-in for ServerInfo.ServerType: where the entry came from. */
    public enum ServerType {
        LAN,
        REALM,
        OTHER
    }
}
