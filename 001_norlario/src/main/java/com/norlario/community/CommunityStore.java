/*
 * Holds community profiles, posts and notices as JSON objects in memory, each mirrored to its own
 * .json file in a folder under root. The constructor loads all three folders and resumes the
 * shared sequence counter from the highest stored seq. request is the single entry point: it
 * requires a profile made by register, applies the change named by op, then builds a response for
 * a view. The response holds an unread count, a page of people, a page of posts, comments or
 * notices, and the profiles of everyone that page mentions. notify records notices for follows,
 * likes, comments and replies, and postView and personView shape copies of stored rows for the
 * response.
 */
package com.norlario.community;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CommunityStore
{
    /**
     * Holds the profiles, posts and notices folders, and is also where photos are looked up.
     */
    private final Path root;
    /**
     * Each map is keyed by the row's own id field; response order comes from sorting by seq or id,
     * not from map order.
     */
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> notices = new LinkedHashMap<>();
    /**
     * One counter shared by posts, comments and notices: each new item takes ++sequence, so seq
     * gives one creation order across all three and serves as the before cursor for paging.
     */
    private long sequence;

    public CommunityStore(Path root) throws IOException
    {
        this.root = root;
        Files.createDirectories(root);
        load("profiles", profiles);
        load("posts", posts);
        load("notices", notices);
        // Comment seqs are scanned too because comments draw from the same counter. A post at 12
        // with comments at 14 and 17 and a notice at 15 leave sequence at 17, so the next item
        // gets 18.
        for (var post : posts.values())
        {
            sequence = Math.max(sequence, CommunityFiles.number(post, "seq"));
            for (var comment : post.getAsJsonArray("comments")) sequence = Math.max(sequence, CommunityFiles.number(comment.getAsJsonObject(), "seq"));
        }
        for (var notice : notices.values()) sequence = Math.max(sequence, CommunityFiles.number(notice, "seq"));
    }

    /**
     * Creates the folder when absent, then reads each .json file and keys it by its id field
     * rather than its file name; if two files share an id, the one listed later replaces the
     * earlier.
     */
    private void load(String folder, Map<String, JsonObject> into) throws IOException
    {
        var dir = root.resolve(folder);
        Files.createDirectories(dir);
        try (var files = Files.list(dir))
        {
            for (var file : files.filter(path -> path.toString().endsWith(".json")).toList())
            {
                var row = CommunityFiles.read(file);
                into.put(CommunityFiles.str(row, "id"), row);
            }
        }
    }

    private void save(String folder, JsonObject row) throws IOException
    {
        // The file name comes from the row id through CommunityFiles.id, the same name post_delete
        // removes directly.
        CommunityFiles.atomic(root.resolve(folder).resolve(CommunityFiles.id(CommunityFiles.str(row, "id")) + ".json"), row);
    }

    /**
     * The first call creates a profile with an empty description and following list. Every call
     * refreshes the name and saves, and request rejects actors who never registered.
     */
    public void register(UUID uuid, String name) throws IOException
    {
        var key = uuid.toString();
        var row = profiles.computeIfAbsent(key, id -> CommunityFiles.object("id", id, "name", name, "description", "", "following", new JsonArray()));
        row.addProperty("name", name);
        save("profiles", row);
    }

    /**
     * Both lookups pass the id through CommunityFiles.id and throw not_found when nothing matches;
     * request relies on this throw to reject unknown actors, targets and posts.
     */
    private JsonObject profile(String id)
    {
        var row = profiles.get(CommunityFiles.id(id));
        if (row == null) throw new IllegalArgumentException("not_found");
        return row;
    }

    private JsonObject post(String id)
    {
        var row = posts.get(CommunityFiles.id(id));
        if (row == null) throw new IllegalArgumentException("not_found");
        return row;
    }

    private void notify(String to, String actor, String kind, String post, String comment) throws IOException
    {
        // No notice is made for acting on your own content, so liking your own post does not
        // advance sequence.
        if (to.equals(actor)) return;
        var notice = CommunityFiles.object("id", UUID.randomUUID().toString(), "to", to, "actor", actor,
            "kind", kind, "post", post, "comment", comment, "at", Instant.now().toEpochMilli(),
            "seq", ++sequence, "read", false);
        notices.put(CommunityFiles.str(notice, "id"), notice);
        save("notices", notice);
    }

    public JsonObject request(UUID actorUuid, JsonObject request, Set<String> online) throws IOException
    {
        var actor = actorUuid.toString();
        var op = CommunityFiles.str(request, "op");
        // Called only for its throw, so an unregistered actor fails before any op runs.
        profile(actor);
        switch (op)
        {
            case "publish" ->
            {
                // A post needs text of up to 500 characters, a photo, or both; with neither it
                // fails with empty.
                var text = CommunityFiles.text(request, "text", 500);
                var photo = CommunityFiles.str(request, "photo");
                if (text.isEmpty() && photo.isEmpty()) throw new IllegalArgumentException("empty");
                // A photo is accepted only when its folder under photos holds original.png and an
                // owner.json naming the actor as owner.
                if (!photo.isEmpty())
                {
                    CommunityFiles.id(photo);
                    if (!Files.isRegularFile(root.resolve("photos").resolve(photo).resolve("original.png"))) throw new IllegalArgumentException("photo_incomplete");
                    var photoOwner = CommunityFiles.read(root.resolve("photos").resolve(photo).resolve("owner.json"));
                    if (!CommunityFiles.str(photoOwner, "owner").equals(actor)) throw new IllegalArgumentException("invalid_request");
                }
                var row = CommunityFiles.object("id", UUID.randomUUID().toString(), "author", actor,
                    "text", text, "photo", photo,
                    "at", Instant.now().toEpochMilli(), "seq", ++sequence,
                    "likes", new JsonArray(), "comments", new JsonArray());
                posts.put(CommunityFiles.str(row, "id"), row);
                save("posts", row);
            }
            case "post_delete" ->
            {
                var id = CommunityFiles.id(CommunityFiles.str(request, "post"));
                var row = post(id);
                // Only the author may delete. Comments live inside the post row, so they go with
                // its file.
                if (!CommunityFiles.str(row, "author").equals(actor)) throw new IllegalArgumentException("invalid_request");
                Files.deleteIfExists(root.resolve("posts").resolve(id + ".json"));
                posts.remove(id);
                // Walks a copy of the notices because entries are removed from the map while
                // looping; each notice pointing at the deleted post is removed from disk and
                // memory.
                for (var notice : new ArrayList<>(notices.values()))
                    if (CommunityFiles.str(notice, "post").equals(id)) {
                        Files.deleteIfExists(root.resolve("notices").resolve(CommunityFiles.id(CommunityFiles.str(notice, "id")) + ".json"));
                        notices.remove(CommunityFiles.str(notice, "id"));
                    }
            }
            case "profile_save" ->
            {
                var row = profile(actor);
                row.addProperty("description", CommunityFiles.text(request, "text", 160));
                save("profiles", row);
            }
            case "follow" ->
            {
                var target = CommunityFiles.id(CommunityFiles.str(request, "target"));
                profile(target);
                // profile(target) runs first, so an unknown target reports not_found before the
                // self-follow check.
                if (actor.equals(target)) throw new IllegalArgumentException("invalid_request");
                var following = profile(actor).getAsJsonArray("following");
                var id = new JsonPrimitive(target);
                // Following toggles: a present id is removed, otherwise it is added and the target
                // is notified. The profile is saved either way.
                if (following.contains(id)) following.remove(id);
                else {
                    following.add(id);
                    notify(target, actor, "follow", "", "");
                }
                save("profiles", profile(actor));
            }
            case "like" ->
            {
                var row = post(CommunityFiles.str(request, "post"));
                var likes = row.getAsJsonArray("likes");
                var id = new JsonPrimitive(actor);
                // Likes toggle the same way, and only adding a like notifies the post author.
                if (likes.contains(id)) likes.remove(id);
                else {
                    likes.add(id);
                    notify(CommunityFiles.str(row, "author"), actor, "like", CommunityFiles.str(row, "id"), "");
                }
                save("posts", row);
            }
            case "comment" ->
            {
                var row = post(CommunityFiles.str(request, "post"));
                var text = CommunityFiles.text(request, "text", 2_000);
                if (text.isEmpty()) throw new IllegalArgumentException("empty");
                var parent = CommunityFiles.str(request, "parent");
                var target = CommunityFiles.str(row, "author");
                // A reply must name a comment already in this post, otherwise not_found. The
                // notice then goes to that comment's author instead of the post author, using the
                // first match if ids repeat.
                if (!parent.isEmpty())
                {
                    var parents = new ArrayList<JsonObject>();
                    for (var comment : row.getAsJsonArray("comments"))
                        if (CommunityFiles.str(comment.getAsJsonObject(), "id").equals(parent)) parents.add(comment.getAsJsonObject());
                    if (parents.isEmpty()) throw new IllegalArgumentException("not_found");
                    target = CommunityFiles.str(parents.getFirst(), "author");
                }
                var comment = CommunityFiles.object("id", UUID.randomUUID().toString(), "author", actor,
                    "text", text, "parent", parent, "at", Instant.now().toEpochMilli(),
                    "seq", ++sequence);
                row.getAsJsonArray("comments").add(comment);
                // Saved before notify, so the comment is stored even if writing its notice fails.
                save("posts", row);
                notify(target, actor, parent.isEmpty() ? "comment" : "reply", CommunityFiles.str(row, "id"), CommunityFiles.str(comment, "id"));
            }
            case "read" ->
            {
                var id = CommunityFiles.id(CommunityFiles.str(request, "notice"));
                var row = notices.get(id);
                // An unknown notice, or one addressed to someone else, is ignored without error
                // and the view is still built.
                if (row != null && CommunityFiles.str(row, "to").equals(actor)) {
                    row.addProperty("read", true);
                    save("notices", row);
                }
            }
            // Read-only ops change nothing and go straight to building their view.
            case "feed", "profile", "search", "notices", "detail", "followers", "following" -> {}
            default -> throw new IllegalArgumentException("invalid_request");
        }

        var view = CommunityFiles.str(request, "view");
        // An explicit view wins; otherwise the op picks one. For example, like maps to detail,
        // which renders the post named in the same request, while post_delete maps to feed, so the
        // deleted post is not looked up again.
        if (view.isEmpty()) view = switch (op)
        {
            case "publish", "post_delete" -> "feed";
            case "profile_save", "follow" -> "profile";
            case "like", "comment" -> "detail";
            case "read" -> "notices";
            default -> op;
        };
        // unread is counted after the op ran, so a read request already returns the lowered count.
        // The request value is echoed back unchanged.
        var response = CommunityFiles.object("unread", notices.values().stream()
            .filter(row -> CommunityFiles.str(row, "to").equals(actor) && !row.get("read").getAsBoolean()).count(),
            "op", "data", "view", view, "at", Instant.now().toEpochMilli(),
            "request", CommunityFiles.str(request, "request"));

        // target defaults to the actor; it drives the followers and following selections and is
        // added to contextPeople.
        var target = CommunityFiles.str(request, "target").isEmpty() ? actor : CommunityFiles.id(CommunityFiles.str(request, "target"));
        var term = CommunityFiles.str(request, "term").toLowerCase(Locale.ROOT);
        // An effectively final copy for the lambda, since view may have been reassigned.
        var selectionView = view;
        var after = CommunityFiles.str(request, "after");
        // People are listed for every view, paged by profile id: only ids greater than after,
        // sorted ascending, with 31 fetched at most. followers keeps profiles whose following list
        // has target, following keeps those target follows, search matches names
        // case-insensitively (an empty term matches all), and other views keep everyone.
        var matches = profiles.values().stream()
            .filter(row -> CommunityFiles.str(row, "id").compareTo(after) > 0)
            .filter(row -> switch (selectionView)
            {
                case "followers" -> row.getAsJsonArray("following").contains(new JsonPrimitive(target));
                case "following" -> profile(target).getAsJsonArray("following").contains(new JsonPrimitive(CommunityFiles.str(row, "id")));
                case "search" -> CommunityFiles.str(row, "name").toLowerCase(Locale.ROOT).contains(term);
                default -> true;
            })
            .sorted(Comparator.comparing(row -> CommunityFiles.str(row, "id")))
            .limit(31L).toList();
        var people = new JsonArray();
        for (var row : matches.subList(0, Math.min(30, matches.size()))) people.add(personView(row, actor, online));
        response.add("people", people);
        // The 31st row only signals that more exist. With 45 matches and an empty after, the first
        // 30 are returned and nextPeople is the 30th id; sending that as after returns the other
        // 15 with no nextPeople.
        if (matches.size() > 30) response.addProperty("nextPeople", CommunityFiles.str(matches.get(29), "id"));

        // A before of zero or less starts from the newest item.
        long postBefore = CommunityFiles.number(request, "before");
        if (postBefore <= 0) postBefore = Long.MAX_VALUE;
        final var cursor = postBefore;
        if (view.equals("detail"))
        {
            var row = post(CommunityFiles.str(request, "post"));
            var copy = postView(row, actor);
            var comments = row.getAsJsonArray("comments");
            copy.addProperty("commentCount", comments.size());
            var page = new JsonArray();
            // Comments page backwards but come out oldest first: the 20 highest seqs below cursor
            // are taken, then re-sorted ascending. With seqs 1 to 50 and no before, the page is 31
            // to 50, and before=31 then yields 11 to 30. commentCount is the total.
            comments.asList().stream()
                .filter(comment -> CommunityFiles.number(comment.getAsJsonObject(), "seq") < cursor)
                .sorted(Comparator.comparingLong((JsonElement comment) -> CommunityFiles.number(comment.getAsJsonObject(), "seq")).reversed())
                .limit(20L)
                .sorted(Comparator.comparingLong((JsonElement comment) -> CommunityFiles.number(comment.getAsJsonObject(), "seq")))
                .forEach(comment -> page.add(comment.deepCopy()));
            copy.add("comments", page);
            response.add("post", copy);
        }
        else if (view.equals("notices"))
        {
            var page = new JsonArray();
            // The actor's notices below the cursor, 20 per page, left newest first, unlike
            // comments.
            notices.values().stream().filter(row -> CommunityFiles.str(row, "to").equals(actor) && CommunityFiles.number(row, "seq") < cursor)
                .sorted(Comparator.comparingLong((JsonObject row) -> CommunityFiles.number(row, "seq")).reversed()).limit(20L)
                .forEach(row -> page.add(row.deepCopy()));
            response.add("notices", page);
        }
        else if (view.equals("feed") || view.equals("profile"))
        {
            // The profile view limits posts to one author (target, or else the actor); feed leaves
            // author empty to accept everyone. filter=following further keeps only authors the
            // actor follows.
            var author = view.equals("profile") ? CommunityFiles.id(CommunityFiles.str(request, "target").isEmpty() ? actor : CommunityFiles.str(request, "target")) : "";
            var following = CommunityFiles.str(request, "filter").equals("following");
            var page = new JsonArray();
            posts.values().stream()
                .filter(row -> CommunityFiles.number(row, "seq") < cursor)
                .filter(row -> author.isEmpty() || CommunityFiles.str(row, "author").equals(author))
                .filter(row -> !following || profile(actor).getAsJsonArray("following").contains(new JsonPrimitive(CommunityFiles.str(row, "author"))))
                .sorted(Comparator.comparingLong((JsonObject row) -> CommunityFiles.number(row, "seq")).reversed())
                .limit(10L).forEach(row -> {
                    var copy = postView(row, actor);
                    copy.addProperty("commentCount", row.getAsJsonArray("comments").size());
                    copy.remove("comments");
                    page.add(copy);
                });
            response.add("posts", page);
        }

        // Insertion-ordered and deduplicated: the actor, then target, then each author or notice
        // actor on the page.
        var ids = new LinkedHashSet<String>();
        ids.add(actor);
        ids.add(target);
        if (response.has("posts")) for (var element : response.getAsJsonArray("posts")) ids.add(CommunityFiles.str(element.getAsJsonObject(), "author"));
        if (response.has("post"))
        {
            var row = response.getAsJsonObject("post");
            ids.add(CommunityFiles.str(row, "author"));
            for (var comment : row.getAsJsonArray("comments")) ids.add(CommunityFiles.str(comment.getAsJsonObject(), "author"));
        }
        if (response.has("notices")) for (var element : response.getAsJsonArray("notices")) ids.add(CommunityFiles.str(element.getAsJsonObject(), "actor"));
        var context = new JsonArray();
        for (var id : ids)
        {
            // profiles.get rather than profile(), so ids without a profile are skipped instead of
            // throwing.
            var row = profiles.get(id);
            if (row != null) context.add(personView(row, actor, online));
        }
        response.add("contextPeople", context);
        return response;
    }

    private JsonObject postView(JsonObject row, String actor)
    {
        var photo = CommunityFiles.str(row, "photo");
        // Dimensions are cached on the stored row, so the next save of that post writes them too.
        // On IOException nothing is cached and a later view tries again.
        if (!photo.isEmpty() && !row.has("photoWidth")) try
        {
            var size = ImageTiles.dimensions(root.resolve("photos").resolve(CommunityFiles.id(photo)).resolve("original.png"));
            row.addProperty("photoWidth", size.width());
            row.addProperty("photoHeight", size.height());
        }
        catch (IOException ignored) {}
        // Comments and likes are left out; likes become likeCount plus liked, which tells whether
        // the actor is among them.
        var copy = new JsonObject();
        for (var entry : row.entrySet()) if (!entry.getKey().equals("comments") && !entry.getKey().equals("likes")) copy.add(entry.getKey(), entry.getValue().deepCopy());
        copy.addProperty("likeCount", row.getAsJsonArray("likes").size());
        copy.addProperty("liked", row.getAsJsonArray("likes").contains(new JsonPrimitive(actor)));
        return copy;
    }

    /**
     * Replaces the following list with followingCount. It also adds followed (whether the actor
     * follows this person), online (membership in the given set) and followers, counted by
     * scanning every profile's following list.
     */
    private JsonObject personView(JsonObject row, String actor, Set<String> online)
    {
        var copy = row.deepCopy();
        copy.addProperty("followingCount", row.getAsJsonArray("following").size());
        copy.remove("following");
        copy.addProperty("followed", profile(actor).getAsJsonArray("following").contains(new JsonPrimitive(CommunityFiles.str(row, "id"))));
        copy.addProperty("online", online.contains(CommunityFiles.str(row, "id")));
        copy.addProperty("followers", profiles.values().stream().filter(other -> other.getAsJsonArray("following").contains(new JsonPrimitive(CommunityFiles.str(row, "id")))).count());
        return copy;
    }

    public Path root() { return root; }
    public boolean canReadPhoto(String photo, String actor)
    {
        CommunityFiles.id(photo);
        // True when at least one stored post uses this photo id.
        return posts.values().stream().anyMatch(post -> CommunityFiles.str(post, "photo").equals(photo));
    }
}
