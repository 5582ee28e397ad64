/*
 * Runs a paged social screen (feed, post detail, private chat, notices, profiles, people search,
 * photo viewer and pickers) inside a fixed layout space that sx, sy, ss, left, top and scale map
 * to screen pixels. Each frame clears `hits`, draws the header and tabs, and hands off by `page`
 * to one painter; every painter records click rectangles that method_25402 replays, the topmost
 * enabled one first. Navigation goes through go(), which resets scroll and draft, rebuilds the
 * text box and calls refresh() to send a query through CommunityClient. Replies land in
 * CommunityClient.data, and the tick handler files them into `snapshots` by their "view" field for
 * the painters to read. Modal states (trade confirmation, delete dialog, gallery and emoji
 * pickers) paint over the page beneath and clear `hits`, so only their own controls take clicks.
 */
package com.norlario.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.norlario.client.mixin.CommunityFontAccessor;
import com.norlario.client.mixin.CommunityGlyphBounds;
import com.norlario.community.CommunityFiles;
import com.norlario.community.CommunityTime;
import com.norlario.community.ImageTiles;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1044;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2588;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_382;
import net.minecraft.class_384;
import net.minecraft.class_5481;
import net.minecraft.class_7529;
import net.minecraft.class_7532;
import net.minecraft.class_757;
import net.minecraft.class_7833;

public final class CommunityScreen extends PhoneScreen {
    /**
     * Font ids that body() and heading() put on text styles; inputRenderer also resolves
     * default-style text to BODY, so typed text matches body labels.
     */
    private static final class_2960 BODY = class_2960.method_60655("norlario", "community_body");
    private static final class_2960 HEADING = class_2960.method_60655("norlario", "community_heading");

    /**
     * Besides the main pages, GALLERY and EMOJI are pickers that return to `returnPage`, while
     * PHOTO and DELETE are overlays that return through `modalReturn` (or MESSAGES when a
     * conversation is being deleted).
     */
    public enum Page { FEED, DETAIL, MESSAGES, NOTICES, PROFILE, EDITOR, SEARCH, FOLLOWERS, FOLLOWING, GALLERY, PREVIEW, PHOTO, DELETE, EMOJI, BIO }

    private Page page;
    /**
     * returnPage is restored by closePicker; modalReturn is where the photo viewer and the
     * post-delete dialog go back to.
     */
    private Page returnPage = Page.FEED, modalReturn = Page.MESSAGES;
    /**
     * Profile whose data is shown; empty means the player's own, because refresh() and profile()
     * both substitute me().
     */
    private String target = "";
    private String post = "";
    /**
     * Comment id that the next DETAIL submission replies to; go() and submit() clear it, so a
     * reply target never survives a page change.
     */
    private String parentComment = "";
    /**
     * Feed filter sent with feed and like queries; the two feed buttons set it to "all" or
     * "following".
     */
    private String filter = "all";
    // The seq an older page starts before, 0 for the newest page; the poll asks for the same page.
    private long pageBefore;
    /**
     * Mirrors the text box through its change listener, so it survives rebuilds of the box; go()
     * clears it except on the way to GALLERY, PREVIEW or EMOJI.
     */
    private String draft = "";
    /**
     * Open chat partner; null means no conversation is selected, which hides the composer and
     * disables sending.
     */
    private UUID peer;
    /**
     * Capture that submit() sends in chat or the publish button uploads; reset on sending, on
     * switching chats and after a finished upload.
     */
    private CommunityGallery.Capture attached;
    private CommunityGallery.Capture previewCapture;
    /**
     * File shown by the photo viewer; viewerPhotoId is set only when the photo comes from a post,
     * so photo() can keep polling the cache until the download appears.
     */
    private Path photo;
    private String viewerPhotoId = "";
    /**
     * zoom eases toward zoomTarget each frame; photoU and photoV are the image point at the
     * viewport centre in 0..1 image coordinates; feedScroll keeps the feed position while other
     * pages are open.
     */
    private double zoom = 1d, photoU = .5, photoV = .5, scroll, feedScroll, maxScroll, zoomTarget = 1d;
    /**
     * photoFitW/H are the image size at zoom 1 inside the 516 by 196 viewer; anchorX/Y are the
     * cursor offset from the viewer centre (360, 300) and anchorU/V the image point under it, kept
     * fixed while a wheel zoom eases in.
     */
    private double photoFitW = 516, photoFitH = 196, anchorX, anchorY, anchorU, anchorV;
    /**
     * Parameters of the last high-resolution tile request; photo() peeks the same key every frame
     * so the tile is drawn once it is ready.
     */
    private double detailU = .5, detailV = .5, detailZoom = 1d;
    private boolean photoAnchor;
    /**
     * Time of the last wheel or drag on the photo; tile requests wait until 180 ms have passed
     * since it.
     */
    private long photoGesture;
    /**
     * Compared with `photo` each frame; a change resets zoom, centre and tile state for the new
     * image.
     */
    private Path viewedPhoto;
    private int detailEdge = 1024;
    private double conversationScroll, maxConversationScroll, scrollTarget, conversationTarget;
    /**
     * Seconds since the previous frame, clamped to 0..0.05 and 0 on the first frame, feeding
     * easeScroll and PhotoViewport.zoom so a stall cannot make them jump.
     */
    private double frameSeconds;
    private long lastFrame;
    /**
     * Cache of inkBounds results keyed by font style and string; insertion order lets the oldest
     * entry be dropped once 256 are stored.
     */
    private final Map<String, double[]> fontBounds = new LinkedHashMap<>();
    /**
     * Per-post reaction animation state keyed "postId:symbol", shared between countButton, the
     * like click and reactionForCheck; capped at 256 entries by dropping the oldest.
     */
    private final Map<String, CommunityReaction> reactions = new LinkedHashMap<>();
    /**
     * Remember which texture objects already had method_4527(true, false) applied, so the call is
     * made once per texture rather than every frame.
     */
    private class_1044 heartSampling, commentSampling;
    /**
     * Uses the same "postId:symbol" key that countButton creates; returns null when that button
     * has not been drawn yet or was evicted.
     */
    CommunityReaction reactionForCheck(final String postId, final String symbol) {
        return reactions.get(postId + ':' + symbol);
    }
    /**
     * Page that back() returns to from DETAIL; openDetail only overwrites it when not already in
     * DETAIL, so following links between posts still returns to the first page.
     */
    private Page detailReturn = Page.FEED;
    /**
     * Bounds of the active scroll region, read by endRegion for the scrollbar; rowShift is the
     * pixel offset of scrolled rows, added to mouseY in hover tests so hover matches the shifted
     * drawing.
     */
    private double viewportTop = 202, viewportBottom = 419, viewportLeft = 98, viewportWidth = 528, rowShift;
    /**
     * Tooltip text set by hovered icon buttons and emoji cells during drawing; cleared at frame
     * start and drawn last, on top of everything.
     */
    private class_2561 hoverAction;
    /**
     * While true, key presses and typed characters are swallowed, clicks reach only the dialog's
     * hits and the text box is inactive.
     */
    private boolean tradeConfirm;
    /**
     * Empty means the DELETE page removes the conversation with `peer`; otherwise it holds the id
     * of the post to delete.
     */
    private String deletingPost = "";
    /**
     * Scroll of the page under a picker, restored by closePicker and used by pickerBackground to
     * repaint that page in place.
     */
    private double pickerScroll;
    /**
     * Number of emoji cells allowed to draw their textures; it grows by 2 per frame up to 48 and
     * resets on scroll or category change, so textures appear a few at a time.
     */
    private int emojiVisible;
    /**
     * buttonEmoji is drawn on the emoji button; nextButtonEmoji waits until its texture is usable,
     * so the button never shows a blank swap.
     */
    private String buttonEmoji = "", nextButtonEmoji = "";
    private long emojiChangeAt;
    private Page emojiContext;
    /**
     * -2 shows only recent emoji, -1 shows recent plus every category, and 0 or more selects one
     * category by index.
     */
    private int emojiCategory = -1;
    private boolean categoryMenu;
    private double categoryScroll;
    private long renderNanos;
    private int renderedTradeRows;
    /**
     * Created in init and used to shade the screen under the trade dialog, the delete dialog and
     * the pickers.
     */
    private MapAperture tabletAperture;
    /**
     * Null on pages without text entry; buildInput replaces it on every page change.
     */
    private CommunityTextBox input;
    /**
     * chatFollow keeps the chat pinned to its newest message until the user scrolls up; chatSnap
     * makes the next layout jump straight to the bottom instead of easing.
     */
    private boolean chatFollow = true, chatSnap = true;
    private double chatContentHeight;
    /**
     * Inputs that produced measuredRows; layoutChat returns the cached rows while all of them
     * still match.
     */
    private List<JsonObject> measuredMessages;
    /**
     * Precomputed layout of one chat message: top in content coordinates starting at 241, bubble
     * size, whether the time sits inline, and the texts and picture size measured for drawing.
     */
    private record ChatRow(JsonObject source, double top, int w, int h, boolean inline, boolean mine, boolean trade, boolean pending, String state, class_2561 bodyText, class_2561 time, double timeWidth, double pictureW, double pictureH, class_2561 tradeTitle, int tradeLines) {}
    private List<ChatRow> measuredRows = List.of();
    private UUID measuredPeer;
    private boolean measuredOnline, measuredPending;
    private long measuredImages, measuredSecond;
    private String measuredLanguage = "";
    /**
     * Rebuilt every frame by the painters; method_25402 scans it from the end so controls drawn
     * later win over those beneath.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Latest server reply per page, filed by the tick handler from the reply's "view" field.
     */
    private final Map<Page, JsonObject> snapshots = new EnumMap<>(Page.class);
    /**
     * Compared by reference with CommunityClient.data, so each new reply object is filed once.
     */
    private JsonObject seenData;
    /**
     * Counts tick calls; every 100th call re-queries the live pages.
     */
    private long polls;
    /**
     * Cursor position captured at the start of each frame for hover tests made while drawing.
     */
    private int mouseX, mouseY;

    /**
     * Opening with trades set starts on the people search page instead of the feed.
     */
    public CommunityScreen(final boolean trades) {
        super("norlario.social");
        page = trades ? Page.SEARCH : Page.FEED;
    }

    /**
     * Translation key under "norlario.community." in the body font; button() and actionIcon() read
     * this key back to choose icons and styles, so button titles must come from here.
     */
    private class_2561 tr(final String key, final Object... arguments) {
        return body(class_2561.method_43469("norlario.community." + key, arguments));
    }

    private class_2561 body(final class_2561 text) {
        return text.method_27661().method_27694(style -> style.method_27704(BODY));
    }

    private class_2561 heading(final class_2561 text) {
        return text.method_27661().method_27694(style -> style.method_27704(HEADING));
    }

    /**
     * The player's UUID as text, or an empty string before it is known, in which case no author or
     * receiver id matches it.
     */
    private String me() {
        return CommunityClient.self == null ? "" : CommunityClient.self.toString();
    }

    /**
     * Runs again whenever the screen is re-initialised; the snapshot check means a re-init keeps
     * existing data and sends no new query.
     */
    @Override protected void method_25426() {
        super.method_25426();
        tabletAperture = new MapAperture();
        final var fonts = ((CommunityFontAccessor) field_22787.field_1772).norlario$fonts();
        // Text renderer for the input box that uses the screen's font sets but maps the default
        // style to BODY.
        inputRenderer = new class_327(id -> fonts.apply(id.equals(class_2583.field_24359) ? BODY : id), false);
        buildInput();
        if (snapshots.isEmpty()) refresh();
    }

    private class_327 inputRenderer;

    /**
     * Drops the old widgets, then builds the box with geometry and maximum length by page; the
     * limits (bio 160, search 64, messages 4000, editor 500, detail 2000) match those emojiCell
     * enforces. In chat with emoji available, x = 286 + 21 = 307 and width 580 - 307 = 273.
     */
    private void buildInput() {
        method_37067();
        input = null;
        final boolean visible = page == Page.EDITOR || page == Page.DETAIL || page == Page.MESSAGES || page == Page.BIO || page == Page.SEARCH;
        if (!visible) return;
        final int chatEmoji = CommunityEmoji.available() ? 21 : 0;
        final int x = page == Page.MESSAGES ? 286 + chatEmoji : 102, y = (page == Page.EDITOR || page == Page.BIO) ? 220 : page == Page.SEARCH ? 202 : 383;
        final int w = page == Page.MESSAGES ? 580 - x : page == Page.DETAIL ? (CommunityEmoji.available() ? 398 : 428) : page == Page.SEARCH ? 398 : 510;
        final int h = (page == Page.EDITOR || page == Page.BIO) ? 32 : page == Page.SEARCH ? 24 : 32;
        input = new CommunityTextBox(x, y, w, h);
        input.method_44402(page == Page.BIO ? 160 : page == Page.SEARCH ? 64 : page == Page.MESSAGES ? 4000 : page == Page.EDITOR ? 500 : 2000);
        // The text is set before the listener is attached, so restoring the draft does not echo
        // back into it.
        input.method_44400(draft);
        resizeComposer();
        input.method_44401(value -> { draft = value; resizeComposer(); });
        input.field_22763 = !tradeConfirm;
        method_37063(input);
    }

    /**
     * Grows the editor and bio boxes with their content: content height plus 12, clamped to
     * 32..104 (32..68 for the bio); 40 units of text give a 52-high box.
     */
    private void resizeComposer() {
        if (input != null && (page == Page.EDITOR || page == Page.BIO)) input.method_53533(Math.clamp(input.method_44391() + 12, 32, page == Page.BIO ? 68 : 104));
    }

    /**
     * Order matters: the feed scroll is saved while `page` is still FEED, and restored only when
     * returning to FEED. Entering PHOTO aligns zoomTarget with the current zoom so it does not
     * ease back.
     */
    private void go(final Page next) {
        tradeConfirm = false;
        if (page == Page.FEED) feedScroll = scroll;
        page = next;
        if (next == Page.PHOTO) { zoomTarget = zoom; photoAnchor = false; }
        scroll = next == Page.FEED ? feedScroll : 0;
        scrollTarget = scroll;
        maxScroll = 0;
        parentComment = "";
        pageBefore = 0;
        if (next != Page.GALLERY && next != Page.PREVIEW && next != Page.EMOJI) draft = "";
        buildInput();
        refresh();
    }

    /**
     * Builds the server query for the current page; pages with no server view (editor, bio,
     * pickers, photo, delete) send nothing, and nothing is sent until a world is known.
     */
    private void refresh() {
        if (CommunityClient.world == null) return;
        final JsonObject query = switch (page) {
            case FEED -> CommunityFiles.object("op", "feed", "filter", filter);
            case DETAIL -> CommunityFiles.object("op", "detail", "post", post);
            // The chat page asks for an empty search, whose reply is filed under the search view.
            case MESSAGES -> CommunityFiles.object("op", "search", "term", "");
            case NOTICES -> CommunityFiles.object("op", "notices");
            case PROFILE -> CommunityFiles.object("op", "profile", "target", target.isEmpty() ? me() : target);
            case SEARCH -> CommunityFiles.object("op", "search", "term", draft);
            case FOLLOWERS, FOLLOWING -> CommunityFiles.object("op", page == Page.FOLLOWERS ? "followers" : "following", "target", target);
            default -> null;
        };
        // A non-zero pageBefore keeps a periodic refresh on the older page the user paged to.
        if (query != null && pageBefore > 0) query.addProperty("before", pageBefore);
        if (query != null) CommunityClient.query(query);
    }

    /**
     * Called once per client tick: files new replies, marks the open chat read, polls and finishes
     * uploads.
     */
    @Override public void method_25393() {
        if (CommunityClient.data != seenData) {
            seenData = CommunityClient.data;
            // Replies whose view is not listed are ignored here, so they never replace a page
            // snapshot.
            final var key = switch (CommunityFiles.str(seenData, "view")) {
                case "feed" -> Page.FEED;
                case "detail" -> Page.DETAIL;
                case "profile" -> Page.PROFILE;
                case "notices" -> Page.NOTICES;
                case "search" -> Page.SEARCH;
                case "followers" -> Page.FOLLOWERS;
                case "following" -> Page.FOLLOWING;
                default -> null;
            };
            if (key != null) snapshots.put(key, seenData);
        }
        // The chat counts as read only while scrolled to within half a unit of the bottom.
        if (page == Page.MESSAGES && peer != null && scroll >= maxScroll - .5) CommunityPrivate.markRead(peer);
        if (++polls % 100 == 0 && (page == Page.FEED || page == Page.DETAIL || page == Page.PROFILE
            || page == Page.NOTICES || page == Page.MESSAGES)) refresh();
        // A non-empty CommunityPhotos.published with no upload running means a post upload
        // finished; clearing it first keeps this from firing again.
        if (page == Page.EDITOR && !CommunityPhotos.published.isEmpty() && !CommunityPhotos.uploading) {
            CommunityPhotos.published = "";
            attached = null;
            go(Page.FEED);
        }
    }

    /**
     * Draws one frame: header, tab bar, the current page, then the text box, footer, modal dialogs
     * and finally the tooltip.
     */
    @Override public void method_25394(final class_332 g, final int mx, final int my, final float delta) {
        final long now = System.nanoTime();
        frameSeconds = lastFrame == 0 ? 0 : Math.clamp((now - lastFrame) / 1_000_000_000d, 0, .05);
        lastFrame = now;
        mouseX = mx;
        mouseY = my;
        hoverAction = null;
        hits.clear();
        // Hits default to the whole tablet band 139..444 until a painter narrows it with region().
        hitTop = 139;
        hitBottom = 444;
        art(g, "fondo_vacio");
        header(g);
        // Until the local side is ready, only a loading or error line is drawn, so no hits exist
        // and clicks do nothing.
        if (!CommunityClient.localReady) {
            text(g, tr(CommunityClient.error.isEmpty() ? "loading" : "error." + CommunityClient.error), 362, 270, .85f, -2298122, true);
            return;
        }
        // Clips to the tablet box 94..630 by 139..444, the same box outside which method_25402
        // ignores clicks.
        clip(g, 94, 139, 536, 305);
        icon(g, "people", 104, 145, 17);
        label(g, heading(tr("title")), 126, 148, -1508865);
        if (page != Page.SEARCH) button(g, tr("search"), 508, 145, 112, 18, () -> go(Page.SEARCH), true);
        frame(g, "field", 98, 169, 520, 29);
        final Page[] roots = { Page.FEED, Page.MESSAGES, Page.NOTICES, Page.PROFILE };
        final String[] names = { "posts", "messages", "notices", "profile" };
        for (int i = 0; i < 4; i++) {
            final Page root = roots[i];
            // The y of 170 is what makes button() style these as tabs; the profile tab always
            // resets to the player's own profile.
            button(g, tr(names[i]), 98 + i * 131, 170, 127, 26, () -> { if (root == Page.PROFILE) target = me(); go(root); }, true, selected(root));
        }
        // Painters set maxScroll and the viewport afresh each frame, so values from a previous
        // page cannot leak into clamping.
        viewportTop = 202;
        viewportBottom = 419;
        maxScroll = 0;
        switch (page) {
            case FEED -> feed(g, false);
            case DETAIL -> detail(g);
            case MESSAGES -> chat(g);
            case NOTICES -> notices(g);
            case PROFILE -> profile(g);
            case EDITOR, BIO -> editor(g);
            case SEARCH, FOLLOWERS, FOLLOWING -> people(g);
            case GALLERY -> { pickerBackground(g); gallery(g); }
            case PREVIEW -> preview(g);
            case PHOTO -> photo(g);
            // The delete dialog draws over the page it came from: chat when deleting a
            // conversation, otherwise the page that showed the post.
            case DELETE -> { if (deletingPost.isEmpty()) chat(g); else if (modalReturn == Page.PROFILE) profile(g); else if (modalReturn == Page.DETAIL) detail(g); else feed(g, false); }
            case EMOJI -> { pickerBackground(g); emojis(g); }
        }
        // Pending draws are flushed first so the text box paints over the page content.
        if (input != null) {
            g.method_51452();
            input.method_25394(g, mx, my, delta);
        }
        if (page != Page.GALLERY && page != Page.EMOJI) button(g, tr("back"), 100, 426, 82, 17, this::back, true);
        if (!CommunityClient.error.isEmpty()) button(g, tr("error." + CommunityClient.error), 190, 426, 430, 17, () -> { CommunityClient.error = ""; refresh(); }, true);
        else if (CommunityPhotos.uploading) spinner(g, 210, 434, 6);
        // Ends the tablet clip; the delete and trade dialogs are drawn afterwards and manage their
        // own shading.
        g.method_44380();
        if (page == Page.DELETE) deletion(g);
        else if (tradeConfirm) tradeConfirmation(g);
        renderNanos = System.nanoTime() - now;
        // Tooltip sits 7 units right and 22 up from the cursor in layout units, clamped to x
        // 100..620 minus its width and y 201..397 so it stays inside the tablet.
        if (hoverAction != null) {
            final double w = field_22793.method_30880(hoverAction.method_30937()) + 14;
            final double x = Math.clamp((mouseX - left) / scale + 7, 100, 620 - w);
            final double y = Math.clamp((mouseY - top) / scale - 22, 201, 397);
            frame(g, "field", x, y, w, 18);
            label(g, hoverAction, x + 7, y + 5, -1574657);
        }
    }

    /**
     * A tab also lights up for its sub-pages: posts for the editor and detail, profile for bio and
     * follower lists, messages for the delete dialog.
     */
    private boolean selected(final Page root) {
        return page == root || root == Page.FEED && (page == Page.EDITOR || page == Page.DETAIL)
            || root == Page.PROFILE && (page == Page.BIO || page == Page.FOLLOWERS || page == Page.FOLLOWING)
            || root == Page.MESSAGES && page == Page.DELETE;
    }

    /**
     * Missing snapshots yield an empty object, which painters show as "loading" because the
     * expected array key is absent.
     */
    private JsonObject snapshot(final Page key) {
        return snapshots.getOrDefault(key, new JsonObject());
    }

    /**
     * Unstyled text gets the body font; the y offset subtracts the top of the glyph ink, so y
     * marks where the visible letters start rather than the line box.
     */
    private void label(final class_332 g, final class_2561 text, final double x, final double y, final int color) {
        final class_2561 styled = text.method_10866().method_27708().equals(class_2583.field_24359) ? body(text) : text;
        g.method_51448().method_22903();
        g.method_51448().method_46416(sx(x), sy(y - inkBounds(styled)[0]), 0);
        g.method_51448().method_22905(scale, scale, 1);
        g.method_51430(field_22793, styled.method_30937(), 0, 0, color, false);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Wraps to `width` with a 12-unit line pitch and returns the height used, e.g. 3 lines give
     * 36; the ink offset is measured on the whole string, so all lines share one baseline shift.
     */
    private int wrapped(final class_332 g, final String s, final double x, final double y, final int width, final int color) {
        final List<class_5481> lines = field_22793.method_1728(body(class_2561.method_43470(s)), width);
        int n = 0;
        for (final class_5481 line : lines) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(sx(x), sy(y + n * 12 - inkBounds(body(class_2561.method_43470(s)))[0]), 0);
            g.method_51448().method_22905(scale, scale, 1);
            g.method_51430(field_22793, line, 0, 0, color, false);
            g.method_51452();
            g.method_51448().method_22909();
            n++;
        }
        return n * 12;
    }

    /**
     * Five names use their "_pixel" texture; trade and emoji are drawn by their own routines. With
     * unread items, the notices bell swings about its top centre and the messages icon bobs, but
     * only at sizes of 12 and up.
     */
    private void icon(final class_332 g, final String name, final double x, final double y, final double size) {
        final String asset = "icon_" + name + (Set.of("send", "trash", "attach", "emoji", "trade").contains(name) ? "_pixel" : "");
        if (name.equals("trade")) { tradeSprite(g, x, y, size); return; }
        if (name.equals("emoji")) { emojiMark(g, x, y, size); return; }
        if (name.equals("notices") && size >= 12 && CommunityClient.unread > 0) {
            final double angle = CommunityAttention.bell(System.nanoTime() / 1_000_000_000d);
            g.method_51452();
            g.method_51448().method_22903();
            g.method_51448().method_46416(sx(x + size / 2), sy(y + 2), 0);
            g.method_51448().method_22907(class_7833.field_40718.rotationDegrees((float) angle));
            g.method_51448().method_46416(-sx(x + size / 2), -sy(y + 2), 0);
            sprite(g, asset, x, y, size, size);
            g.method_51448().method_22909();
        } else if (name.equals("messages") && size >= 12 && CommunityPrivate.unreadTotal() > 0) {
            g.method_51452();
            g.method_51448().method_22903();
            g.method_51448().method_22904(0.0, -CommunityAttention.lift(System.nanoTime() / 1_000_000_000d) * scale * .6, 0.0);
            sprite(g, asset, x, y, size, size);
            g.method_51448().method_22909();
        } else sprite(g, asset, x, y, size, size);
    }

    /**
     * Draws an "!" centred on (cx, cy) by its ink, lifted by the same bob as the messages icon.
     */
    private void attention(final class_332 g, final double cx, final double cy, final int color) {
        final class_2561 mark = body(class_2561.method_43470("!"));
        final double width = field_22793.method_30880(mark.method_30937());
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_22904(left + (cx - width / 2) * scale, top + (cy - inkCenter(mark) - CommunityAttention.lift(System.nanoTime() / 1_000_000_000d)) * scale, 0.0);
        g.method_51448().method_22905(scale, scale, 1);
        g.method_51439(field_22793, mark, 0, 0, color, false);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Drawn at depth 300 so the ring stays above content drawn earlier in the frame.
     */
    private void spinner(final class_332 g, final double cx, final double cy, final double radius) {
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_22904(left + cx * scale, top + cy * scale, 300.0);
        g.method_51448().method_22905(scale, scale, 1);
        LoadingRing.draw(g, radius, System.nanoTime() / 1_000_000_000d);
        g.method_51448().method_22909();
    }

    /**
     * Loads textures/gui/community/<name>.png and stretches it to the rectangle, with blending on
     * for transparent edges.
     */
    private void sprite(final class_332 g, final String name, final double x, final double y, final double w, final double h) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_25290(class_2960.method_60655("norlario", "textures/gui/community/" + name + ".png"), sx(x), sy(y), 0, 0, ss(w), ss(h), ss(w), ss(h));
        g.method_51452();
        RenderSystem.disableBlend();
    }

    /**
     * Scales the 48 by 16 trade texture in framebuffer pixels: above 48 pixels it uses whole
     * multiples so texels stay square. Example: size 52, scale 1, factor 2 gives desired 104,
     * pixel 2, a 96 by 32 image offset 4 pixels to stay centred.
     */
    private void tradeSprite(final class_332 g, final double x, final double y, final double size) {
        final double factor = field_22787.method_22683().method_4495();
        final double desired = size * scale * factor;
        final double pixel = desired < 48 ? desired / 48 : Math.floor(desired / 48);
        final double w = 48 * pixel;
        final double h = 16 * pixel;
        final double px = Math.rint((left + x * scale) * factor + (desired - w) / 2) / factor;
        final double py = Math.rint((top + y * scale) * factor + (desired - h) / 2) / factor;
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_22904(px, py, 0.0);
        g.method_51448().method_22905((float) (pixel / factor), (float) (pixel / factor), 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_25290(class_2960.method_60655("norlario", "textures/gui/community/icon_trade_pixel.png"), 0, 0, 0, 0, 48, 16, 48, 16);
        g.method_51452();
        RenderSystem.disableBlend();
        g.method_51448().method_22909();
    }

    /**
     * Converts both corners rather than width and height, so shapes sharing an edge in layout
     * units meet on the same pixel.
     */
    private void surface(final class_332 g, final double x, final double y, final double w, final double h, final double radius, final int color) {
        rounded(g, sx(x), sy(y), sx(x + w) - sx(x), sy(y + h) - sy(y), ss(radius), color);
    }

    /**
     * Style names pick fill and corner radius; "panel" first draws a faint copy 1.2 units lower as
     * a shadow, and chat bubbles use ss() sizes directly.
     */
    private void frame(final class_332 g, final String name, final double x, final double y, final double w, final double h) {
        final int fill = switch (name) {
            case "active", "primary" -> -19605;
            case "hover" -> -14137512;
            case "field" -> -15652546;
            case "input_focus" -> -14071975;
            case "input" -> -14664880;
            case "outgoing" -> -13543062;
            case "bubble" -> -14271408;
            case "danger" -> -11061179;
            case "notice" -> -15125943;
            case "notice_new" -> -14075057;
            default -> -15191737;
        };
        final double radius = switch (name) {
            case "active", "primary", "button", "hover" -> Math.min(14, h / 2);
            case "input", "input_focus" -> Math.min(16, h / 2);
            case "outgoing", "bubble" -> 7;
            default -> 10;
        };
        if (name.equals("panel")) surface(g, x, y + 1.2, w, h, radius, 536870912);
        if (name.equals("outgoing") || name.equals("bubble")) rounded(g, sx(x), sy(y), ss(w), ss(h), ss(radius), fill);
        else surface(g, x, y, w, h, radius, fill);
    }

    /**
     * Rounded rectangle from three plain rectangles plus four corner quarters of round_mask tinted
     * with the colour; the radius is capped at half the shorter side, e.g. 100 by 20 with radius
     * 14 uses 10, and a zero radius falls back to one rectangle.
     */
    private void rounded(final class_332 g, int x, int y, int w, int h, int r, final int color) {
        if (w <= 0 || h <= 0) return;
        r = Math.min(r, Math.min(w, h) / 2);
        if (r <= 0) { g.method_25294(x, y, x + w, y + h, color); return; }
        g.method_25294(x + r, y, x + w - r, y + h, color);
        g.method_25294(x, y + r, x + r, y + h - r, color);
        g.method_25294(x + w - r, y + r, x + w, y + h - r, color);
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The tint takes RGB from the low three bytes and alpha from the top byte, so corners
        // match the rectangles filled with the same colour.
        RenderSystem.setShaderColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, (color >>> 24) / 255f);
        final class_2960 mask = class_2960.method_60655("norlario", "textures/gui/community/round_mask.png");
        g.method_25293(mask, x, y, r, r, 0, 0, 32, 32, 64, 64);
        g.method_25293(mask, x + w - r, y, r, r, 32, 0, 32, 32, 64, 64);
        g.method_25293(mask, x, y + h - r, r, r, 0, 32, 32, 32, 64, 64);
        g.method_25293(mask, x + w - r, y + h - r, r, r, 32, 32, 32, 32, 64, 64);
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /**
     * Maps a button's translation key to its icon name; literal titles and unknown keys get no
     * icon.
     */
    private String actionIcon(final class_2561 title) {
        final String key = title.method_10851() instanceof class_2588 t ? t.method_11022().replace("norlario.community.", "") : "";
        return switch (key) {
            case "posts" -> "posts";
            case "messages", "message" -> "messages";
            case "notices" -> "notices";
            case "profile", "followers", "following_count" -> "profile";
            case "search" -> "search";
            case "new_post", "edit_bio" -> "edit";
            case "attach", "use_capture" -> "attach";
            case "send" -> "send";
            case "back" -> "back";
            case "reply" -> "reply";
            case "publish", "save", "accept", "trade_confirm_send" -> "check";
            case "remove", "remove_photo", "reject" -> "close";
            default -> "";
        };
    }

    private void button(final class_332 g, final class_2561 title, final double x, final double y, final double w, final double h, final Runnable action, final boolean enabled) {
        button(g, title, x, y, w, h, action, enabled, false);
    }

    /**
     * Vertical extent of the actual glyph ink, read through the font accessor; glyphs of type
     * class_384 add nothing, and text with no ink falls back to 0..9.
     */
    private double[] inkBounds(final class_2561 text) {
        final String key = String.valueOf(text.method_10866().method_27708()) + ":" + text.getString();
        final double[] cached = fontBounds.get(key);
        if (cached != null) return cached;
        final var fonts = ((CommunityFontAccessor) field_22793).norlario$fonts();
        final float[] bounds = { Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY };
        text.method_30937().accept((index, style, code) -> {
            final class_382 glyph = fonts.apply(style.method_27708()).method_2014(code);
            if (!(glyph instanceof class_384)) {
                final CommunityGlyphBounds ink = (CommunityGlyphBounds) glyph;
                bounds[0] = Math.min(bounds[0], ink.norlario$minY());
                bounds[1] = Math.max(bounds[1], ink.norlario$maxY());
            }
            return true;
        });
        final double[] result = Float.isFinite(bounds[0]) ? new double[] { bounds[0], bounds[1] } : new double[] { 0, 9 };
        if (fontBounds.size() >= 256) fontBounds.remove(fontBounds.keySet().iterator().next());
        fontBounds.put(key, result);
        return result;
    }

    private double inkCenter(final class_2561 text) {
        final double[] b = inkBounds(text); return (b[0] + b[1]) / 2;
    }

    /**
     * Hover adds rowShift so buttons inside scrolled rows react where they appear. Title and icon
     * are laid out as one group scaled to fit w - 12: w 112, text 60 and icon 12 give group 78 and
     * f 1, while text 120 gives group 138 and f about 0.72.
     */
    private void button(final class_332 g, final class_2561 title, final double x, final double y, final double w, final double h, final Runnable action, final boolean enabled, final boolean selected) {
        final boolean hover = mouseX >= sx(x) && mouseX < sx(x + w) && mouseY + rowShift >= sy(y) && mouseY + rowShift < sy(y + h);
        final String key = title.method_10851() instanceof class_2588 t ? t.method_11022() : "";
        final String symbol = actionIcon(title);
        final boolean accept = key.endsWith(".accept") || key.endsWith(".trade_confirm_send"), reject = key.endsWith(".reject") || key.endsWith(".delete"), choice = accept || reject;
        final boolean primary = key.endsWith(".accept") || key.endsWith(".publish") || key.endsWith(".save");
        final boolean quiet = key.endsWith(".back") || key.endsWith(".reject") || key.endsWith(".cancel");
        // Only the tab bar sits at y 170, so this branch draws the tab highlight in its own colour
        // instead of a button body.
        if (y == 170) {
            if (selected || hover) {
                final int color = selected ? switch (symbol) { case "posts" -> -11060174; case "messages" -> -14595005; case "notices" -> -11516107; case "profile" -> -12306090; default -> -14007721; } : -14205360;
                final int inset = Math.max(1, ss(2));
                final int navTop = sy(169), navBottom = sy(198);
                rounded(g, sx(x + 2), navTop + inset, ss(w - 4), navBottom - navTop - inset * 2, ss(11), color);
            }
        } else if (key.endsWith(".new_post")) sprite(g, "new_post" + (hover ? "_hover" : ""), x, y, w, h);
        else if (choice && enabled) sprite(g, "choice_" + (accept ? "accept" : "reject") + (hover ? "_hover" : ""), x, y, w, h);
        else if (primary && enabled) frame(g, "primary", x, y, w, h);
        else if (selected || hover || !quiet) surface(g, x, y, w, h, Math.min(12, h / 2), selected ? -13347737 : hover ? -13612195 : -14533808);
        // The unread "!" badge applies only to tabs, widening the group by 7 units.
        final boolean unread = y == 170 && (symbol.equals("notices") && CommunityClient.unread > 0 ||
            symbol.equals("messages") && CommunityPrivate.unreadTotal() > 0);
        final double badge = unread ? 7 : 0;
        final class_2561 styled = heading(title);
        final int textWidth = field_22793.method_30880(styled.method_30937());
        final double iconSize = symbol.isEmpty() ? 0 : Math.min(16, h - 6);
        final double group = textWidth + (iconSize == 0 ? 0 : iconSize + 6 + badge);
        final float f = Math.min(1, (float) ((w - 12) / Math.max(1, group)));
        final double start = x + (w - group * f) / 2;
        if (iconSize > 0) {
            // Primary buttons get a darkened icon; the tint is reset right after so later sprites
            // draw normally.
            if (primary && enabled && !choice) RenderSystem.setShaderColor(.22f, .28f, .32f, 1);
            if (accept && key.endsWith(".trade_confirm_send")) sprite(g, "icon_check_pixel", start, y + (h - iconSize * f) / 2, iconSize * f, iconSize * f);
            else icon(g, symbol, start, y + (h - iconSize * f) / 2, iconSize * f);
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
        if (unread) attention(g, start + (iconSize + 3.5) * f, y + h / 2, symbol.equals("notices") ? -11170 : -8854336);
        centerLabel(g, styled, start + (iconSize == 0 ? 0 : (iconSize + 6 + badge) * f), y + h / 2, f,
            !enabled ? -8285022 : choice ? accept ? -5967420 : -22610 : primary && y != 170 ? -15324613 : -984580);
        // Disabled buttons still record a hit, but method_25402 skips hits whose enabled flag is
        // false.
        addHit(x, y, w, h, action, enabled);
    }

    /**
     * Vertical band outside which hits are dropped; region() narrows it and endRegion() restores
     * 139..444.
     */
    private double hitTop = 139, hitBottom = 444;
    private void hit(final double x, final double y, final double w, final double h, final Runnable action) { addHit(x, y, w, h, action, true); }
    /**
     * Moves the rectangle by rowScroll to match rows drawn under a shift, then crops it to the
     * band: y 400 with height 30 and hitBottom 419 keeps 19 units, and a fully hidden one is not
     * added.
     */
    private void addHit(final double x, double y, final double w, final double h, final Runnable action, final boolean enabled) {
        y -= rowScroll;
        final double t = Math.max(y, hitTop), bottom = Math.min(y + h, hitBottom);
        if (bottom > t) hits.add(new Hit(x, t, w, bottom - t, action, enabled));
    }

    /**
     * Ids that are not valid UUIDs draw nothing and add no profile link.
     */
    private void avatar(final class_332 g, final String id, final double x, final double y, final int size) {
        try {
            class_7532.method_52722(g, CommunityAvatars.get(UUID.fromString(id)), sx(x), sy(y), ss(size));
            hit(x, y, size, size, () -> openProfile(id));
        } catch (final IllegalArgumentException ignored) {}
    }

    /**
     * Relative time label: 90 minutes gives "hours" 1, 2000 minutes "yesterday", and 3000 minutes
     * "days" 2.
     */
    private class_2561 relative(final long at) {
        final long mins = CommunityTime.elapsedMinutes(at, System.currentTimeMillis());
        if (mins < 1) return tr("now");
        if (mins < 60) return tr("minutes", mins);
        if (mins < 1440) return tr("hours", mins / 60);
        if (mins < 2880) return tr("yesterday");
        return tr("days", mins / 1440);
    }

    private void timestamp(final class_332 g, final long at, final double x, final double y) { label(g, relative(at), x, y, -6636854); }

    private void region(final class_332 g, final double top, final double bottom) {
        region(g, 98, top, 528, bottom);
    }

    /**
     * Sets the scissor, the hit band and the scrollbar viewport together; each call must be paired
     * with endRegion, which pops the scissor.
     */
    private void region(final class_332 g, final double x, final double top, final double w, final double bottom) {
        viewportLeft = x;
        viewportWidth = w;
        hitTop = top;
        viewportTop = top;
        hitBottom = bottom;
        viewportBottom = bottom;
        g.method_44379(sx(x), sy(top), sx(x + w), sy(bottom));
    }

    /**
     * Pops the scissor and draws a scrollbar when there is overflow: thumb h squared over (h +
     * maxScroll), at least 16. With h 217 and maxScroll 217 the thumb is 108.5, and at scroll
     * 108.5 it sits halfway down.
     */
    private void endRegion(final class_332 g) {
        g.method_44380();
        if (maxScroll > 0) {
            final double h = viewportBottom - viewportTop;
            final double thumb = Math.max(16, h * h / (h + maxScroll));
            final double at = viewportTop + (h - thumb) * Math.clamp(scroll / maxScroll, 0, 1);
            rect(g, viewportLeft + viewportWidth - 3, viewportTop, 2, h, -14268318);
            rect(g, viewportLeft + viewportWidth - 3, at, 2, thumb, -10044202);
        }
        hitTop = 139; hitBottom = 444;
    }

    private void openProfile(final String id) { target = id; go(Page.PROFILE); }
    /**
     * Keeps the earlier detailReturn when already in DETAIL, so moving between posts still goes
     * back to the page that opened the first one.
     */
    private void openDetail(final String id) { if (page != Page.DETAIL) detailReturn = page; post = id; go(Page.DETAIL); }

    /**
     * Resets attachment and follow state and connects before go(), so the chat page starts pinned
     * to the bottom; a malformed id throws from UUID.fromString.
     */
    private void openChat(final String id) {
        peer = UUID.fromString(id);
        attached = null;
        chatFollow = true;
        chatSnap = true;
        CommunityPrivate.connect(peer);
        go(Page.MESSAGES);
    }

    /**
     * Always returns the requested height so callers can lay out rows that are culled or still
     * loading; rows outside the hit band are skipped, and a missing image draws a photo icon.
     */
    private int image(final class_332 g, final Path file, final double x, final double y, final double w, final double h, final boolean clickable) {
        if (y + h - rowScroll < hitTop || y - rowScroll > hitBottom) return (int) h;
        final CommunityImages.Image image = CommunityImages.get(file);
        if (image == null) {
            icon(g, "photo", x + w / 2 - 10, y + h / 2 - 10, 20);
            return (int) h;
        }
        drawImage(g, image, x, y, w, h);
        // Clickable images open the viewer on this exact file, with no post photo id to poll for.
        if (clickable) {
            hit(x, y, w, h, () -> {
                viewerPhotoId = "";
                photo = file;
                modalReturn = page;
                zoom = 1;
                photoU = photoV = .5;
                go(Page.PHOTO);
            });
        }
        return (int) h;
    }

    /**
     * Letterboxes inside the box: a 200 by 100 image in 104 by 59 uses fit 0.52, giving 104 by 52
     * placed 3.5 units down.
     */
    private void drawImage(final class_332 g, final CommunityImages.Image image, final double x, final double y, final double w, final double h) {
        final double fit = Math.min(w / image.width(), h / image.height());
        final double iw = image.width() * fit, ih = image.height() * fit;
        RenderSystem.enableBlend();
        g.method_25290(image.texture(), sx(x + (w - iw) / 2), sy(y + (h - ih) / 2), 0, 0, ss(iw), ss(ih), ss(iw), ss(ih));
        RenderSystem.disableBlend();
    }

    /**
     * Card height is a 39-unit header, the taller of text and photo, and a 30-unit footer. The
     * photo is at most 92 high; a 16:9 photo gives 92 by about 164, leaving about 318 units of
     * text width on a 516 card. Missing dimensions are treated as 16:9.
     */
    private double postCard(final class_332 g, final JsonObject p, final double y, final int width) {
        final double x = 102;
        final boolean hasPhoto = !CommunityFiles.str(p, "photo").isEmpty();
        final double aspect = CommunityFiles.number(p, "photoWidth") > 0
            ? (double) CommunityFiles.number(p, "photoWidth") / Math.max(1, CommunityFiles.number(p, "photoHeight"))
            : 16d / 9;
        final double photoHeight = hasPhoto ? Math.min(92, 220d / aspect) : 0;
        final double photoWidth = photoHeight * aspect;
        final int textWidth = (int) (hasPhoto ? width - photoWidth - 34 : width - 20);
        final int textHeight = field_22793.method_1728(body(class_2561.method_43470(CommunityFiles.str(p, "text"))), textWidth).size() * 12;
        final double contentHeight = Math.max(textHeight, hasPhoto ? photoHeight : 0);
        final double height = 39 + contentHeight + 30;
        // Cards outside the hit band return their height without drawing, so the next card's
        // position is still right.
        if (y - rowScroll > hitBottom || y + height - rowScroll < hitTop) return height;
        frame(g, "panel", x, y, width, height);
        avatar(g, CommunityFiles.str(p, "author"), x + 10, y + 9, 22);
        label(g, heading(class_2561.method_43470(CommunityClient.name(CommunityFiles.str(p, "author")))), x + 41, y + 9, -1574913);
        hit(x + 38, y + 6, 230, 24, () -> openProfile(CommunityFiles.str(p, "author")));
        timestamp(g, CommunityFiles.number(p, "at"), x + 41, y + 23);
        // The delete icon appears only on the player's own posts.
        if (CommunityFiles.str(p, "author").equals(me()))
            iconButton(g, "trash", tr("delete_post"), x + width - 30, y + 7, 21, () -> { deletingPost = CommunityFiles.str(p, "id"); modalReturn = page; go(Page.DELETE); }, true);
        wrapped(g, CommunityFiles.str(p, "text"), x + (hasPhoto ? photoWidth + 24 : 10), y + 38, textWidth, -1708557);
        if (hasPhoto) {
            final String id = CommunityFiles.str(p, "photo");
            // The small preview is fetched on demand; until it exists image() shows the
            // placeholder.
            final Path file = CommunityPhotos.preview(id);
            if (file == null) CommunityPhotos.fetch(id);
            image(g, file, x + 10, y + 38, photoWidth, photoHeight, false);
            // Opening a post photo keeps its id and requests it with the second argument true, so
            // photo() can pick the file up once it is cached.
            hit(x + 10, y + 38, photoWidth, photoHeight, () -> {
                viewerPhotoId = id;
                photo = CommunityPhotos.cached(id);
                CommunityPhotos.fetch(id, true);
                modalReturn = page;
                zoom = 1;
                photoU = photoV = .5;
                go(Page.PHOTO);
            });
        }
        final double by = y + height - 24;
        final String postId = CommunityFiles.str(p, "id");
        // The like click starts the heart animation, then sends the view, target, filter and page
        // the user is on, so the reply refreshes that same view.
        final double reactionWidth = countButton(g, postId, "heart", CommunityFiles.number(p, "likeCount"), x + 10, by,
            () -> { reactions.get(postId + ":heart").click(System.nanoTime()); CommunityClient.query(CommunityFiles.object("op", "like", "post", postId, "view", page == Page.DETAIL ? "detail" : page == Page.PROFILE ? "profile" : "feed", "target", target, "filter", filter, "before", pageBefore)); });
        countButton(g, postId, "comment", CommunityFiles.number(p, "commentCount"), x + 20 + reactionWidth, by,
            () -> openDetail(postId));
        return height;
    }

    /**
     * Feeds the current count into the post's reaction state every frame so changes animate; the
     * button is at least 40 units wide and its hover test includes rowShift.
     */
    private double countButton(final class_332 g, final String postId, final String symbol, final long count, final double x, final double y, final Runnable action) {
        final String key = postId + ':' + symbol;
        final CommunityReaction state = reactions.computeIfAbsent(key, ignored -> new CommunityReaction(count));
        final long now = System.nanoTime();
        state.observe(count, now);
        if (reactions.size() > 256) reactions.remove(reactions.keySet().iterator().next());
        final class_2561 text = heading(class_2561.method_43470(Long.toString(count)));
        final double w = Math.max(40, field_22793.method_30880(text.method_30937()) + 26);
        final boolean hover = mouseX >= sx(x) && mouseX < sx(x + w) && mouseY + rowShift >= sy(y) && mouseY + rowShift < sy(y + 19);
        if (hover) surface(g, x, y, w, 19, 9, -13941416);
        reactionIcon(g, symbol, x + 11.5, y + 9.5, state.scale(now));
        centerLabel(g, text, x + 23, y + 9.5, 1, state.alpha(now) << 24 | 0xf7f9fc);
        hit(x, y, w, 19, action);
        return w;
    }

    /**
     * Draws the 128-pixel icon centred on (cx, cy) at 13 layout units times the reaction's grow
     * factor, with the centre snapped to a framebuffer pixel.
     */
    private void reactionIcon(final class_332 g, final String symbol, final double cx, final double cy, final double grow) {
        final class_2960 id = class_2960.method_60655("norlario", "textures/gui/community/icon_" + symbol + ".png");
        final class_1044 texture = field_22787.method_1531().method_4619(id);
        if (symbol.equals("heart")) {
            if (heartSampling != texture) { texture.method_4527(true, false); heartSampling = texture; }
        } else if (commentSampling != texture) {
            texture.method_4527(true, false);
            commentSampling = texture;
        }
        final double gui = field_22787.method_22683().method_4495();
        final double px = Math.rint((left + cx * scale) * gui) / gui;
        final double py = Math.rint((top + cy * scale) * gui) / gui;
        final float factor = (float) (13f * scale * grow / 128);
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_22904(px, py, 0.0);
        g.method_51448().method_22905(factor, factor, 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_25290(id, -64, -64, 0, 0, 128, 128, 128, 128);
        g.method_51452();
        RenderSystem.disableBlend();
        g.method_51448().method_22909();
    }

    /**
     * With inProfile, the posts start at 307 inside the profile's scrolled rows and read the
     * profile snapshot; otherwise they get their own region from 232 and scroll by `scroll`.
     */
    private void feed(final class_332 g, final boolean inProfile) {
        if (!inProfile) {
            button(g, tr("all"), 102, 204, 65, 21, () -> { filter = "all"; pageBefore = 0; feedScroll = 0; scroll = 0; refresh(); }, true, filter.equals("all"));
            button(g, tr("following"), 173, 204, 110, 21, () -> { filter = "following"; pageBefore = 0; feedScroll = 0; scroll = 0; refresh(); }, true, filter.equals("following"));
            button(g, tr("new_post"), 458, 202, 160, 25, () -> {
                attached = null;
                go(Page.EDITOR);
            }, true);
        }
        final double top = inProfile ? 307 : 232;
        if (!inProfile) region(g, top, 419);
        double y = inProfile ? top : top - scroll;
        final JsonObject data = snapshot(inProfile ? Page.PROFILE : Page.FEED);
        final JsonArray posts = data.has("posts") ? data.getAsJsonArray("posts") : new JsonArray();
        if (posts.isEmpty()) label(g, tr(data.has("posts") ? "empty_posts" : "loading"), 110, y + 20, -4730657);
        for (final JsonElement p : posts) y += postCard(g, p.getAsJsonObject(), y, 516) + 8;
        // Exactly 10 posts is taken as a full page, so an older-page button is offered using the
        // last post's seq.
        if (posts.size() == 10) {
            final long before = CommunityFiles.number(posts.get(posts.size() - 1).getAsJsonObject(), "seq");
            button(g, tr("older"), 240, y, 240, 20, () -> {
                final JsonObject q = CommunityFiles.object("op", inProfile ? "profile" : "feed", "target", target, "filter", filter, "before", before);
                scroll = 0;
                pageBefore = before;
                CommunityClient.query(q);
            }, true);
            y += 25;
        }
        // Content bottom minus the region bottom: cards ending at y 700 with scroll 0 give
        // maxScroll 281.
        maxScroll = Math.max(0, y + (inProfile ? 0 : scroll) - 419);
        if (!inProfile) endRegion(g);
    }

    /**
     * The whole profile, header and embedded posts alike, is shifted by beginScrollRows, so
     * feed(g, true) draws at fixed positions and only the shift moves it.
     */
    private void profile(final class_332 g) {
        region(g, 202, 419);
        beginScrollRows(g, scroll);
        frame(g, "panel", 101, 201, 518, 100);
        if (target.isEmpty()) target = me();
        final JsonObject person = CommunityClient.person(target);
        avatar(g, target, 108, 207, 36);
        label(g, heading(class_2561.method_43470(CommunityClient.name(target))), 155, 207, -721921);
        // Shows at most the first 160 characters of the description.
        wrapped(g, CommunityFiles.str(person, "description").length() > 160 ? CommunityFiles.str(person, "description").substring(0, 160) : CommunityFiles.str(person, "description"), 155, 224, 448, -4205086);
        button(g, tr("followers", CommunityFiles.number(person, "followers")), 111, 274, 128, 22, () -> go(Page.FOLLOWERS), true);
        button(g, tr("following_count", CommunityFiles.number(person, "followingCount")), 247, 274, 128, 22, () -> go(Page.FOLLOWING), true);
        // go(BIO) clears the draft, so the description is copied in afterwards and the box rebuilt
        // to show it.
        if (target.equals(me())) button(g, tr("edit_bio"), 463, 274, 146, 22, () -> { go(Page.BIO); draft = CommunityFiles.str(person, "description"); buildInput(); }, true);
        else {
            button(g, tr(person.has("followed") && person.get("followed").getAsBoolean() ? "unfollow" : "follow"), 384, 274, 108, 22,
                () -> CommunityClient.query(CommunityFiles.object("op", "follow", "target", target, "before", pageBefore)), true);
            button(g, tr("message"), 500, 274, 109, 22, () -> openChat(target), true);
        }
        feed(g, true);
        endScrollRows(g);
        endRegion(g);
    }

    /**
     * The region ends at 376 to leave room for the reply row and the text box at 383.
     */
    private void detail(final class_332 g) {
        final JsonObject data = snapshot(Page.DETAIL);
        if (!data.has("post")) { label(g, tr("loading"), 110, 210, -4730657); return; }
        region(g, 202, 376);
        final JsonObject p = data.getAsJsonObject("post");
        double y = 202 - scroll;
        y += postCard(g, p, y, 516) + 9;
        label(g, tr("comments", CommunityFiles.number(p, "commentCount")), 110, y, -6694675);
        y += 19;
        final JsonArray comments = p.getAsJsonArray("comments");
        for (final JsonElement c : comments) {
            final JsonObject row = c.getAsJsonObject();
            // Replies are indented 19 units and wrap 19 units narrower.
            final boolean reply = !CommunityFiles.str(row, "parent").isEmpty();
            final int x = reply ? 124 : 105;
            final int h = field_22793.method_1728(body(class_2561.method_43470(CommunityFiles.str(row, "text"))), 480 - (x - 105)).size() * 12;
            frame(g, "panel", x - 3, y - 4, 615 - x, h + 44);
            avatar(g, CommunityFiles.str(row, "author"), x + 5, y + 4, 18);
            label(g, heading(class_2561.method_43470(CommunityClient.name(CommunityFiles.str(row, "author")))), x + 31, y + 3, -2363657);
            timestamp(g, CommunityFiles.number(row, "at"), x + 230, y + 3);
            wrapped(g, CommunityFiles.str(row, "text"), x + 31, y + 18, 480 - (x - 105), -2168079);
            final String id = CommunityFiles.str(row, "id");
            // Marks the reply target and moves focus to the text box.
            button(g, tr("reply"), x + 31, y + 20 + h, 92, 16, () -> { parentComment = id; if (input != null) { method_25395(input); input.method_25365(true); } }, true);
            y += h + 50;
        }
        // Exactly 20 comments is taken as a full page; the older button pages before the first
        // comment's seq.
        if (comments.size() == 20) {
            final long before = CommunityFiles.number(comments.get(0).getAsJsonObject(), "seq");
            button(g, tr("older"), 250, y, 200, 18, () -> { pageBefore = before; CommunityClient.query(CommunityFiles.object("op", "detail", "post", post, "before", before)); scroll = 0; }, true);
            y += 24;
        }
        maxScroll = Math.max(0, y + scroll - 376);
        endRegion(g);
        if (!parentComment.isEmpty()) label(g, tr("replying"), 105, 372, -12661);
        button(g, tr("send"), 539, 387, 79, 24, this::submit, !draft.isBlank());
        emojiButton(g, 506, 387);
    }

    /**
     * The bio page shows only a counter and a save button; the post editor adds attach, emoji,
     * counter and publish, with the toolbar following the box height (a 52-high box puts it at
     * 284).
     */
    private void editor(final class_332 g) {
        label(g, tr(page == Page.BIO ? "edit_bio" : "new_post"), 104, 203, -853505);
        if (page == Page.BIO) {
            label(g, class_2561.method_43470(draft.length() + " / 160"), 555, 306, -7164483);
            button(g, tr("save"), 471, 389, 145, 24, () -> {
                CommunityClient.query(CommunityFiles.object("op", "profile_save", "text", draft, "target", me()));
                go(Page.PROFILE);
            }, true);
            return;
        }
        final double toolbar = 232 + (input == null ? 32 : input.method_25364());
        if (attached != null) {
            image(g, CommunityGallery.thumbnail(attached), 105, toolbar + 32, 104, 59, false);
            iconButton(g, "close", tr("remove_photo"), 213, toolbar + 49, 22, () -> attached = null, true);
        }
        button(g, tr("attach"), 104, toolbar, 132, 24, () -> openGallery(Page.EDITOR), !CommunityPhotos.uploading);
        emojiButton(g, 244, (int) toolbar);
        label(g, class_2561.method_43470(draft.length() + " / 500"), 535, toolbar + 8, -7164483);
        // Text-only posts are sent at once and return to the feed; posts with a capture upload
        // through CommunityPhotos, and the tick handler returns to the feed when that finishes.
        button(g, tr("publish"), 471, 388, 145, 26, () -> {
            if (attached == null) {
                CommunityClient.query(CommunityFiles.object("op", "publish", "text", draft, "photo", ""));
                go(Page.FEED);
            } else CommunityPhotos.publish(attached, draft);
        }, !CommunityPhotos.uploading && (!draft.isBlank() || attached != null));
        if (CommunityPhotos.uploading) button(g, tr("cancel"), 310, 388, 145, 26, CommunityPhotos::cancel, true);
    }

    /**
     * Lists people from the search or follower snapshot, with a profile link per row and a message
     * button for anyone but the player.
     */
    private void people(final class_332 g) {
        if (page == Page.SEARCH) button(g, tr("search"), 508, 202, 110, 24, this::refresh, true);
        else label(g, tr(page == Page.FOLLOWERS ? "followers_title" : "following_title"), 105, 203, -1444358);
        region(g, page == Page.SEARCH ? 237 : 224, 419);
        double y = viewportTop - scroll;
        final JsonObject data = snapshot(page);
        final JsonArray list = data.has("people") ? data.getAsJsonArray("people") : new JsonArray();
        if (list.isEmpty()) label(g, tr(data.has("people") ? "empty_people" : "loading"), 110, y + 20, -4534051);
        for (final JsonElement person : list) {
            final JsonObject p = person.getAsJsonObject();
            final String id = CommunityFiles.str(p, "id");
            frame(g, "panel", 102, y, 516, 38);
            avatar(g, id, 109, y + 7, 24);
            label(g, class_2561.method_43470(CommunityFiles.str(p, "name")), 142, y + 7, -918785);
            label(g, tr(CommunityClient.online(UUID.fromString(id)) ? "online" : "offline"), 142, y + 21, -6636854);
            hit(140, y, 230, 38, () -> openProfile(id));
            if (!id.equals(me())) button(g, tr("message"), 474, y + 9, 132, 22, () -> openChat(id), true);
            y += 44;
        }
        // A "nextPeople" cursor in the reply offers a further page, sent as "after" with the same
        // search term or target.
        if (data.has("nextPeople")) {
            final String after = CommunityFiles.str(data, "nextPeople");
            button(g, tr("more"), 250, y, 200, 20, () -> {
                CommunityClient.query(CommunityFiles.object("op", page == Page.SEARCH ? "search" : page == Page.FOLLOWERS ? "followers" : "following", "target", target, "term", draft, "after", after));
                scroll = 0;
            }, true);
            y += 28;
        }
        maxScroll = Math.max(0, y + scroll - 419);
        endRegion(g);
    }

    /**
     * Unread notices get a brighter panel and a dot; clicking marks the notice read, then opens
     * its post, or the actor's profile when it has no post.
     */
    private void notices(final class_332 g) {
        region(g, 202, 419);
        double y = 202 - scroll;
        final JsonObject data = snapshot(Page.NOTICES);
        final JsonArray list = data.has("notices") ? data.getAsJsonArray("notices") : new JsonArray();
        if (list.isEmpty()) label(g, tr(data.has("notices") ? "empty_notices" : "loading"), 110, y + 20, -4534051);
        for (final JsonElement n : list) {
            final JsonObject row = n.getAsJsonObject();
            final boolean read = row.get("read").getAsBoolean();
            frame(g, read ? "notice" : "notice_new", 102, y, 516, 52);
            avatar(g, CommunityFiles.str(row, "actor"), 110, y + 9, 25);
            label(g, tr("notice." + CommunityFiles.str(row, "kind"), CommunityClient.name(CommunityFiles.str(row, "actor"))), 145, y + 11, -1903365);
            timestamp(g, CommunityFiles.number(row, "at"), 145, y + 30);
            if (!read) rect(g, 603, y + 19, 5, 5, -20629);
            hit(140, y, 477, 52, () -> {
                CommunityClient.send(CommunityFiles.object("op", "read", "notice", CommunityFiles.str(row, "id")));
                if (CommunityFiles.str(row, "post").isEmpty()) openProfile(CommunityFiles.str(row, "actor"));
                else openDetail(CommunityFiles.str(row, "post"));
            });
            y += 59;
        }
        // A full page of 20 notices offers an older page before the last notice's seq.
        if (list.size() == 20) {
            final long before = CommunityFiles.number(list.get(list.size() - 1).getAsJsonObject(), "seq");
            button(g, tr("older"), 250, y, 200, 18, () -> { pageBefore = before; CommunityClient.query(CommunityFiles.object("op", "notices", "before", before)); scroll = 0; }, true);
            y += 25;
        }
        maxScroll = Math.max(0, y + scroll - 419);
        endRegion(g);
    }

    /**
     * Places the text so the middle of its ink sits on `center`, scaled by `size`.
     */
    private void centerLabel(final class_332 g, final class_2561 text, final double x, final double center, final float size, final int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(sx(x), sy(center - inkCenter(text) * size), 0);
        g.method_51448().method_22905(scale * size, scale * size, 1);
        g.method_51430(field_22793, text.method_30937(), 0, 0, color, false);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * The trade icon keeps a 24-high hit centred on its taller image; disabled icons draw at 0.35
     * alpha (0.75 for trade), and hovering sets the tooltip.
     */
    private void iconButton(final class_332 g, final String symbol, final class_2561 title, final double x, final double y, final double size, final Runnable action, final boolean enabled) {
        final double hitY = symbol.equals("trade") ? y + (size - 24) / 2 : y;
        final double hitHeight = symbol.equals("trade") ? 24 : size;
        final boolean hover = mouseX >= sx(x) && mouseX < sx(x + size) && mouseY + rowShift >= sy(hitY) && mouseY + rowShift < sy(hitY + hitHeight);
        final boolean largeIcon = Set.of("trash", "send", "trade", "attach", "emoji").contains(symbol);
        if (hover && !symbol.equals("send") && !symbol.equals("trade")) frame(g, "hover", x, y, size, size);
        RenderSystem.setShaderColor(1, 1, 1, enabled ? 1 : symbol.equals("trade") ? .75f : .35f);
        final double pad = Set.of("trade", "emoji").contains(symbol) ? 0 : symbol.equals("attach") ? 4 : (largeIcon ? 1 : 4);
        icon(g, symbol, x + pad, y + pad, size - pad * 2);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        if (hover) hoverAction = title;
        hitEnabled(x, hitY, size, hitHeight, action, enabled);
    }

    private void hitEnabled(final double x, final double y, final double w, final double h, final Runnable action, final boolean enabled) {
        addHit(x, y, w, h, action, enabled);
    }

    /**
     * Newlines become spaces; text wider than `width` is cut to width - 10 and ends with "…".
     */
    private String compact(final String value, final int width) {
        final class_2561 t = body(class_2561.method_43470(value.replace('\n', ' ')));
        return field_22793.method_30880(t.method_30937()) <= width ? value.replace('\n', ' ') : field_22793.method_1714(t, width - 10).getString() + "…";
    }

    private void centeredBody(final class_332 g, final class_2561 text, final double cx, final double y, final int color) { centerLabel(g, text, cx - field_22793.method_30880(text.method_30937()) / 2d, y, 1, color); }
    /**
     * Centres each wrapped line on its own; the ink offset is measured on the whole text.
     */
    private void wrappedCentered(final class_332 g, final class_2561 text, final double cx, final double y, final int width, final int color) {
        int n = 0;
        for (final class_5481 line : field_22793.method_1728(text, width)) {
            g.method_51448().method_22903();
            g.method_51448().method_46416(sx(cx - field_22793.method_30880(line) / 2.0), sy(y + n * 12 - inkBounds(text)[0]), 0);
            g.method_51448().method_22905(scale, scale, 1);
            g.method_51430(field_22793, line, 0, 0, color, false);
            g.method_51452();
            g.method_51448().method_22909();
            n++;
        }
    }

    /**
     * Moves a fraction 1 - exp(-18 t) of the remaining distance; at t = 0.016 that is about a
     * quarter, and within 0.05 it snaps to the target.
     */
    private double easeScroll(final double current, final double target) {
        if (Math.abs(current - target) < .05) return target;
        return current + (target - current) * (1 - Math.exp(-18 * frameSeconds));
    }

    /**
     * Rounds the shift to whole framebuffer pixels: value 10.3 at scale 1.5 and factor 2 gives
     * 15.5 screen units, and rowScroll 10.33 layout units; every beginScrollRows must be closed by
     * endScrollRows.
     */
    private void beginScrollRows(final class_332 g, final double value) {
        final double factor = field_22787.method_22683().method_4495();
        rowShift = Math.round(value * scale * factor) / factor;
        rowScroll = rowShift / scale;
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_22904(0.0, -rowShift, 0.0);
    }

    private double rowScroll;
    /**
     * Resets the shift so controls drawn after the scrolled rows get normal hit positions.
     */
    private void endScrollRows(final class_332 g) {
        g.method_51452();
        g.method_51448().method_22909();
        rowShift = 0;
        rowScroll = 0;
    }

    private int tradeColor(final String state) {
        return switch (state) { case "accepted", "completed" -> -6560584; case "rejected", "cancelled" -> -24152; case "expired" -> -1587320; default -> -4533537; };
    }

    /**
     * Measures every chat row once and caches the result until the list object, peer, online
     * state, image revision or language changes; while a trade request is pending the layout is
     * also redone each second, since pending depends on the live invite.
     */
    private List<ChatRow> layoutChat(final List<JsonObject> list, final boolean online) {
        final long second = System.nanoTime() / 1_000_000_000L;
        final String language = field_22787.method_1526().method_4669();
        if (list == measuredMessages && Objects.equals(peer, measuredPeer) && online == measuredOnline
                && measuredImages == CommunityImages.revision && language.equals(measuredLanguage)
                && (!measuredPending || second == measuredSecond)) return measuredRows;
        measuredMessages = list;
        measuredPeer = peer;
        measuredOnline = online;
        measuredImages = CommunityImages.revision;
        measuredLanguage = language;
        measuredSecond = second;
        measuredPending = false;
        final ArrayList<ChatRow> rows = new ArrayList<>();
        // Only the newest trade message per invite keeps a "requested" row; earlier requested rows
        // of the same invite are skipped.
        final Map<String, String> latest = new HashMap<>();
        for (final JsonObject row : list) if (CommunityFiles.str(row, "op").equals("trade"))
            latest.put(CommunityFiles.str(row, "invite"), CommunityFiles.str(row, "id"));
        double cy = 241;
        for (final JsonObject row : list) {
            final String op = CommunityFiles.str(row, "op"), content = CommunityFiles.str(row, "text");
            final boolean mine = CommunityFiles.str(row, "sender").equals(me()), trade = op.equals("trade");
            if (trade && CommunityFiles.str(row, "state").equals("requested")
                    && !latest.getOrDefault(CommunityFiles.str(row, "invite"), "").equals(CommunityFiles.str(row, "id"))) continue;
            final boolean pending = trade && CommunityFiles.str(row, "state").equals("requested")
                    && online && CommunityPrivate.inviteActive(CommunityFiles.str(row, "invite"));
            measuredPending |= pending;
            String state = CommunityFiles.str(row, "state");
            if (trade && !pending) {
                if (state.equals("requested")) state = online ? "expired" : "cancelled";
                rows.add(new ChatRow(row, cy, 302, 15, false, mine, true, false, state,
                    class_2561.method_43473(), class_2561.method_43473(), 0, 0, 0, class_2561.method_43473(), 0));
                cy += 19;
                continue;
            }
            final int maximum = 302;
            final class_2561 bodyText = body(class_2561.method_43470(content));
            final int measured = field_22793.method_30880(bodyText.method_30937());
            final class_2561 time = body(class_2561.method_43470(CommunityTime.shortTime(CommunityFiles.number(row, "sent"))));
            final double timeWidth = field_22793.method_30880(time.method_30937()) * .67;
            // Short single-line text puts the time on the same line: measured 100 and time 20 give
            // width 163 and height 24.
            final boolean inline = !trade && !op.equals("photo") && !content.contains("\n") && measured <= maximum - timeWidth - 43;
            int w = inline ? (int) Math.clamp(measured + timeWidth + 43, 66, maximum) : Math.clamp(measured + 16, 90, maximum);
            double pictureW = 0, pictureH = 0;
            if (op.equals("photo")) {
                final CommunityImages.Image picture = CommunityImages.peek(CommunityPrivate.photo(peer, CommunityFiles.str(row, "id")));
                // Picture size comes from the message's dimensions, else the loaded image, else
                // 4:3; a 4:3 picture is capped at 92 high and about 123 wide, widening the bubble
                // to at least 139.
                final double aspect = CommunityFiles.number(row, "width") > 0
                    ? (double) CommunityFiles.number(row, "width") / Math.max(1, CommunityFiles.number(row, "height"))
                    : picture == null ? 4d / 3 : (double) picture.width() / picture.height();
                pictureH = Math.min(92, (maximum - 16) / aspect);
                pictureW = pictureH * aspect;
                w = Math.max(w, (int) Math.ceil(pictureW) + 16);
            }
            if (trade) w = 302;
            final int x = mine ? 609 - w : 264;
            final int h = inline ? 24 : field_22793.method_1728(bodyText, w - 16).size() * 12 + 20;
            final class_2561 tradeTitle = tr("trade." + (mine ? "requested_sent" : "requested_received"), CommunityClient.name(CommunityFiles.str(row, "sender")));
            final int tradeLines = trade ? field_22793.method_1728(tradeTitle, 282).size() : 0;
            final double extra = op.equals("photo") ? Math.ceil(pictureH) + 4 : 0;
            final int effectiveH = (int) (trade ? 41 + tradeLines * 12 : h + extra);
            rows.add(new ChatRow(row, cy, w, effectiveH, inline, mine, trade, pending, state,
                bodyText, time, timeWidth, pictureW, pictureH, tradeTitle, tradeLines));
            cy += effectiveH + 4;
        }
        measuredRows = List.copyOf(rows);
        chatContentHeight = cy - 241;
        return measuredRows;
    }

    /**
     * Binary search for the first row whose bottom reaches `top`; it relies on rows being in
     * increasing top order, which layoutChat keeps.
     */
    private int firstVisibleChatRow(final List<ChatRow> rows, final double top) {
        int lo = 0, hi = rows.size();
        while (lo < hi) {
            final int mid = (lo + hi) >>> 1;
            final ChatRow row = rows.get(mid);
            if (row.top + row.h < top) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    /**
     * Draws the conversation list on the left and the open conversation on the right, reusing
     * layoutChat's measured rows and drawing only those in view.
     */
    private void chat(final class_332 g) {
        frame(g, "field", 101, 202, 144, 217);
        frame(g, "field", 253, 202, 366, 217);
        final LinkedHashSet<UUID> ids = new LinkedHashSet<>();
        // Conversations are ordered by latest activity, newest first; empty ones are left out, but
        // the open peer is always added and the set keeps it once.
        CommunityPrivate.messages.keySet().stream()
            .sorted(Comparator.comparingLong((UUID id) -> CommunityPrivate.activity.getOrDefault(id, 0L)).reversed())
            .filter(id -> !CommunityPrivate.messages.getOrDefault(id, List.of()).isEmpty())
            .forEach(ids::add);
        if (peer != null) ids.add(peer);
        conversationScroll = easeScroll(conversationScroll, conversationTarget);
        region(g, 103, 206, 140, 417);
        beginScrollRows(g, conversationScroll);
        double y = 206;
        // Rows are 43 apart in a 211-high list, so 10 conversations allow 219 units of scroll.
        maxConversationScroll = Math.max(0, ids.size() * 43 - 211);
        if (ids.isEmpty()) wrapped(g, tr("empty_chats").getString(), 112, 219, 122, -4534051);
        for (final var id : ids) {
            final boolean online = CommunityClient.online(id), unread = CommunityPrivate.unread(id) > 0;
            if (id.equals(peer)) frame(g, "hover", 105, y, 134, 39);
            avatar(g, id.toString(), 111, y + 9, 20);
            final class_2561 name = heading(class_2561.method_43470(compact(CommunityClient.name(id.toString()), unread ? 84 : 98)));
            label(g, name, 139, y + 8, -984321);
            if (unread) attention(g, Math.min(234, 143 + field_22793.method_30880(name.method_30937())), y + 13, -8854336);
            final List<JsonObject> rows = CommunityPrivate.messages.getOrDefault(id, List.of());
            final String preview = rows.isEmpty() ? tr(online ? "online" : "offline").getString() :
                CommunityFiles.str(rows.getLast(), "op").equals("trade") ? tr("trade." + CommunityFiles.str(rows.getLast(), "state")).getString() :
                CommunityFiles.str(rows.getLast(), "op").equals("photo") ? tr("attach").getString() :
                CommunityFiles.str(rows.getLast(), "text");
            label(g, class_2561.method_43470(compact(preview, 95)), 139, y + 23, -6374709);
            // Switching conversation resets attachment, draft and scroll, and turns follow and
            // snap back on so the new chat opens at its bottom.
            hit(136, y, 103, 39, () -> { peer = id; attached = null; chatFollow = true; chatSnap = true; CommunityPrivate.connect(id); scrollTarget = 0; scroll = 0; draft = ""; buildInput(); });
            y += 43;
        }
        endScrollRows(g);
        endRegion(g);
        if (peer == null) {
            sprite(g, "chat_empty_pixel", 412, 263, 48, 48);
            centeredBody(g, tr("choose_chat"), 436, 329, -4468000);
            // With no conversation selected the composer is hidden.
            if (input != null) input.field_22764 = false;
            return;
        }
        if (input != null) input.field_22764 = true;
        final boolean online = CommunityClient.online(peer), ready = CommunityPrivate.ready(peer);
        avatar(g, peer.toString(), 264, 209, 21);
        label(g, heading(class_2561.method_43470(compact(CommunityClient.name(peer.toString()), 155))), 294, 209, -1378049);
        label(g, tr(online ? "online" : "offline"), 294, 223, online ? -10035782 : -6439731);
        iconButton(g, "trade", tr("trade_action"), 528, 196, 52, this::openTrade, online && ready);
        iconButton(g, "trash", tr("delete"), 590, 207, 23, () -> { deletingPost = ""; go(Page.DELETE); }, true);
        rect(g, 263, 237, 346, .65, -14134932);
        final List<JsonObject> list = CommunityPrivate.messages.getOrDefault(peer, List.of());
        // Taken before layoutChat updates measuredImages, so a newly loaded image that changed row
        // heights makes the view snap back to the bottom.
        final long oldImages = measuredImages;
        final List<ChatRow> layout = layoutChat(list, online);
        // The message viewport is 135 high (241 to 376).
        maxScroll = Math.max(0, chatContentHeight - 135);
        if (chatFollow) {
            scrollTarget = maxScroll;
            if (chatSnap || oldImages != measuredImages) scroll = scrollTarget;
        }
        scrollTarget = Math.clamp(scrollTarget, 0, maxScroll);
        scroll = easeScroll(scroll, scrollTarget);
        // Snapping stays on until the conversation has messages, so history arriving after opening
        // still lands at the bottom.
        if (!list.isEmpty()) chatSnap = false;
        region(g, 260, 241, 354, 376);
        beginScrollRows(g, scroll);
        double cy = 241;
        renderedTradeRows = 0;
        // Starts at the first row whose bottom reaches the viewport and stops once a row starts
        // below it.
        for (int index = firstVisibleChatRow(layout, 241 + rowScroll); index < layout.size(); index++) {
            final ChatRow item = layout.get(index);
            if (item.top > 376 + rowScroll) break;
            final JsonObject row = item.source;
            final String op = CommunityFiles.str(row, "op"), content = CommunityFiles.str(row, "text");
            final boolean mine = item.mine, trade = item.trade, pending = item.pending;
            cy = item.top;
            if (trade && !pending) {
                renderedTradeRows++;
                if (cy - rowScroll + 17 >= hitTop && cy - rowScroll <= hitBottom) {
                    final class_2561 title = tr("trade." + item.state);
                    final double tw = field_22793.method_30880(title.method_30937()) * .82;
                    centerLabel(g, title, 437 - tw / 2, cy + 8, .82f, tradeColor(item.state));
                }
            } else {
                final int w = item.w, h = item.h;
                final int x = mine ? 609 - w : 264;
                final boolean inline = item.inline;
                final class_2561 bodyText = item.bodyText, time = item.time;
                final class_2561 tradeTitle = item.tradeTitle;
                final double timeWidth = item.timeWidth;
                final double pictureW = item.pictureW, pictureH = item.pictureH;
                final int tradeLines = item.tradeLines;
                if (cy - rowScroll + h < hitTop || cy - rowScroll > hitBottom) { cy += h + 4; continue; }
                if (!trade) frame(g, mine ? "outgoing" : "bubble", x, cy, w, h);
                if (trade) {
                    wrappedCentered(g, tradeTitle, 437, cy + 6, 282, -1714761);
                    final String invite = CommunityFiles.str(row, "invite");
                    final double buttonsY = cy + 15 + tradeLines * 12;
                    // The receiver gets accept, enabled only when ready, and reject; the sender
                    // gets cancel; reject and cancel need the peer online.
                    if (CommunityFiles.str(row, "receiver").equals(me())) {
                        button(g, tr("accept"), 299, buttonsY, 134, 24, () -> CommunityClient.send(CommunityFiles.object("op", "trade_accept", "id", invite)), ready);
                        button(g, tr("reject"), 441, buttonsY, 134, 24, () -> CommunityClient.send(CommunityFiles.object("op", "trade_reject", "id", invite)), online);
                    } else button(g, tr("cancel"), 370, buttonsY, 134, 24, () -> CommunityClient.send(CommunityFiles.object("op", "trade_cancel", "id", invite)), online);
                } else {
                    final int th = inline ? 0 : wrapped(g, content, x + 8, cy + 6, w - 16, -1444871);
                    if (inline) centerLabel(g, bodyText, x + 8, cy + 12, 1, -1444871);
                    if (op.equals("photo")) image(g, CommunityPrivate.photo(peer, CommunityFiles.str(row, "id")), x + 8, cy + 8 + th, pictureW, pictureH, true);
                    final double timeY = inline ? cy + 12 : cy + h - 7;
                    centerLabel(g, time, x + w - timeWidth - (mine ? 23 : 8), timeY, .67f, -6438703);
                    if (mine) {
                        final boolean failed = row.has("failed") && row.get("failed").getAsBoolean();
                        final boolean delivered = row.has("delivered") && row.get("delivered").getAsBoolean();
                        // Own messages show a close mark when failed, a check when delivered,
                        // otherwise the notices icon.
                        icon(g, failed ? "close" : delivered ? "check" : "notices", x + w - 17, timeY - 4.5, 9);
                    }
                }
                cy += h + 4;
            }
        }
        endScrollRows(g);
        endRegion(g);
        rect(g, 263, 379, 346, .65, -14134932);
        iconButton(g, "attach", tr(attached == null ? "attach" : "remove_photo"), 260, 387, 22, () -> {
            if (attached == null) openGallery(Page.MESSAGES);
            else attached = null;
        }, ready);
        if (CommunityEmoji.available()) iconButton(g, "emoji", tr("emoji"), 281, 386, 24, this::openEmoji, true);
        iconButton(g, "send", tr("send"), 586, 385, 28, this::submit, ready && (!draft.isBlank() || attached != null));
        if (attached != null) rect(g, 277, 386, 3, 3, -11082314);
        if (CommunityPrivate.transferring(peer)) spinner(g, 604, 367, 5);
    }

    /**
     * Opens the trade confirmation only with an online, ready peer, and takes focus from the text
     * box so typing stops.
     */
    private void openTrade() {
        if (peer == null || !CommunityPrivate.ready(peer) || !CommunityClient.online(peer)) return;
        tradeConfirm = true;
        method_25395(null);
        if (input != null) { input.field_22763 = false; input.method_25365(false); }
    }

    private void closeTrade() {
        tradeConfirm = false;
        if (input != null) { input.field_22763 = true; method_25395(input); input.method_25365(true); }
    }

    /**
     * Checks the peer again, since it may have gone offline while the dialog was open.
     */
    private void confirmTrade() {
        if (peer == null || !CommunityClient.online(peer) || !CommunityPrivate.ready(peer)) return;
        CommunityClient.send(CommunityFiles.object("op", "trade_request", "target", peer.toString()));
        closeTrade();
    }

    /**
     * Clearing hits after shading leaves only the dialog's buttons clickable.
     */
    private void tradeConfirmation(final class_332 g) {
        tabletAperture.shade(g, this, -1342175213);
        hits.clear();
        hitTop = 139;
        hitBottom = 444;
        hoverAction = null;
        surface(g, 227, 259, 270, 94, 10, -14665913);
        final class_2561 title = tr("trade_confirm_title", CommunityClient.name(peer.toString()));
        final int w = field_22793.method_30880(title.method_30937());
        final float f = Math.min(1, 242f / Math.max(1, w));
        centerLabel(g, title, 362 - w * f / 2, 278, f, -657156);
        wrappedCentered(g, tr(CommunityClient.online(peer) ? "trade_confirm_body" : "error.offline"), 362, 293, 242, -4666408);
        confirmChoice(g, tr("cancel"), 239, 321, "close", false, this::closeTrade, true);
        confirmChoice(g, tr("trade_confirm_send"), 368, 321, "check", true, this::confirmTrade, CommunityPrivate.ready(peer) && CommunityClient.online(peer));
    }

    /**
     * Shrinks icon and text together to fit 87 units inside the 117-wide button.
     */
    private void confirmChoice(final class_332 g, final class_2561 title, final int x, final int y, final String symbol, final boolean accept, final Runnable action, final boolean enabled) {
        surface(g, x, y, 117, 23, 6, accept ? -14199736 : -13284516);
        final int tw = field_22793.method_30880(title.method_30937());
        final float f = Math.min(1f, 87f / (tw + 18));
        final double left = x + (117 - (tw + 18) * f) / 2;
        sprite(g, "icon_" + symbol + "_pixel", left, y + 5, 13 * f, 13 * f);
        centerLabel(g, title, left + 18 * f, y + 11.5, f, enabled ? -984836 : -8285022);
        hitEnabled(x, y, 117, 23, action, enabled);
    }

    /**
     * Switches pages without go(), so draft, attachment and query state stay as they are; the
     * saved scroll is restored by closePicker.
     */
    private void openGallery(final Page back) {
        returnPage = back;
        pickerScroll = scroll;
        page = Page.GALLERY;
        scroll = 0;
        buildInput();
        CommunityGallery.reload();
    }

    private void openEmoji() {
        returnPage = page;
        pickerScroll = scroll;
        page = Page.EMOJI;
        scroll = 0;
        emojiVisible = 0;
        categoryMenu = false;
        buildInput();
        CommunityEmoji.load();
        CommunityEmoji.loadRecent();
    }

    /**
     * Returns without a refresh, so the page comes back as it was.
     */
    private void closePicker() {
        page = returnPage;
        scroll = pickerScroll;
        buildInput();
    }

    /**
     * Repaints the page the picker came from by swapping in its page and scroll, then restores the
     * picker's state in finally. Following is off so the chat under it does not move; because
     * buildInput gave the picker no text box, a plain box frame is drawn in its place. Hits are
     * cleared after shading, and the pushed depth matrix is popped by gallery() or emojis().
     */
    private void pickerBackground(final class_332 g) {
        final Page picker = page;
        final double pickerPosition = scroll, pickerMaximum = maxScroll, chatTarget = scrollTarget, contactTarget = conversationTarget;
        final boolean follow = chatFollow, snap = chatSnap;
        try {
            page = returnPage; scroll = scrollTarget = pickerScroll; conversationTarget = conversationScroll; chatFollow = chatSnap = false;
            if (returnPage == Page.MESSAGES) chat(g);
            else if (returnPage == Page.DETAIL) detail(g);
            else editor(g);
        } finally {
            page = picker; scroll = pickerPosition; maxScroll = pickerMaximum; scrollTarget = chatTarget; conversationTarget = contactTarget; chatFollow = follow; chatSnap = snap;
        }
        if (returnPage == Page.MESSAGES) frame(g, "input", CommunityEmoji.available() ? 307 : 286, 383, CommunityEmoji.available() ? 273 : 294, 32);
        else if (returnPage == Page.EDITOR || returnPage == Page.BIO) frame(g, "input", 102, 220, 510, 32);
        g.method_44380();
        g.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        tabletAperture.shade(g, this, -2147481581);
        clip(g, 94, 139, 536, 305);
        g.method_51448().method_22903();
        g.method_51448().method_46416(0, 0, 200);
        hits.clear();
        hoverAction = null;
        hitTop = 139;
        hitBottom = 444;
    }

    /**
     * Captures sit in three columns 131 apart and rows 90 apart in a 139-high viewport: 7 captures
     * give 3 rows and maxScroll 131, and at scroll 100 indices 3 to 8 are drawn.
     */
    private void gallery(final class_332 g) {
        surface(g, 156, 221, 412, 188, 11, -14665913);
        centeredBody(g, tr("gallery"), 362, 239, -984836);
        iconButton(g, "close", tr("cancel"), 539, 229, 20, this::closePicker, true);
        final int count = CommunityGallery.captures.size();
        maxScroll = Math.max(0, (count + 2) / 3 * 90 - 139);
        scroll = Math.clamp(scroll, 0, maxScroll);
        region(g, 166, 258, 390, 397);
        final int first = (int) (scroll / 90) * 3;
        final int last = Math.min(count, (int) ((scroll + 139) / 90 + 1) * 3);
        for (int index = first; index < last; index++) {
            final CommunityGallery.Capture capture = CommunityGallery.captures.get(index);
            final double x = 166 + index % 3 * 131, y = 258 + index / 3 * 90 - scroll;
            image(g, CommunityGallery.thumbnail(capture), x, y, 120, 65, false);
            label(g, class_2561.method_43470(CommunityTime.shortTime(capture.at())), x + 4, y + 68, -4928808);
            hit(x, y, 120, 82, () -> { attached = capture; closePicker(); });
        }
        if (count == 0) {
            if (CommunityGallery.processing) spinner(g, 362, 320, 7);
            else wrappedCentered(g, tr("empty_gallery", field_22787.field_1690.field_1835.method_16007().getString()), 362, 303, 350, -4402209);
        }
        endRegion(g);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Using a capture in chat needs a ready peer; elsewhere it is always allowed.
     */
    private void preview(final class_332 g) {
        if (previewCapture == null) return;
        image(g, CommunityGallery.thumbnail(previewCapture), 104, 203, 514, 155, false);
        label(g, tr("preview_ready"), 110, 365, -4664865);
        button(g, tr("use_capture"), 370, 390, 245, 25, () -> {
            attached = previewCapture;
            page = returnPage;
            scroll = 0;
            buildInput();
        }, returnPage != Page.MESSAGES || peer != null && CommunityPrivate.ready(peer));
        button(g, tr("cancel"), 105, 390, 150, 25, () -> go(Page.GALLERY), true);
    }

    /**
     * Shows the photo in the 516 by 196 viewer centred on (360, 300). The base image is loaded at
     * most 2048 on its long side; a sharper tile is requested for the visible area once zoom has
     * settled and 180 ms have passed since the last gesture.
     */
    private void photo(final class_332 g) {
        if (!viewerPhotoId.isEmpty() && photo == null) photo = CommunityPhotos.cached(viewerPhotoId);
        if (!Objects.equals(viewedPhoto, photo)) {
            viewedPhoto = photo;
            zoomTarget = zoom = 1;
            photoU = photoV = .5;
            detailZoom = 1;
            photoAnchor = false;
            photoGesture = System.nanoTime();
        }
        final CommunityImages.Image base = CommunityImages.get(photo, .5, .5, 1, 2048);
        if (base == null) spinner(g, 362, 300, 8);
        else {
            final PhotoViewport.Size fit = PhotoViewport.fit(base.original().width(), base.original().height(), 516, 196);
            photoFitW = fit.width();
            photoFitH = fit.height();
            zoom = PhotoViewport.zoom(zoom, zoomTarget, frameSeconds);
            // While a wheel zoom eases in, the centre is recomputed so the image point that was
            // under the cursor stays under it.
            if (photoAnchor) {
                photoU = anchorU - anchorX / (photoFitW * zoom);
                photoV = anchorV - anchorY / (photoFitH * zoom);
            }
            photoU = PhotoViewport.center(photoU, photoFitW * zoom, 516);
            photoV = PhotoViewport.center(photoV, photoFitH * zoom, 196);
            // Puts image point photoU at x 360: fit width 516 at zoom 2 gives w 1032 and, with
            // photoU 0.5, x = -156.
            final double w = photoFitW * zoom, h = photoFitH * zoom, x = 360 - photoU * w, y = 300 - photoV * h;
            g.method_44379(sx(102), sy(202), sx(618), sy(398));
            drawPhotoTexture(g, base, x, y, w, h);
            // Zoom relative to the one that fills the viewer both ways: a 2:1 image fits at 392 by
            // 196, fills at about 1.32, so zoom 2 gives a tile zoom near 1.52.
            final double tileZoom = Math.max(1, zoom / Math.max(516 / photoFitW, 196 / photoFitH));
            if (tileZoom > 1.01 && System.nanoTime() - photoGesture > 180_000_000L && zoom == zoomTarget) {
                detailU = photoU;
                detailV = photoV;
                detailZoom = tileZoom;
                detailEdge = (int) Math.ceil(516f * scale * field_22787.method_22683().method_4495());
                CommunityImages.get(photo, detailU, detailV, detailZoom, detailEdge);
            }
            // The tile covers a source region in original-image pixels, scaled to the same screen
            // rectangle as the base so it overlays exactly.
            final CommunityImages.Image detail = detailZoom > 1 ? CommunityImages.peek(photo, detailU, detailV, detailZoom, detailEdge) : null;
            if (detail != null) {
                final ImageTiles.Region source = detail.source();
                drawPhotoTexture(g, detail,
                    x + source.x() * w / base.original().width(),
                    y + source.y() * h / base.original().height(),
                    source.width() * w / base.original().width(),
                    source.height() * h / base.original().height());
            }
            g.method_51452();
            g.method_44380();
        }
        label(g, tr("photo_help"), 110, 408, -3547673);
    }

    /**
     * Crops the quad to the viewer 102..618 by 202..398 and moves the UVs to match: x -156 with w
     * 1032 gives u 0.25 to 0.75. Depth and blend state are restored in finally.
     */
    private void drawPhotoTexture(final class_332 g, final CommunityImages.Image image, final double x, final double y, final double w, final double h) {
        final double x0 = Math.max(102, x), y0 = Math.max(202, y), x1 = Math.min(618, x + w), y1 = Math.min(398, y + h);
        if (x1 <= x0 || y1 <= y0) return;
        g.method_51452();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        try {
            RenderSystem.setShader(class_757::method_34542);
            RenderSystem.setShaderTexture(0, image.texture());
            final class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
            final float leftX = (float) (left + x0 * scale), rightX = (float) (left + x1 * scale);
            final float topY = (float) (top + y0 * scale), bottomY = (float) (top + y1 * scale);
            final float u0 = (float) ((x0 - x) / w), u1 = (float) ((x1 - x) / w);
            final float v0 = (float) ((y0 - y) / h), v1 = (float) ((y1 - y) / h);
            b.method_22912(leftX, topY, 0).method_22913(u0, v0);
            b.method_22912(leftX, bottomY, 0).method_22913(u0, v1);
            b.method_22912(rightX, bottomY, 0).method_22913(u1, v1);
            b.method_22912(rightX, topY, 0).method_22913(u1, v0);
            class_286.method_43433(b.method_60800());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
    }

    /**
     * Drawn in layout coordinates by pushing the left/top offset and scale, which is why rounded()
     * and dialogLabel() get raw layout numbers here.
     */
    private void deletion(final class_332 g) {
        tabletAperture.shade(g, this, -1342175213);
        hits.clear();
        hoverAction = null;
        g.method_51452();
        g.method_51448().method_22903();
        g.method_51448().method_46416(left, top, 0);
        g.method_51448().method_22905(scale, scale, 1);
        rounded(g, 242, 263, 240, 84, 7, -14668229);
        dialogLabel(g, tr(deletingPost.isEmpty() ? "delete_title" : "delete_post_title"), 362, 280, 1, -722436);
        dialogLabel(g, tr(deletingPost.isEmpty() ? "delete_explain" : "delete_post_explain"), 362, 298, 1, -4338215);
        dialogAction(g, tr("cancel"), 254, 314, false, () -> go(deletingPost.isEmpty() ? Page.MESSAGES : modalReturn), true);
        dialogAction(g, tr(deletingPost.isEmpty() ? "delete" : "delete_post"), 366, 314, true, () -> {
            if (deletingPost.isEmpty()) { if (peer != null) CommunityPrivate.delete(peer); go(Page.MESSAGES); }
            else {
                final String id = deletingPost;
                // The post's page snapshot is dropped so it shows loading, go() sends its refresh,
                // and then the delete query follows with that view.
                final Page next = modalReturn == Page.PROFILE ? Page.PROFILE : Page.FEED;
                deletingPost = "";
                snapshots.remove(next);
                go(next);
                CommunityClient.query(CommunityFiles.object("op", "post_delete", "post", id, "view", next == Page.PROFILE ? "profile" : "feed", "target", target));
            }
        }, !deletingPost.isEmpty() || peer != null);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Hover ignores rowShift since the dialog is never scrolled, and disabled actions never show
     * hover.
     */
    private void dialogAction(final class_332 g, final class_2561 title, final double x, final double y, final boolean danger, final Runnable action, final boolean enabled) {
        final boolean hover = enabled && mouseX >= sx(x) && mouseX < sx(x + 104) && mouseY >= sy(y) && mouseY < sy(y + 23);
        rounded(g, (int) x, (int) y, 104, 23, 4, danger ? (hover ? -23384 : -883574) : (hover ? -11968397 : -13284516));
        final double width = field_22793.method_30880(body(title).method_30937());
        final float fit = Math.min(1, (float) (92 / Math.max(1, width)));
        dialogLabel(g, title, x + 52, y + 11.5, fit, !enabled ? -8285022 : danger ? -13819862 : -919556);
        addHit(x, y, 104, 23, action, enabled);
    }

    private void dialogLabel(final class_332 g, final class_2561 title, final double cx, final double cy, final float fit, final int color) {
        final class_2561 styled = body(title);
        final double width = field_22793.method_30880(styled.method_30937());
        g.method_51448().method_22903();
        g.method_51448().method_22904(cx - width * fit / 2, cy - inkCenter(styled) * fit, 0.0);
        g.method_51448().method_22905(fit, fit, 1);
        g.method_51430(field_22793, styled.method_30937(), 0, 0, color, false);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * -2 and -1 are the recent and all-categories entries; other indexes name a category.
     */
    private class_2561 emojiCategoryTitle(final int index, final List<CommunityEmoji.Category> groups) {
        return index == -2 ? tr("emoji_recent") : index == -1 ? tr("emoji_all_categories") : class_2561.method_43470(groups.get(index).name());
    }

    private void selectEmojiCategory(final int index) { emojiCategory = index; categoryMenu = false; scroll = 0; emojiVisible = 0; }
    private void emojiButton(final class_332 g, final int x, final int y) { if (CommunityEmoji.available()) iconButton(g, "emoji", tr("emoji"), x, y, 24, this::openEmoji, true); }

    /**
     * Picks a random emoji every 3 seconds or when the button appears for a different page,
     * retrying up to 4 times to avoid repeating the current one; it switches only once the new
     * texture is usable, and shows "…" before any is.
     */
    private void emojiMark(final class_332 g, final double x, final double y, final double size) {
        final long now = System.nanoTime();
        final Page context = page != Page.EMOJI && page != Page.GALLERY ? page : returnPage;
        if (emojiContext != context || now >= emojiChangeAt || buttonEmoji.isEmpty() && nextButtonEmoji.isEmpty()) {
            emojiContext = context;
            nextButtonEmoji = CommunityEmoji.randomButton();
            for (int i = 0; i < 4 && nextButtonEmoji.equals(buttonEmoji); i++) nextButtonEmoji = CommunityEmoji.randomButton();
            emojiChangeAt = now + 3_000_000_000L;
        }
        if (!nextButtonEmoji.isEmpty()) {
            final class_2960 next = CommunityEmoji.texture(nextButtonEmoji);
            if (CommunityEmoji.usable(next)) { buttonEmoji = nextButtonEmoji; nextButtonEmoji = ""; }
        }
        final class_2960 texture = CommunityEmoji.texture(buttonEmoji);
        if (texture != null) emojiTexture(g, texture, x + 2, y + 2, size - 4);
        else centeredBody(g, class_2561.method_43470("…"), x + size / 2, y + size / 2, -5451812);
    }

    private void emojiTexture(final class_332 g, final class_2960 texture, final double x, final double y, final double size) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.method_25290(texture, sx(x), sy(y), 0, 0, ss(size), ss(size), ss(size), ss(size));
        g.method_51452();
        RenderSystem.disableBlend();
    }

    /**
     * Cells outside 289..401 are skipped; only the first emojiVisible cells draw textures.
     * Clicking appends the emoji if the draft stays within the page's length limit, remembers it
     * as recent and closes the picker.
     */
    private void emojiCell(final class_332 g, final String code, final double x, final double y, final int ordinal) {
        if (y + 27 < 289 || y > 401) return;
        surface(g, x, y, 27, 27, 5, -14071718);
        if (ordinal < emojiVisible) {
            final class_2960 texture = CommunityEmoji.texture(code);
            if (texture != null) emojiTexture(g, texture, x + 4, y + 4, 19);
        }
        if (mouseX >= sx(x) && mouseX < sx(x + 27) && mouseY >= sy(y) && mouseY < sy(y + 27)) hoverAction = class_2561.method_43470(code);
        hit(x, y, 27, 27, () -> {
            final int limit = returnPage == Page.BIO ? 160 : returnPage == Page.MESSAGES ? 4000 : returnPage == Page.EDITOR ? 500 : 2000;
            if (draft.length() + code.length() <= limit) { draft = draft + code; CommunityEmoji.remember(code); }
            closePicker();
        });
    }

    /**
     * Lays codes 8 per row with a 30-unit pitch, drawing at most 6 rows from the first visible
     * one; the return value is the next section's y, and even an empty section reserves one row,
     * e.g. 20 codes take start + 90 + 8.
     */
    private double emojiSection(final class_332 g, final class_2561 title, final List<String> codes, final double y, final int[] visible) {
        final double headingY = y - scroll;
        if (headingY + 12 >= 289 && headingY <= 401) label(g, title, 235, headingY, -5451812);
        final double start = y + 17;
        // At scroll 0 with start 308 this is floor(-1.53) = -2, clamped to row 0.
        final int first = Math.max(0, (int) Math.floor((289 + scroll - start - 27) / 30));
        final int last = Math.min((codes.size() + 7) / 8, first + 6);
        for (int i = first * 8; i < Math.min(codes.size(), last * 8); i++) {
            final double cy = start + i / 8 * 30 - scroll;
            if (cy + 27 >= 289 && cy <= 401) emojiCell(g, codes.get(i), 233 + i % 8 * 32, cy, visible[0]++);
        }
        return start + Math.max(1, (codes.size() + 7) / 8) * 30 + 8;
    }

    /**
     * Emoji picker: a category bar, an optional category menu, and the emoji sections below.
     */
    private void emojis(final class_332 g) {
        surface(g, 223, 238, 278, 174, 10, -14665913);
        centeredBody(g, tr("emoji"), 362, 251, -1443588);
        iconButton(g, "close", tr("cancel"), 474, 242, 20, this::closePicker, true);
        final List<CommunityEmoji.Category> groups = CommunityEmoji.categories();
        if (emojiCategory >= groups.size()) emojiCategory = -1;
        // The arrows cycle through -2, -1 and each category index, wrapping at both ends.
        button(g, class_2561.method_43470("‹"), 233, 264, 20, 20, () -> selectEmojiCategory(emojiCategory <= -2 ? groups.size() - 1 : emojiCategory - 1), true);
        button(g, emojiCategoryTitle(emojiCategory, groups), 257, 264, 210, 20, () -> { categoryMenu = !categoryMenu; categoryScroll = 0; }, true);
        button(g, class_2561.method_43470("›"), 471, 264, 20, 20, () -> selectEmojiCategory(emojiCategory >= groups.size() - 1 ? -2 : emojiCategory + 1), true);
        region(g, 233, 289, 258, 401);
        if (categoryMenu) {
            // The menu lists all categories plus two special rows, 23 units each, in a 112-high
            // view.
            categoryScroll = Math.clamp(categoryScroll, 0, Math.max(0, (groups.size() + 2) * 23 - 112));
            for (int i = -2; i < groups.size(); i++) {
                final double y = 289 + (i + 2) * 23 - categoryScroll;
                if (y + 21 < 289 || y > 401) continue;
                final int choice = i;
                button(g, emojiCategoryTitle(i, groups), 235, y, 249, 21, () -> selectEmojiCategory(choice), true, i == emojiCategory);
            }
            maxScroll = 0;
        } else {
            final int[] visible = { 0 };
            double y = 291;
            // Recent emoji that are no longer among the known codes are dropped.
            final List<String> recent = CommunityEmoji.recent().stream().filter(CommunityEmoji.codes()::contains).toList();
            if (emojiCategory < 0) y = emojiSection(g, tr("emoji_recent"), recent, y, visible);
            if (emojiCategory == -1) for (final CommunityEmoji.Category group : groups) y = emojiSection(g, class_2561.method_43470(group.name()), group.codes(), y, visible);
            else if (emojiCategory >= 0) {
                final CommunityEmoji.Category group = groups.get(emojiCategory);
                y = emojiSection(g, class_2561.method_43470(group.name()), group.codes(), y, visible);
            }
            emojiVisible = Math.min(48, emojiVisible + 2);
            if (groups.isEmpty()) spinner(g, 362, 350, 7);
            maxScroll = Math.max(0, y - 401);
        }
        endRegion(g);
        g.method_51452();
        g.method_51448().method_22909();
    }

    /**
     * Back from the feed leaves for the menu screen; other pages go to their parent, and pickers
     * return through closePicker.
     */
    private void back() {
        switch (page) {
            case FEED -> field_22787.method_1507(new MenuScreen(true));
            case DETAIL -> go(detailReturn);
            case EDITOR, BIO -> go(page == Page.BIO ? Page.PROFILE : Page.FEED);
            case FOLLOWERS, FOLLOWING -> go(Page.PROFILE);
            case GALLERY -> closePicker();
            case PREVIEW -> go(Page.GALLERY);
            case PHOTO -> go(modalReturn);
            case DELETE -> go(deletingPost.isEmpty() ? Page.MESSAGES : modalReturn);
            case EMOJI -> closePicker();
            default -> go(Page.FEED);
        }
    }

    /**
     * Closing first dismisses an open trade dialog and otherwise acts like back.
     */
    @Override public void method_25419() { if (tradeConfirm) closeTrade(); else back(); }

    /**
     * Sends the chat message or comment for the current page, or reruns the search; after a send
     * the draft is cleared and the rebuilt box takes focus again.
     */
    private void submit() {
        if (page == Page.MESSAGES) {
            if (peer == null || !CommunityPrivate.ready(peer) || draft.isBlank() && attached == null) return;
            CommunityPrivate.send(peer, draft, attached);
            attached = null;
        } else if (page == Page.DETAIL) {
            if (draft.isBlank()) return;
            CommunityClient.query(CommunityFiles.object("op", "comment", "post", post, "parent", parentComment, "text", draft));
            parentComment = "";
            // The reply is the newest page, which shows the new comment.
            pageBefore = 0;
        } else if (page == Page.SEARCH) { refresh(); return; }
        else return;
        draft = "";
        buildInput();
        if (input != null) { method_25395(input); input.method_25365(true); }
    }

    /**
     * During trade confirmation, key 256 cancels and keys 257 or 335 confirm, and every key is
     * consumed; otherwise those two keys submit from a focused box unless shift is held.
     */
    @Override public boolean method_25404(final int key, final int scan, final int modifiers) {
        if (tradeConfirm) {
            if (key == 256) closeTrade();
            else if (key == 257 || key == 335) confirmTrade();
            return true;
        }
        final boolean shift = (modifiers & 1) != 0 || method_25442();
        if ((key == 257 || key == 335) && !shift && input != null && input.method_25370()
                && (page == Page.MESSAGES || page == Page.DETAIL || page == Page.SEARCH)) {
            submit();
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }

    /**
     * Left clicks are mapped to layout coordinates and ignored outside the tablet box; hits are
     * tested newest first so the top control wins. With the trade dialog open, clicks that miss
     * its buttons are still consumed.
     */
    @Override public boolean method_25402(final double x, final double y, final int button) {
        if (button == 0) {
            final double nx = (x - left) / scale, ny = (y - top) / scale;
            if (nx < 94 || nx >= 630 || ny < 139 || ny >= 444) return false;
            for (int i = hits.size() - 1; i >= 0; i--) {
                final Hit h = hits.get(i);
                if (h.enabled && nx >= h.x && nx < h.x + h.w && ny >= h.y && ny < h.y + h.h) {
                    h.action.run();
                    return true;
                }
            }
        }
        if (tradeConfirm) return true;
        return super.method_25402(x, y, button);
    }

    /**
     * In the viewer, each wheel step multiplies the zoom target by 1.2 within 1..32 (two steps
     * from 1 give 1.44) and records the image point under the cursor to zoom around.
     */
    @Override public boolean method_25401(final double x, final double y, final double horizontal, final double vertical) {
        if (tradeConfirm) return true;
        if (page == Page.PHOTO) {
            anchorX = Math.clamp((x - left) / scale - 360, -258, 258);
            anchorY = Math.clamp((y - top) / scale - 300, -98, 98);
            anchorU = photoU + anchorX / (photoFitW * zoom);
            anchorV = photoV + anchorY / (photoFitH * zoom);
            photoAnchor = true;
            zoomTarget = Math.clamp(zoomTarget * Math.pow(1.2, vertical), 1, 32);
            photoGesture = System.nanoTime();
            return true;
        }
        if (page == Page.EMOJI && categoryMenu) {
            categoryScroll = Math.max(0, categoryScroll - vertical * 22);
            return true;
        }
        // Wheel events left of x 250 scroll the conversation list.
        if (page == Page.MESSAGES && x < sx(250)) {
            conversationTarget = Math.clamp(conversationTarget - vertical * 25, 0, maxConversationScroll);
            return true;
        }
        // Over the text box, the box handles the wheel itself.
        if (input != null && input.method_25405(x, y)) return super.method_25401(x, y, horizontal, vertical);
        if (page == Page.MESSAGES) {
            scrollTarget = Math.clamp(scrollTarget - vertical * 22, 0, maxScroll);
            // Scrolling back to within half a unit of the bottom turns chat following on again.
            chatFollow = scrollTarget >= maxScroll - .5;
        } else {
            scroll = Math.clamp(scroll - vertical * 25, 0, maxScroll);
            if (page == Page.EMOJI) emojiVisible = 0;
        }
        return true;
    }

    /**
     * Dragging pans the photo by the mouse movement converted to image fractions and drops the
     * zoom anchor.
     */
    @Override public boolean method_25403(final double x, final double y, final int button, final double dx, final double dy) {
        if (page == Page.PHOTO && button == 0) {
            photoAnchor = false;
            photoU = PhotoViewport.center(photoU - dx / (photoFitW * scale * zoom), photoFitW * zoom, 516);
            photoV = PhotoViewport.center(photoV - dy / (photoFitH * scale * zoom), photoFitH * zoom, 196);
            photoGesture = System.nanoTime();
            return true;
        }
        return super.method_25403(x, y, button, dx, dy);
    }

    @Override public boolean method_25400(final char character, final int modifiers) {
        return tradeConfirm || super.method_25400(character, modifiers);
    }

    /**
     * Text box laid out in layout units: incoming screen coordinates are converted with left, top
     * and scale, and small boxes shift their text down to centre it.
     */
    private final class CommunityTextBox extends class_7529 {
        private boolean localCoordinates;
        CommunityTextBox(final int x, final int y, final int w, final int h) {
            super(inputRenderer, x, y, w, h, tr("write"), tr("write"));
        }
        @Override protected int method_44381() { return 6; }

        /**
         * For boxes up to 32 high, moves text so its ink centre sits mid-box, less half of any
         * content height over 9.
         */
        private double contentShift() {
            return method_25364() <= 32 ? Math.max(0, method_25364() / 2d - method_44381()
                - inkCenter(body(class_2561.method_43470("Ag"))) - Math.max(0, method_44391() - 9) / 2d) : 0;
        }
        private double localX(final double x) { return (x - left) / scale; }
        private double localY(final double y) { return (y - top) / scale; }
        /**
         * During forwarded events the coordinates are already local, so they are not converted
         * again.
         */
        @Override public boolean method_25405(final double x, final double y) {
            return localCoordinates ? super.method_25405(x, y) : super.method_25405(localX(x), localY(y));
        }
        @Override public boolean method_25402(final double x, final double y, final int button) {
            localCoordinates = true;
            try { return super.method_25402(localX(x), localY(y) - contentShift(), button); }
            finally { localCoordinates = false; }
        }
        @Override public boolean method_25403(final double x, final double y, final int button, final double dx, final double dy) {
            localCoordinates = true;
            try { return super.method_25403(localX(x), localY(y) - contentShift(), button, dx / scale, dy / scale); }
            finally { localCoordinates = false; }
        }
        @Override public boolean method_25401(final double x, final double y, final double horizontal, final double vertical) {
            localCoordinates = true;
            try { return super.method_25401(localX(x), localY(y), horizontal, vertical); }
            finally { localCoordinates = false; }
        }
        /**
         * Shows the hint when empty and unfocused; otherwise draws the content clipped 2 units
         * inside the frame, shifted by contentShift and the box's own scroll, plus a thumb when
         * content overflows (content 64 in a 32 box gives a 16-unit thumb).
         */
        @Override public void method_48579(final class_332 g, final int mx, final int my, final float delta) {
            frame(g, method_25370() ? "input_focus" : "input", method_46426(), method_46427(), method_25368(), method_25364());
            if (method_44405().isEmpty() && !method_25370()) {
                final class_2561 hint = tr(page == Page.SEARCH ? "search_placeholder" : "write");
                if (method_25364() <= 32) centerLabel(g, hint, method_46426() + method_44381(), method_46427() + method_25364() / 2d, 1f, -5390646);
                else label(g, hint, method_46426() + method_44381(), method_46427() + method_44381(), -5390646);
                return;
            }
            final double shift = contentShift();
            g.method_44379(sx(method_46426() + 2), sy(method_46427() + 2), sx(method_46426() + method_25368() - 2), sy(method_46427() + method_25364() - 2));
            g.method_51448().method_22903();
            g.method_51448().method_46416(left, top, 0);
            g.method_51448().method_22905(scale, scale, 1);
            g.method_51448().method_22904(0.0, shift - method_44387(), 0.0);
            super.method_44389(g, (int) localX(mx), (int) (localY(my) - shift), delta);
            g.method_51452();
            g.method_51448().method_22909();
            g.method_44380();
            if (method_44391() > method_25364()) {
                final double maximum = Math.max(1, method_44391() - method_25364());
                final double thumb = Math.max(8, (double) (method_25364() * method_25364()) / method_44391());
                rect(g, method_46426() + method_25368() - 3, method_46427() + Math.clamp(method_44387() / maximum, 0, 1) * (method_25364() - thumb), 2, thumb, -8803906);
            }
        }
    }

    /**
     * Click rectangle in layout units; disabled hits are kept but never fire.
     */
    private record Hit(double x, double y, double w, double h, Runnable action, boolean enabled) {}
}
