// Stand-in for Minecraft's Entity (intermediary class_1297): an entity with a network id, UUID, type, world and position.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    public int field_6012; // age in ticks
    private final class_1299<?> type;
    private final class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z, lastX, lastY, lastZ;
    private float yaw, pitch, lastYaw, lastPitch;
    private int permissionLevel;
    private boolean removed, invisible;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** Ages the entity and remembers its position for interpolation. */
    public void method_5773() {
        field_6012++;
        lastX = x;
        lastY = y;
        lastZ = z;
        lastYaw = yaw;
        lastPitch = pitch;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_2561 method_5477() {
        return type.method_5897();
    }

    public class_2561 method_5476() {
        // Here the display name is just the plain name; the game's display name also adds team
        // formatting and a hover event.
        return method_5477();
    }

    /** Whether the entity may run commands of this permission level (2 for /tp, 4 for operators). */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public boolean method_5805() {
        return !removed;
    }

    public void method_31472() {
        removed = true;
    }

    public boolean method_5767() {
        return invisible;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    /** Invisible entities are hidden from players who are not spectators. */
    public boolean method_5756(class_1657 player) {
        // Unlike the game, no scoreboard team is checked here, so a teammate who may see invisible
        // friends still gets true.
        return !player.method_7325() && method_5767();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return class_3532.method_15357(x);
    }

    public int method_31478() {
        return class_3532.method_15357(y);
    }

    public int method_31479() {
        return class_3532.method_15357(z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(method_19538());
    }

    public class_243 method_33571() {
        // The eye height is fixed per type in this stub; the game's depends on the entity's
        // current pose and baby scale.
        return new class_243(x, y + type.eyeHeight, z);
    }

    /** The position between the last tick's and the current one. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(lastX + (x - lastX) * tickDelta, lastY + (y - lastY) * tickDelta, lastZ + (z - lastZ) * tickDelta);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the entity without interpolation from where it was. */
    public void method_24203(double x, double y, double z) {
        method_5814(x, y, z);
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    /** The yaw between the last tick's and the current one. */
    public float method_5705(float tickDelta) {
        return tickDelta == 1.0f ? yaw : lastYaw + (yaw - lastYaw) * tickDelta;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_5695(float tickDelta) {
        return tickDelta == 1.0f ? pitch : lastPitch + (pitch - lastPitch) * tickDelta;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The unit vector the entity looks along. */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored in this stub, so the current pitch and yaw are used; the game
        // interpolates both first.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public float method_17681() {
        return type.width;
    }

    public float method_17682() {
        return type.height;
    }

    public class_238 method_5829() {
        double half = type.width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public float method_5739(class_1297 entity) {
        double dx = x - entity.x, dy = y - entity.y, dz = z - entity.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
