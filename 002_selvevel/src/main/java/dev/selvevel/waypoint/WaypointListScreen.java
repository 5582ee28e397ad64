package dev.selvevel.waypoint;

import dev.selvevel.SelvevelClient;
import dev.selvevel.render.MapIcons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.jspecify.annotations.Nullable;

/// The list of waypoints in the current dimension, nearest first, with show/hide, edit, delete,
/// teleport (`/tp`, only for players with permission level 2) and add-here buttons. `done` returns
/// to the parent screen.
public final class WaypointListScreen extends class_437 {
  private static final int ROW = 24;
  private static final int LIST_WIDTH = 340;
  private static final int TEXT_LEFT = 22;
  /// The width of the row's three store buttons: delete, show/hide and edit.
  private static final int ROW_BUTTONS = 138;
  private static final int TP_BUTTON = 30;

  private final @Nullable class_437 parent;
  private final List<Waypoint> rows = new ArrayList<>();
  private int scroll;
  private int visibleRows;
  private int listTop;
  private boolean canTeleport;
  /// The new-waypoint key or mouse button was pressed; acted on in the next `tick`.
  private boolean newWaypointPressed;
  /// Whether Xaero's waypoints have been looked for; done once per screen, not on every rebuild.
  private boolean xaeroRead;
  private XaeroImport.@Nullable Found xaero;
  private @Nullable class_2561 imported;
  /// Whether the import button took a row of its own above the bottom buttons; the import message
  /// sits above that row when it is there.
  private boolean importButtonShown;

  public WaypointListScreen(@Nullable class_437 parent) {
    super(class_2561.method_43471("selvevel.waypoints.title"));
    this.parent = parent;
  }

  @Override
  protected void method_25426() {
    rows.clear();

    var store = WaypointStore.get();
    var player = field_22787.field_1724;
    if (store != null && player != null && field_22787.field_1687 != null) {
      var dimension = field_22787.field_1687.method_27983().method_29177().toString();
      rows.addAll(store.in(dimension));
      rows.sort(
        Comparator.comparingDouble(
          waypoint ->
            waypoint.distanceTo(player.method_23317(), player.method_23318(), player.method_23321())));
    }
    // Before the rows are measured: the button it may show takes a row of its own, and a list
    // computed before it exists hides its last row under it.
    if (!xaeroRead) {
      xaeroRead = true;
      xaero = XaeroImport.find();
    }
    var importButton = importButton(store);

    // The import button takes a full row, and the import message a 12-pixel line of text.
    var importRow = (importButton != null ? ROW : 0) + (imported != null ? 12 : 0);
    listTop = 40;
    // Forty pixels are kept above the list and forty below for the bottom buttons at height - 30.
    // For example, a height of 240 with the import button shown gives (240 - 40 - 40 - 24) / 24 =
    // 5 rows. At least one row is always kept.
    visibleRows = Math.max(1, (field_22790 - listTop - 40 - importRow) / ROW);
    // With fewer rows than fit, rows.size() - visibleRows is negative, and the outer max pins
    // scroll to 0. The clamp also pulls scroll back when a delete or a resize shortens the list.
    scroll = Math.max(0, Math.min(scroll, rows.size() - visibleRows));

    var left = (field_22789 - LIST_WIDTH) / 2;
    // Permission level 2 is the level the /tp command needs.
    canTeleport = player != null && player.method_5687(2);
    for (var row = 0; row < visibleRows && scroll + row < rows.size(); row++) {
      var waypoint = rows.get(scroll + row);
      // The 2-pixel offset centres the 20-pixel buttons in the 24-pixel row.
      var y = listTop + row * ROW + 2;
      var at = left + LIST_WIDTH;
      // Buttons are laid out right to left from the list's right edge: tp, delete, show/hide, then
      // edit. Each takes 46 pixels, 44 wide plus a 2-pixel gap.
      if (canTeleport) {
        at -= TP_BUTTON;
        method_37063(
          class_4185.method_46430(
              class_2561.method_43471("selvevel.waypoints.tp"),
              button -> teleport(waypoint))
            .method_46434(at, y, TP_BUTTON - 2, 20)
            .method_46431());
      }
      at -= ROW_BUTTONS / 3;
      method_37063(
        class_4185.method_46430(
            class_2561.method_43471("selvevel.waypoint.delete"),
            button -> {
              // The store is looked up again at click time, so a store that has gone away by then
              // is skipped.
              var current = WaypointStore.get();
              if (current != null) current.remove(waypoint);
              // Rebuilding re-reads the rows, so a deleted waypoint drops out and the scroll is
              // clamped again.
              method_41843();
            })
          .method_46434(at, y, ROW_BUTTONS / 3 - 2, 20)
          .method_46431());
      at -= ROW_BUTTONS / 3;
      method_37063(
        class_4185.method_46430(
            class_2561.method_43471(
              waypoint.visible ? "selvevel.waypoints.hide" : "selvevel.waypoints.show"),
            button -> {
              // The waypoint is changed in place, so the store is told through changed().
              waypoint.visible = !waypoint.visible;
              var current = WaypointStore.get();
              if (current != null) current.changed();
              method_41843();
            })
          .method_46434(at, y, ROW_BUTTONS / 3 - 2, 20)
          .method_46431());
      at -= ROW_BUTTONS / 3;
      method_37063(
        class_4185.method_46430(
            class_2561.method_43471("selvevel.waypoints.edit"),
            button -> field_22787.method_1507(new WaypointEditScreen(this, waypoint, false)))
          .method_46434(at, y, ROW_BUTTONS / 3 - 2, 20)
          .method_46431());
    }

    final var bottom = field_22790 - 30;
    importButtonShown = importButton != null;
    if (importButton != null) {
      // Its own row, above the bottom buttons.
      method_37063(importButton);
      importButton.method_55444(204, 20, field_22789 / 2 - 102, bottom - ROW);
    }
    method_37063(
      class_4185.method_46430(
          class_2561.method_43471("selvevel.waypoint.new"),
          button -> newWaypoint())
        .method_46434(field_22789 / 2 - 102, bottom, 100, 20)
        .method_46431());
    method_37063(
      class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
        .method_46434(field_22789 / 2 + 2, bottom, 100, 20)
        .method_46431());
  }

  @Override
  public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
    super.method_25394(g, mouseX, mouseY, partialTick);
    // The title is drawn at y 16, inside the 40 pixels kept above the list by listTop.
    g.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFFFF);

    var player = field_22787.field_1724;
    var left = (field_22789 - LIST_WIDTH) / 2;
    // The row's own width, minus the buttons actually shown.
    var rowWidth = LIST_WIDTH - ROW_BUTTONS - (canTeleport ? TP_BUTTON : 0);
    // This leaves 146 pixels for text when the tp button is shown and 176 when it is not.
    var textRight = rowWidth - TEXT_LEFT - 4;

    if (rows.isEmpty()) {
      var hint =
        SelvevelClient.NEW_WAYPOINT.method_1415()
          ? class_2561.method_43471("selvevel.waypoints.empty_unbound")
          : class_2561.method_43469("selvevel.waypoints.empty", SelvevelClient.NEW_WAYPOINT.method_16007());
      g.method_27534(field_22793, hint, field_22789 / 2, listTop + 20, 0xFFA0A0A0);
    }

    for (var row = 0; row < visibleRows && scroll + row < rows.size(); row++) {
      var waypoint = rows.get(scroll + row);
      var y = listTop + row * ROW;

      // Rows alternate between two shades. The height of ROW - 1 leaves a 1-pixel gap between
      // rows.
      g.method_25294(left - 4, y, left + LIST_WIDTH + 4, y + ROW - 1, row % 2 == 0 ? 0x30FFFFFF : 0x18FFFFFF);

      float cx = left + 9;
      var cy = y + ROW / 2f;
      MapIcons.dot(g, cx, cy, 16f, 0xFF101418);
      MapIcons.dot(g, cx, cy, 14f, waypoint.color);
      var glyph = waypoint.kind == Waypoint.Kind.DEATH ? "✝" : waypoint.label();
      g.method_51448().method_22903();
      g.method_51448().method_46416(cx, cy - 3f, 0f);
      g.method_51448().method_22905(0.75f, 0.75f, 1f);
      g.method_25300(field_22793, glyph, 0, 0, WaypointOverlay.textColour(waypoint.color));
      g.method_51448().method_22909();

      // Greyed out while hidden.
      var nameColour = waypoint.visible ? 0xFFFFFFFF : 0xFF808080;
      // Measured against what the buttons leave of the row and cropped to fit, never drawn past it.
      var name = fit(waypoint.name, textRight);
      g.method_51433(field_22793, name, left + TEXT_LEFT, y + 4, nameColour, true);

      var detail = waypoint.x + ", " + waypoint.y + ", " + waypoint.z;
      if (player != null) {
        var distance =
          Math.round(waypoint.distanceTo(player.method_23317(), player.method_23318(), player.method_23321()));
        detail = distance + " m · " + detail;
      }
      // The detail can be longer than the space the buttons leave, too.
      var shownDetail = fit(detail, textRight);
      g.method_51433(field_22793, shownDetail, left + TEXT_LEFT, y + 14, 0xFF909090, true);

      // A cropped row shows its full text as a tooltip.
      var over =
        mouseX >= left + TEXT_LEFT
          && mouseX < left + TEXT_LEFT + textRight
          && mouseY >= y
          && mouseY < y + ROW - 1;
      // The tooltip appears only when the name or the detail was cropped.
      if (over && (!name.equals(waypoint.name) || !shownDetail.equals(detail))) {
        method_47414(
          List.of(
            class_2561.method_43470(waypoint.name).method_30937(),
            class_2561.method_43470(detail).method_30937()));
      }
    }

    if (imported != null) {
      // Above the import button's row only when that row is there.
      var above = importButtonShown ? ROW : 0;
      // The message sits 12 pixels above the bottom buttons, and a further row higher when the
      // import button is shown.
      g.method_27534(field_22793, imported, field_22789 / 2, field_22790 - 30 - above - 12, 0xFFA0E0A0);
    }
  }

  /// The Xaero import button, offered only when Xaero's waypoints hold something the store lacks.
  /// With no world chosen it opens a screen to pick one of Xaero's worlds.
  private @Nullable class_4185 importButton(@Nullable WaypointStore store) {
    var found = xaero;
    if (found == null || store == null) return null;
    var world = found.chosen();
    // With no world chosen, the pick button appears only if at least one of Xaero's worlds holds a
    // waypoint the store lacks.
    if (world == null)
      return found.worlds().stream().anyMatch(other -> !XaeroImport.missing(other, store).isEmpty())
        ? class_4185.method_46430(
            class_2561.method_43471("selvevel.xaero.import_pick"),
            button -> field_22787.method_1507(new XaeroWorldScreen(this, found.worlds())))
          .method_46431()
        : null;

    // The number of waypoints still missing from the store.
    var count = XaeroImport.missing(world, store).size();
    if (count == 0) return null;
    return class_4185.method_46430(
      class_2561.method_43469("selvevel.xaero.import", count),
      button -> {
        importFrom(world);
        method_41843();
      })
      .method_46431();
  }

  /// The message left by the last import, if any.
  @Nullable class_2561 imported() {
    return imported;
  }

  void importFrom(XaeroImport.World world) {
    var store = WaypointStore.get();
    if (store == null || field_22787.field_1687 == null) return;

    var added = XaeroImport.importInto(world, store);
    // Waypoints added to other dimensions do not show in this list, so the message counts them.
    var here = field_22787.field_1687.method_27983().method_29177().toString();
    var elsewhere = added.stream().filter(waypoint -> !waypoint.dimension.equals(here)).count();
    // The singular and plural messages are separate keys.
    var count =
      added.size() == 1
        ? class_2561.method_43471("selvevel.xaero.count_one")
        : class_2561.method_43469("selvevel.xaero.count", added.size());

    imported =
      elsewhere == 0
        ? class_2561.method_43469("selvevel.xaero.imported", count)
        : class_2561.method_43469("selvevel.xaero.imported_elsewhere", count, elsewhere);
  }

  /// The text, cropped to `width` pixels and ended with an ellipsis when cut.
  private String fit(String text, int width) {
    if (field_22793.method_1727(text) <= width) return text;
    var ellipsis = class_5244.field_39678.getString();
    // The ellipsis width is taken off first, so the cut text plus the ellipsis still fits in
    // width.
    return field_22793.method_27523(text, width - field_22793.method_1727(ellipsis)) + ellipsis;
  }

  @Override
  public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
    // Each wheel notch moves one row, whatever the scroll amount. Scrolling up (positive scrollY)
    // moves toward the top. The event is always consumed.
    var next = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY), rows.size() - visibleRows));
    if (next != scroll) {
      scroll = next;
      method_41843();
    }
    return true;
  }

  /// A new waypoint at the player, opened for editing.
  private void newWaypoint() {
    var waypoint = Waypoints.atPlayer();
    if (waypoint != null)
      field_22787.method_1507(new WaypointEditScreen(this, waypoint, true));
  }

  /// The new-waypoint key is only recorded here; `tick` opens the edit screen.
  @Override
  public boolean method_25404(int key, int scancode, int modifiers) {
    if (SelvevelClient.NEW_WAYPOINT.method_1417(key, scancode)) {
      newWaypointPressed = true;
      return true;
    }
    return super.method_25404(key, scancode, modifiers);
  }

  /// The widgets get the click first; otherwise a new-waypoint key bound to a mouse button is
  /// recorded like the key.
  @Override
  public boolean method_25402(double x, double y, int button) {
    // A click that lands on a button never also counts as the new-waypoint binding.
    if (super.method_25402(x, y, button)) return true;
    if (SelvevelClient.NEW_WAYPOINT.method_1433(button)) {
      newWaypointPressed = true;
      return true;
    }
    return false;
  }

  @Override
  public void method_25393() {
    // The flag is cleared before the new waypoint is made, so one press opens at most one edit
    // screen.
    if (newWaypointPressed) {
      newWaypointPressed = false;
      newWaypoint();
    }
  }

  private void teleport(Waypoint waypoint) {
    var player = field_22787.field_1724;
    // Closing the screen afterwards happens even when there is no player to send the command.
    if (player != null)
      player.field_3944.method_45730(
        "tp @s " + waypoint.x + " " + waypoint.y + " " + waypoint.z);
    field_22787.method_1507(null);
  }

  @Override
  public void method_25419() {
    // A null parent closes all screens and returns to the game.
    field_22787.method_1507(parent);
  }

  @Override
  public boolean method_25421() {
    // The game keeps running while this list is open.
    return false;
  }
}
