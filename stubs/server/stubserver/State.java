// Stand-in for the app's own API server (not available): its in-memory state, seeded from seed.json, and the JSON shapes of its answers.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Users, sessions, SMS codes, circles, videos, comments, follows and phrases. */
class State {
    static class User { long id; String phone, code, nickname, avatar = ""; int sex; List<String> tags = new ArrayList<>(); }
    static class Circle {
        long id, adminId; String code, name, avatar; List<String> tags; boolean open;
        final Map<Long, Integer> joinState = new LinkedHashMap<>(); // userId -> 1 joined, 2 applied, 3 invited
    }
    static class Video {
        long id, userId, duration, size, plays; Long circleId; String url, cover, address, longitude, latitude;
        final Set<Long> thumbs = new HashSet<>();
    }
    static class Comment { long id, videoId, userId, time; String text; final Set<Long> thumbs = new HashSet<>(); }
    static class Follow { long id, follower, author; }
    static class Category { int id; String name, image; }
    static class Phrase { int id, categoryId, count; String text, author; }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();     // sessionId -> userId
    final Map<String, String> smsCodes = new HashMap<>();   // phone -> last code sent, until it is used
    final Map<Long, Circle> circles = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Phrase> phrases = new ArrayList<>();
    private long lastId;

    long newId() { return ++lastId; }

    State() {
        JSONObject seed;
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<User> seedUsers = new ArrayList<>();
        for (JSONObject u : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
            User user = addUser(u.getString("phone"));
            user.nickname = u.getString("nickname");
            user.tags = u.getJSONArray("tags").toJavaList(String.class);
            seedUsers.add(user);
        }
        List<Circle> seedCircles = new ArrayList<>();
        for (JSONObject c : seed.getJSONArray("circles").toJavaList(JSONObject.class)) {
            seedCircles.add(addCircle(seedUsers.get(c.getIntValue("admin")), c.getString("name"), "", c.getString("tag"),
                    c.getIntValue("public") == 1));
        }
        for (JSONObject v : seed.getJSONArray("videos").toJavaList(JSONObject.class)) {
            addVideo(seedUsers.get(v.getIntValue("user")), v.containsKey("circle") ? seedCircles.get(v.getIntValue("circle")).id : null, v);
        }
        for (JSONObject c : seed.getJSONArray("categories").toJavaList(JSONObject.class)) {
            Category category = new Category();
            category.id = (int) newId();
            category.name = c.getString("name");
            category.image = "";
            categories.add(category);
            for (JSONObject p : c.getJSONArray("phrases").toJavaList(JSONObject.class)) {
                Phrase phrase = new Phrase();
                phrase.id = (int) newId();
                phrase.categoryId = category.id;
                phrase.text = p.getString("text");
                phrase.author = p.getString("author");
                phrase.count = p.getIntValue("count");
                phrases.add(phrase);
            }
        }
    }

    User addUser(String phone) {
        User u = new User();
        u.id = newId();
        u.phone = phone;
        u.code = String.valueOf(100000 + u.id);
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        users.put(u.id, u);
        return u;
    }

    Circle addCircle(User admin, String name, String avatar, String tag, boolean open) {
        Circle c = new Circle();
        c.id = newId();
        c.code = "q" + (100000 + c.id);
        c.adminId = admin.id;
        c.name = name;
        c.avatar = avatar;
        c.tags = tag.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(tag));
        c.open = open;
        c.joinState.put(admin.id, 1);
        circles.put(c.id, c);
        return c;
    }

    /** v holds videoUrl, coverUrl, videoDuration, videoSize, address, longitude, latitude (saveVideo's fields). */
    Video addVideo(User owner, Long circleId, JSONObject v) {
        Video video = new Video();
        video.id = newId();
        video.userId = owner.id;
        video.circleId = circleId;
        video.url = text(v, "videoUrl");
        video.cover = text(v, "coverUrl");
        video.duration = v.getLongValue("videoDuration");
        video.size = v.getLongValue("videoSize");
        video.address = text(v, "address");
        video.longitude = text(v, "longitude");
        video.latitude = text(v, "latitude");
        videos.put(video.id, video);
        return video;
    }

    void removeVideo(long id) {
        videos.remove(id);
        comments.values().removeIf(c -> c.videoId == id);
    }

    static String text(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    int joinState(Circle c, User me) { return me == null ? 0 : c.joinState.getOrDefault(me.id, 0); }

    List<User> withState(Circle c, int state) {
        return c.joinState.entrySet().stream().filter(e -> e.getValue() == state).map(e -> users.get(e.getKey()))
                .collect(Collectors.toList());
    }

    /** Everyone may see a video with no circle, in a public circle or in one whose tags say "1" (and not "0"); members see the rest. */
    boolean visible(Video v, User me) {
        if (v.circleId == null) return true;
        Circle c = circles.get(v.circleId);
        return c.open || (c.tags.contains("1") && !c.tags.contains("0")) || joinState(c, me) == 1;
    }

    // ---- the JSON shapes (network/response/*.kt) ----

    /** UserInfo (and GetUserInfoResponse.Data without userCode). */
    JSONObject userInfo(User u) {
        return obj("userId", String.valueOf(u.id), "userNickname", u.nickname, "userAvatar", u.avatar, "userTags", u.tags);
    }

    /** MyCircleListResponse.Data, FindCircleResponse.Data and GetCircleDetailResponse.Data (members only when asked). */
    JSONObject circleData(Circle c, User me, boolean withMembers) {
        JSONObject o = obj("circleId", c.id, "circleName", c.name, "circleCode", c.code, "circleAvatar", c.avatar,
                "circleTags", c.tags, "public", c.open, "admin", me != null && c.adminId == me.id,
                "joinState", joinState(c, me), "applyCount", withState(c, 2).size());
        if (withMembers) o.put("members", withState(c, 1).stream().map(this::userInfo).collect(Collectors.toList()));
        return o;
    }

    /** VideoInfo; circleId stays out (null) for a video with no circle. */
    JSONObject videoInfo(Video v, User me) {
        User u = users.get(v.userId);
        Circle c = v.circleId == null ? null : circles.get(v.circleId);
        boolean follows = me != null && this.follows.stream().anyMatch(f -> f.follower == me.id && f.author == v.userId);
        return obj("videoId", v.id, "videoUrl", v.url, "videoDuration", v.duration, "videoSize", v.size,
                "playCount", v.plays, "thumbCount", (long) v.thumbs.size(), "shareCount", 0L,
                "commentCount", comments.values().stream().filter(x -> x.videoId == v.id).count(),
                "address", v.address, "longitude", v.longitude, "latitude", v.latitude,
                "userId", String.valueOf(u.id), "userNickname", u.nickname, "userAvatar", u.avatar,
                "hasThumb", me != null && v.thumbs.contains(me.id) ? 1 : 0, "hasFollow", follows ? 1 : 0, "coverUrl", v.cover,
                "circleId", c == null ? null : c.id, "circleName", c == null ? "" : c.name, "circleAvatar", c == null ? "" : c.avatar);
    }

    /** ListCommentResponse.Comment. */
    JSONObject comment(Comment c, User me) {
        User u = users.get(c.userId);
        return obj("commentId", c.id, "userAvatar", u.avatar, "userNickname", u.nickname, "comment", c.text,
                "thumbCount", (long) c.thumbs.size(), "time", c.time, "thumbed", me != null && c.thumbs.contains(me.id));
    }

    /** Follower (userId is a number here). */
    JSONObject follower(Follow f, User u) {
        return obj("dataId", f.id, "userId", u.id, "userNickname", u.nickname, "userAvatar", u.avatar, "userTags", u.tags);
    }

    static JSONObject category(Category c) { return obj("categoryId", c.id, "name", c.name, "image", c.image); }

    static JSONObject words(Phrase p) { return obj("phraseId", p.id, "text", p.text, "author", p.author, "count", p.count); }

    static List<String> strings(JSONArray a) { return a == null ? new ArrayList<>() : a.toJavaList(String.class); }
}
