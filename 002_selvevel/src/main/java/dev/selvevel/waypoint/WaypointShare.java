package dev.selvevel.waypoint;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5251;

import org.jspecify.annotations.Nullable;

/**
 * {@link Waypoint} to and from Xaero's {@code xaero-waypoint:} share text, so a shared line in chat
 * can be added with one click and our own waypoints can be shared as such a line.
 */
public final class WaypointShare {

    // [1] name, [2] initials, [3] x, [4] y or ~, [5] z, [6] colour index,
    // [7] Xaero's waypoint set for the dimension.
    private static final Pattern SHARED = Pattern.compile(
            "xaero-waypoint:([^:]{1,160}):([^:]{0,20}):(-?\\d{1,9}):(~|-?\\d{1,5}):(-?\\d{1,9}):(\\d{1,2}):(?:true|false):-?\\d{1,5}:(Internal-[^\\s]{1,200}-waypoints)"
    );
    // Largest coordinates a shared waypoint may carry.
    private static final int MAX_HORIZONTAL = 30_000_000;
    private static final int MAX_VERTICAL = 4096;
    // Longest line we write for the chat.
    private static final int MAX_CHAT = 256;
    // Longest name kept from a shared line or the add command.
    private static final int MAX_NAME = 32;
    /**
     * Initials keep at most two characters, whether they come from a shared line or from the add
     * command.
     */
    private static final int MAX_INITIALS = 2;
    // What a dimension id must look like after converting it back from Xaero's name.
    private static final Pattern DIMENSION_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /** What came out of a shared line. [y] is null when the line has {@code ~}. */
    public record Shared(String name, String initials, int x, Integer y, int z, int colorIndex, String dimension) {
    }

    private WaypointShare() {
    }

    // Share

    /** {@code xaero-waypoint:name:INITIALS:x:y:z:color:false:0:Internal-dim-waypoints}, for the chat;
     * empty when even a shortened name doesn't fit. */
    public static Optional<String> format(Waypoint waypoint) {
        // The tail is built first because only the name is shortened to make the line fit, so
        // initials, coordinates and dimension are always written whole.
        String initials = encode(chatSafe(waypoint.label()));
        String tail = ":" + initials + ":" + waypoint.x + ":" + waypoint.y + ":" + waypoint.z + ":" + colorIndex(waypoint.color) + ":false:0:Internal-" + xaeroDimension(waypoint.dimension) + "-waypoints";
        String name = chatSafe(waypoint.name).trim();
        if (name.isEmpty()) {
            name = "Waypoint";
        }
        String encoded = encode(name);
        // Lengths are measured after encoding because escapes make the text longer: "a-b" is three
        // characters but "a^min^b" is seven. The name loses one character per pass and stops at
        // one. If the line is still over 256, the result is empty.
        while ("xaero-waypoint:".length() + encoded.length() + tail.length() > MAX_CHAT && name.length() > 1) {
            name = cut(name, name.length() - 1);
            encoded = encode(name);
        }
        String line = "xaero-waypoint:" + encoded + tail;
        return line.length() > MAX_CHAT ? Optional.empty() : Optional.of(line);
    }

    // Xaero's escaping for the name and initials fields: `-` becomes `^min^`, `_` becomes `-`,
    // `:` becomes `^col^` and `*` becomes `^ast^`. decode undoes them in reverse order.
    static String encode(String text) {
        // Order matters here. `-` is escaped before `_` turns into `-`, so an underscore never
        // comes back as a minus. For example, "my_base-2" encodes to "my-base^min^2". The output
        // never holds a `:`, which keeps each field inside SHARED's `[^:]` groups.
        return text.replace("-", "^min^").replace("_", "-").replace(":", "^col^").replace("*", "^ast^");
    }

    static String decode(String text) {
        // This runs in the reverse order of encode. `-` goes back to `_` before `^min^` goes back
        // to `-`. The other way round, the restored minus signs would turn into underscores.
        return text.replace("^ast^", "*").replace("^col^", ":").replace("-", "_").replace("^min^", "-");
    }

    /** Drops control characters, the formatting sign and DEL, one code point at a time. */
    static String chatSafe(String text) {
        // Filtering by code point keeps or drops a character outside the basic plane whole.
        // Everything below 32 is dropped, including tab and newline.
        StringBuilder out = new StringBuilder();
        text.codePoints()
                .filter(c -> c >= 32 && c != 0x00A7 && c != 0x7F)
                .forEach(out::appendCodePoint);
        return out.toString();
    }

    // Import, for the chat direction

    /** Empty when the line doesn't contain a shared waypoint, or one that couldn't be a real point. */
    public static Optional<Shared> parse(String text) {
        // This uses find rather than matches, because the share text may sit inside a longer chat
        // line, such as one with a sender prefix. Only the first occurrence is used.
        Matcher m = SHARED.matcher(text);
        if (!m.find()) {
            return Optional.empty();
        }
        // The name is unescaped, stripped, trimmed and capped at 32, then trimmed again because
        // the cut can end on a space. A name that ends up empty rejects the whole line below.
        String name = cut(chatSafe(decode(m.group(1))).trim(), MAX_NAME).trim();
        StringBuilder initials = new StringBuilder();
        // Initials keep only letters and digits, at most two code points, and are upper-cased when
        // the record is built.
        decode(m.group(2))
                .codePoints()
                .filter(Character::isLetterOrDigit)
                .limit(MAX_INITIALS)
                .forEach(initials::appendCodePoint);
        // The pattern caps x and z at 9 digits and y at 5, so parseInt can't overflow and Math.abs
        // below never meets Integer.MIN_VALUE.
        int x = Integer.parseInt(m.group(3));
        int z = Integer.parseInt(m.group(5));
        Integer y = "~".equals(m.group(4)) ? null : Integer.parseInt(m.group(4));
        // The colour index has one or two digits, so 0 to 99. Anything above 15 is rejected below.
        int color = Integer.parseInt(m.group(6));
        // Group 7 always starts with Internal- and ends with -waypoints, so stripping both leaves
        // Xaero's dimension name.
        String xaero = m.group(7).substring("Internal-".length(), m.group(7).length() - "-waypoints".length());
        @Nullable String dimension = ourDimension(xaero);
        if (name.isEmpty()
                || Math.abs(x) > MAX_HORIZONTAL
                || Math.abs(z) > MAX_HORIZONTAL
                || y != null && Math.abs(y) > MAX_VERTICAL
                || color > 15
                || dimension == null) {
            return Optional.empty();
        }
        return Optional.of(new Shared(name, initials.toString().toUpperCase(Locale.ROOT), x, y, z, color, dimension));
    }

    /** [max] characters, never cutting a surrogate pair in half: {@code String.substring} counts
     * UTF-16 units. */
    static String cut(String text, int max) {
        if (text.length() <= max) {
            return text;
        }
        // When the last kept unit would be a high surrogate, its low half sits at [max], so the
        // cut stops one earlier and gives max - 1 units. Callers pass a max of at least 1; format
        // only cuts while the name is longer than one character.
        int end = Character.isHighSurrogate(text.charAt(max - 1)) ? max - 1 : max;
        return text.substring(0, end);
    }

    // Chat decoration

    /** A line that shares a waypoint gets a link appended that runs the add: see [addLink]. */
    public static class_2561 withAddLink(class_2561 message) {
        Optional<Shared> shared = parse(message.getString());
        if (shared.isEmpty()) {
            return message;
        }
        class_310 mc = class_310.method_1551();
        // Without a shared height, use the player's, or 64 when there is no player.
        int y = shared.get().y() != null ? shared.get().y() : (mc.field_1724 != null ? mc.field_1724.method_31478() : 64);
        return message.method_27661().method_27693(" ").method_10852(addLink(shared.get(), y));
    }

    /** The waypoint-add command the add link runs: x, y, z, colour, quoted dimension, quoted
     * initials and the name last. */
    public static String addCommand(Shared shared, int y) {
        // The name goes last because its argument is greedy and takes the rest of the line, spaces
        // included. Dimension and initials are quoted because an unquoted brigadier string reads
        // only letters, digits and _-.+, so a `:` would end it. Empty initials become "".
        return "/selvevel waypoint add " + shared.x() + " " + y + " " + shared.z()
                + " " + shared.colorIndex() + " \"" + shared.dimension() + "\" \"" + shared.initials() + "\" " + shared.name();
    }

    // A green link that runs the add command, with the waypoint in its hover text.
    private static class_2561 addLink(Shared shared, int y) {
        String command = addCommand(shared, y);
        return class_2561.method_43471("selvevel.share.add").method_27694(style -> style
                .method_10977(class_124.field_1060)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43469(
                        "selvevel.share.add_hover", shared.name(), shared.x(), y, shared.z()))));
    }

    // Command: opens the creation screen, adds nothing itself

    public static <S> void register(CommandDispatcher<S> dispatcher) {
        // The argument order here must match addCommand. The argument type limits colour to 0-15,
        // so add needs no check of its own.
        dispatcher.register(LiteralArgumentBuilder.<S>literal("selvevel")
                .then(LiteralArgumentBuilder.<S>literal("waypoint")
                        .then(LiteralArgumentBuilder.<S>literal("add")
                                .then(RequiredArgumentBuilder.<S, Integer>argument("x", IntegerArgumentType.integer())
                                        .then(RequiredArgumentBuilder.<S, Integer>argument("y", IntegerArgumentType.integer())
                                                .then(RequiredArgumentBuilder.<S, Integer>argument("z", IntegerArgumentType.integer())
                                                        .then(RequiredArgumentBuilder.<S, Integer>argument("colour", IntegerArgumentType.integer(0, 15))
                                                                .then(RequiredArgumentBuilder.<S, String>argument("dimension", StringArgumentType.string())
                                                                        .then(RequiredArgumentBuilder.<S, String>argument("initials", StringArgumentType.string())
                                                                                .then(RequiredArgumentBuilder.<S, String>argument("name", StringArgumentType.greedyString())
                                                                                        .executes(WaypointShare::add)))))))))));
    }

    private static <S> int add(CommandContext<S> context) {
        // Nothing is stored here; the waypoint is handed to the edit screen. The name is capped at
        // 32, like a parsed one. Empty initials leave the constructor's initials unchanged.
        String name = StringArgumentType.getString(context, "name");
        Waypoint waypoint = new Waypoint(
                cut(name, MAX_NAME),
                IntegerArgumentType.getInteger(context, "x"),
                IntegerArgumentType.getInteger(context, "y"),
                IntegerArgumentType.getInteger(context, "z"),
                StringArgumentType.getString(context, "dimension"),
                paletteColor(IntegerArgumentType.getInteger(context, "colour")));
        String initials = StringArgumentType.getString(context, "initials");
        if (!initials.isEmpty()) {
            waypoint.initials = cut(initials, MAX_INITIALS);
        }
        class_310 mc = class_310.method_1551();
        // The screen is opened as a task on the client rather than from inside the command.
        mc.method_18858(() -> mc.method_1507(new WaypointEditScreen(null, waypoint, true)));
        return 1;
    }

    // Colour mapping: both directions go through vanilla's sixteen chat colours.

    /** Xaero's colour index to the nearest colour of Selvevel's palette. */
    static int paletteColor(int index) {
        return nearestPaletteColor(chatColor(index));
    }

    /** A colour index (clamped to 0-15) to the RGB of that chat colour. */
    static int chatColor(int index) {
        // Clamping keeps the lookup within indices 0-15 of values(), so an out-of-range index
        // never throws.
        return class_5251.method_27718(class_124.values()[Math.max(0, Math.min(15, index))]).method_27716();
    }

    /** The nearest palette colour to an RGB value. */
    static int nearestPaletteColor(int rgb) {
        // Ties keep the earlier palette entry because of the strict <. The squared distance is at
        // most 3 × 255² = 195075.
        int best = Waypoint.PALETTE[0];
        long bestDistance = Long.MAX_VALUE;
        for (int color : Waypoint.PALETTE) {
            long dr = ((color >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            long dg = ((color >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            long db = (color & 0xFF) - (rgb & 0xFF);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = color;
            }
        }
        return best;
    }

    /** The index of the chat colour closest to a waypoint colour, by euclidean distance in RGB. */
    static int colorIndex(int argb) {
        // Alpha is ignored; only the low 24 bits count. Ties go to the lower index. 15 is only a
        // starting value, replaced on the first pass.
        int best = 15;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < 16; i++) {
            int chat = class_5251.method_27718(class_124.values()[i]).method_27716();
            long dr = ((argb >> 16) & 0xFF) - ((chat >> 16) & 0xFF);
            long dg = ((argb >> 8) & 0xFF) - ((chat >> 8) & 0xFF);
            long db = (argb & 0xFF) - (chat & 0xFF);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /** Our dimension id to the name Xaero uses for its waypoint set. */
    static String xaeroDimension(String id) {
        // For example, "mymod:deep/caves" becomes "dim%mymod$deep%caves", and ourDimension turns
        // it back.
        return switch (id) {
            case "minecraft:overworld" -> "overworld";
            case "minecraft:the_nether" -> "the-nether";
            case "minecraft:the_end" -> "the-end";
            // Other dimensions: `:` written as `$` and `/` as `%`, behind a `dim%` prefix.
            default -> "dim%" + id.replace(':', '$').replace('/', '%');
        };
    }

    /** Xaero's dimension name back to the dimension id we key waypoints by; null when it isn't one.
     * The known names are matched case-insensitively. */
    static @Nullable String ourDimension(String xaero) {
        // Only the switch uses the lower-cased text. The dim% prefix and the id after it are taken
        // from the original, and DIMENSION_ID then rejects any upper case.
        String id = switch (xaero.toLowerCase(Locale.ROOT)) {
            case "overworld" -> "minecraft:overworld";
            case "the-nether" -> "minecraft:the_nether";
            case "the-end" -> "minecraft:the_end";
            default -> xaero.startsWith("dim%")
                    ? xaero.substring("dim%".length()).replace('$', ':').replace('%', '/')
                    : null;
        };
        return id != null && DIMENSION_ID.matcher(id).matches() ? id : null;
    }
}
