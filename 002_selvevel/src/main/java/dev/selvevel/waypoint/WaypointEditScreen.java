/*
 * Edits one waypoint through a form. method_25426 builds the fields and buttons, reusing any
 * earlier field's text so a rebuild keeps drafts. validate keeps the coordinate fields and action
 * buttons in step, and rendering and click tests share the swatch grid placed there. The waypoint
 * itself is left alone until save copies the fields into it; share and teleport work on a fresh
 * copy from shown. method_25419 hands control back to parent, which may be null.
 */
package dev.selvevel.waypoint;

import dev.selvevel.render.MapIcons;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;

import org.jspecify.annotations.Nullable;

/**
 * Edits a waypoint's name, initials, position, colour and visibility. Colours come from a fixed palette.
 */
public final class WaypointEditScreen extends class_437 {

	private static final int SWATCH = 16;
	private static final int SWATCH_GAP = 4;
	/**
	 * Text colour for a coordinate field that will not parse; fields that parse go back to
	 * 0xE0E0E0.
	 */
	private static final int INVALID_TEXT = 0xFFFF0000;

	private final @Nullable class_437 parent;
	private final Waypoint waypoint;
	/**
	 * Chooses between the short and full button rows, and whether save adds to the store or only
	 * reports a change.
	 */
	private final boolean isNew;

	private class_342 name;
	private class_342 initials;
	private class_342 x;
	private class_342 y;
	private class_342 z;
	/**
	 * Null until the buttons are built, and share and teleport stay null for a new waypoint, which
	 * is why validate checks each one.
	 */
	private @Nullable class_4185 save;
	private @Nullable class_4185 share;
	private @Nullable class_4185 teleport;

	/**
	 * Working copies of colour and visibility; the waypoint keeps its old values until save.
	 */
	private int color;
	private boolean visible;
	/**
	 * Top-left of the swatch grid, read by both rendering and clicked so that what is drawn and
	 * what is hit line up.
	 */
	private int swatchX;
	private int swatchY;

	public WaypointEditScreen(final @Nullable class_437 parent, final Waypoint waypoint, final boolean isNew) {
		super(class_2561.method_43471(isNew ? "selvevel.waypoint.new" : "selvevel.waypoint.edit"));
		this.parent = parent;
		this.waypoint = waypoint;
		this.isNew = isNew;
		this.color = waypoint.color;
		this.visible = waypoint.visible;
	}

	@Override
	protected void method_25426() {
		int cx = this.field_22789 / 2;
		// The form hangs from this point, 92 above the vertical centre. method_25394 recomputes
		// the same values, so both must change together.
		int top = this.field_22790 / 2 - 92;
		// Limits are 32 characters for the name, 2 for initials and 9 for each coordinate.
		this.name = this.field(cx - 100, top + 16, 156, draft(this.name, this.waypoint.name), "selvevel.waypoint.name", 32);
		this.initials = this.field(cx + 60, top + 16, 40, draft(this.initials, this.waypoint.initials), "selvevel.waypoint.initials", 2);
		this.x = this.field(cx - 100, top + 56, 64, draft(this.x, Integer.toString(this.waypoint.x)), "selvevel.waypoint.x", 9);
		this.y = this.field(cx - 32, top + 56, 64, draft(this.y, Integer.toString(this.waypoint.y)), "selvevel.waypoint.y", 9);
		this.z = this.field(cx + 36, top + 56, 64, draft(this.z, Integer.toString(this.waypoint.z)), "selvevel.waypoint.z", 9);
		// Only the coordinate fields revalidate on each edit, since any name or initials text is
		// accepted.
		this.x.method_1863(value -> this.validate());
		this.y.method_1863(value -> this.validate());
		this.z.method_1863(value -> this.validate());

		// Row width for half the palette per row, with no gap after the last swatch. With 16
		// colours this is 8 * 20 - 4 = 156, centred on cx.
		int swatches = (SWATCH + SWATCH_GAP) * (Waypoint.PALETTE.length / 2) - SWATCH_GAP;
		this.swatchX = cx - swatches / 2;
		this.swatchY = top + 92;

		// The toggle flips only the working flag and relabels itself; nothing is stored until
		// save.
		this.method_37063(class_4185.method_46430(this.visibilityLabel(), button -> {
			this.visible = !this.visible;
			button.method_25355(this.visibilityLabel());
		}).method_46434(cx - 100, top + 140, 200, 20).method_46431());

		int buttons = top + 168;
		if (this.isNew) {
			this.save = this.method_37063(class_4185.method_46430(class_2561.method_43471("selvevel.waypoint.save"), button -> this.save())
				.method_46434(cx - 100, buttons, 98, 20)
				.method_46431());
			this.method_37063(class_4185
				.method_46430(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
				.method_46434(cx + 2, buttons, 98, 20)
				.method_46431());
		} else {
			this.save = this.method_37063(class_4185.method_46430(class_2561.method_43471("selvevel.waypoint.save"), button -> this.save())
				.method_46434(cx - 100, buttons, 64, 20)
				.method_46431());
			this.method_37063(class_4185.method_46430(class_2561.method_43471("selvevel.waypoint.delete"), button -> this.delete())
				.method_46434(cx - 32, buttons, 64, 20)
				.method_46431());
			this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
				.method_46434(cx + 36, buttons, 64, 20)
				.method_46431());
			this.share = this.method_37063(class_4185
				.method_46430(class_2561.method_43471("selvevel.waypoint.share"), button -> this.share())
				.method_46434(cx - 100, buttons + 24, 98, 20)
				.method_46431());
			this.teleport = this.method_37063(class_4185
				.method_46430(class_2561.method_43471("selvevel.waypoint.teleport"), button -> this.teleport())
				.method_46434(cx + 2, buttons + 24, 98, 20)
				.method_46431());
		}
		// Runs after the buttons exist, so their enabled state matches the starting field text.
		this.validate();
		this.method_48265(this.name);
	}

	// Keeps what was typed when the screen is rebuilt on resize; the saved value fills a fresh field.
	private static String draft(final @Nullable class_342 box, final String saved) {
		return box != null ? box.method_1882() : saved;
	}

	/** Colours unreadable coordinates red and disables the buttons that need them. */
	private void validate() {
		// All three fields are checked and coloured even after one fails, so each shows its own
		// state.
		boolean valid = true;
		for (class_342 box : new class_342[] {this.x, this.y, this.z}) {
			boolean reads = parse(box.method_1882()) != null;
			box.method_1868(reads ? 0xE0E0E0 : INVALID_TEXT);
			valid &= reads;
		}
		if (this.save != null) {
			// Save and share need all three numbers. Teleport also needs the server to offer tp,
			// which is rechecked on every edit.
			this.save.field_22763 = valid;
		}
		if (this.share != null) {
			this.share.field_22763 = valid;
		}
		if (this.teleport != null) {
			this.teleport.field_22763 = valid && canTeleport();
		}
	}

	private class_342 field(final int x, final int y, final int width, final String value, final String hint, final int maxLength) {
		class_342 box = new class_342(this.field_22793, x, y, width, 20, class_2561.method_43471(hint));
		box.method_1880(maxLength);
		box.method_1852(value);
		box.method_47404(class_2561.method_43471(hint));
		return this.method_37063(box);
	}

	private class_2561 visibilityLabel() {
		return class_2561.method_43471(this.visible ? "selvevel.waypoint.shown" : "selvevel.waypoint.hidden");
	}

	@Override
	public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float partialTick) {
		super.method_25394(graphics, mouseX, mouseY, partialTick);
		int cx = this.field_22789 / 2;
		// Same anchor as method_25426, so the labels sit just above the fields placed there.
		int top = this.field_22790 / 2 - 92;
		graphics.method_27534(this.field_22793, this.field_22785, cx, top - 12, 0xFFFFFFFF);
		graphics.method_51439(this.field_22793, class_2561.method_43471("selvevel.waypoint.name"), cx - 100, top + 5, 0xFFA0A0A0, true);
		graphics.method_51439(this.field_22793, class_2561.method_43471("selvevel.waypoint.initials"), cx + 60, top + 5, 0xFFA0A0A0, true);
		graphics.method_51439(this.field_22793, class_2561.method_43471("selvevel.waypoint.position"), cx - 100, top + 45, 0xFFA0A0A0, true);
		graphics.method_51439(this.field_22793, class_2561.method_43471("selvevel.waypoint.colour"), cx - 100, top + 81, 0xFFA0A0A0, true);

		// Swatches run eight per row. Index 11 is row 1, column 3, with its centre at swatchX +
		// 3*20 + 8 and swatchY + 20 + 8.
		for (int i = 0; i < Waypoint.PALETTE.length; i++) {
			float sx = this.swatchX + i % 8 * (SWATCH + SWATCH_GAP) + SWATCH / 2.0F;
			float sy = this.swatchY + i / 8 * (SWATCH + SWATCH_GAP) + SWATCH / 2.0F;
			// The selected colour gets a larger white ring underneath, then a dark border and the
			// swatch over it. A colour missing from the palette shows no ring.
			if (Waypoint.PALETTE[i] == this.color) {
				MapIcons.dot(graphics, sx, sy, SWATCH + 6.0F, 0xFFFFFFFF);
			}
			MapIcons.dot(graphics, sx, sy, SWATCH + 2.0F, 0xFF101418);
			MapIcons.dot(graphics, sx, sy, SWATCH, Waypoint.PALETTE[i]);
		}
	}

	@Override
	public boolean method_25402(final double x, final double y, final int button) {
		// A swatch hit consumes the click before the widgets see it.
		if (this.clicked(x, y, button)) {
			return true;
		}
		return super.method_25402(x, y, button);
	}

	private boolean clicked(final double x, final double y, final int button) {
		// Only button 0 picks a colour; other buttons fall through to the widgets.
		if (button != 0) {
			return false;
		}
		for (int i = 0; i < Waypoint.PALETTE.length; i++) {
			// The hit test uses each square's top-left, while drawing uses its centre from the
			// same grid. A point at sx + SWATCH falls in the gap.
			int sx = this.swatchX + i % 8 * (SWATCH + SWATCH_GAP);
			int sy = this.swatchY + i / 8 * (SWATCH + SWATCH_GAP);
			if (x >= sx && x < sx + SWATCH && y >= sy && y < sy + SWATCH) {
				this.color = Waypoint.PALETTE[i];
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the object being edited, which reflects the fields only after save.
	 */
	public Waypoint waypoint() {
		return this.waypoint;
	}

	/** The waypoint as it currently reads in the fields, or null while a number will not parse. */
	private @Nullable Waypoint shown() {
		Integer x = parse(this.x.method_1882());
		Integer y = parse(this.y.method_1882());
		Integer z = parse(this.z.method_1882());
		if (x == null || y == null || z == null) {
			return null;
		}
		// A blank name falls back to the waypoint's current one, so clearing the field never
		// yields an unnamed waypoint.
		String name = this.name.method_1882().trim();
		// The dimension always comes from the original waypoint, since the form has no field for
		// it.
		Waypoint shown = new Waypoint(name.isEmpty() ? this.waypoint.name : name, x, y, z, this.waypoint.dimension, this.color);
		String initials = this.initials.method_1882().trim();
		// Blank initials keep what the new Waypoint started with. Otherwise they are upper-cased
		// with Locale.ROOT so the result does not vary with the player's locale, and "ab" becomes
		// "AB".
		shown.initials = initials.isEmpty() ? shown.initials : initials.toUpperCase(Locale.ROOT);
		return shown;
	}

	/** Shares the waypoint exactly as it stands in the fields, saved or not. */
	private void share() {
		// Returns without closing when a coordinate does not parse.
		Waypoint shown = this.shown();
		if (shown == null) {
			return;
		}
		Optional<String> text = WaypointShare.format(shown);
		// On an empty result the too_long message is shown and the screen stays open.
		if (text.isEmpty()) {
			this.field_22787.field_1705.method_1743().method_1812(class_2561.method_43471("selvevel.share.too_long"));
			return;
		}
		// With no player nothing is sent, but the screen still closes.
		if (this.field_22787.field_1724 != null) {
			this.field_22787.field_1724.field_3944.method_45729(text.get());
		}
		this.method_25419();
	}

	private void teleport() {
		Waypoint shown = this.shown();
		if (shown == null) {
			return;
		}
		if (this.field_22787.field_1724 != null) {
			// Uses the coordinates as typed, saved or not: x=10, y=64, z=-3 gives "tp @s 10 64
			// -3".
			this.field_22787.field_1724.field_3944.method_45730(
				"tp @s " + shown.x + " " + shown.y + " " + shown.z
			);
		}
		this.method_25419();
	}

	/** True when the server's command tree offers tp. */
	static boolean canTeleport() {
		class_634 connection = class_310.method_1551().method_1562();
		// With no connection it returns false without looking at the command tree.
		return connection != null && connection.method_2886().getRoot().getChild("tp") != null;
	}

	private void save() {
		Waypoint shown = this.shown();
		if (shown == null) {
			return;
		}
		WaypointStore store = WaypointStore.get();
		// Without a store the edit is dropped and the screen just closes.
		if (store == null) {
			this.method_25419();
			return;
		}
		// Edits go onto this.waypoint itself. For an existing waypoint the store is then only told
		// through changed(), so it must already hold this object.
		this.waypoint.name = shown.name;
		this.waypoint.initials = this.initials.method_1882().trim().toUpperCase(Locale.ROOT);
		this.waypoint.x = shown.x;
		this.waypoint.y = shown.y;
		this.waypoint.z = shown.z;
		this.waypoint.color = this.color;
		this.waypoint.visible = this.visible;

		if (this.isNew) {
			store.add(this.waypoint);
		} else {
			store.changed();
		}
		this.method_25419();
	}

	private void delete() {
		// No confirmation is asked, and with no store nothing is removed.
		WaypointStore store = WaypointStore.get();
		if (store != null) {
			store.remove(this.waypoint);
		}
		this.method_25419();
	}

	private static @Nullable Integer parse(final String text) {
		try {
			// Spaces are trimmed first, so " 12 " reads as 12, while blanks and decimals give
			// null. The 9-character limit keeps values within int range, for example 999999999.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(this.parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
