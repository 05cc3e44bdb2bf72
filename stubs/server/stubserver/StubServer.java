// Stand-in for the app's own API server (not available): the JDK's HTTP server and fastjson, state in memory (State, seeded
// from seed.json), answering every path the app posts with {code, msg, data}; the SMS gateway stand-in prints "SMS <phone> <code>".
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.State.obj;
import static stubserver.State.text;

/** Start with a port argument (main) or in-process with {@link #start(int)} (0 = a free port); it listens on 127.0.0.1. */
public class StubServer {
    interface Handler { Object handle(JSONObject q, State.User me); }

    /** An answer with a code other than 0. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final State st = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        System.out.println("stub server listening on " + start(Integer.parseInt(args[0])).url());
    }

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    /** The code last sent by SMS to phone and not used yet, or null. */
    public synchronized String smsCode(String phone) { return st.smsCodes.get(phone); }

    private StubServer(int port) throws IOException {
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Handler h = routes.get(ex.getRequestURI().getPath());
        if (h == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String sid = ex.getRequestHeaders().getFirst("sessionId");
        JSONObject reply = obj("code", 0, "msg", "ok");
        synchronized (this) {
            try {
                JSONObject q = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
                State.User me = sid == null ? null : st.users.get(st.sessions.get(URLDecoder.decode(sid, UTF_8)));
                reply.put("data", h.handle(q, me));
            } catch (Fail f) {
                reply = obj("code", f.code, "msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = obj("code", 500, "msg", String.valueOf(e));
            }
        }
        byte[] out = JSON.toJSONString(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // ---- helpers for the rules ----

    private static State.User need(State.User me) {
        if (me == null) throw new Fail(1, "请先登录");
        return me;
    }

    private static Fail fail(String msg) { return new Fail(2, msg); }

    private State.Circle circle(JSONObject q) {
        State.Circle c = st.circles.get(q.getLong("circleId"));
        if (c == null) throw fail("圈子不存在");
        return c;
    }

    private State.Circle adminCircle(JSONObject q, State.User me) {
        State.Circle c = circle(q);
        if (c.adminId != need(me).id) throw fail("只有圈主可以操作");
        return c;
    }

    private State.User user(Long id) {
        State.User u = id == null ? null : st.users.get(id);
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private State.Video video(JSONObject q) {
        State.Video v = st.videos.get(q.getLong("videoId"));
        if (v == null) throw fail("视频不存在");
        return v;
    }

    /** pageNo from 0, 10 a page. */
    private static <T> List<T> page(List<T> all, JSONObject q) {
        int from = Math.min(all.size(), q.getIntValue("pageNo") * 10);
        return all.subList(from, Math.min(all.size(), from + 10));
    }

    /** {list, total} of users, paged by pageNo. */
    private JSONObject userPage(List<State.User> all, JSONObject q) {
        return obj("list", page(all, q).stream().map(st::userInfo).collect(Collectors.toList()), "total", all.size());
    }

    /** Videos the caller may see that pass the filter: newest first after the cursor videoId (0 = the newest), pageSize (10) a page. */
    private List<JSONObject> older(JSONObject q, State.User me, Predicate<State.Video> filter) {
        long cursor = q.getLongValue("videoId");
        int size = q.containsKey("pageSize") ? q.getIntValue("pageSize") : 10;
        return st.videos.values().stream().filter(v -> filter.test(v) && st.visible(v, me) && (cursor <= 0 || v.id < cursor))
                .sorted(Comparator.comparingLong((State.Video v) -> v.id).reversed()).limit(size)
                .map(v -> st.videoInfo(v, me)).collect(Collectors.toList());
    }

    /** Videos the caller may see that pass the filter and are newer than the cursor videoId, nearest first, 10 at most. */
    private List<JSONObject> newer(JSONObject q, State.User me, Predicate<State.Video> filter) {
        long cursor = q.getLongValue("videoId");
        return st.videos.values().stream().filter(v -> filter.test(v) && st.visible(v, me) && v.id > cursor).limit(10)
                .map(v -> st.videoInfo(v, me)).collect(Collectors.toList());
    }

    private List<JSONObject> circles(State.User me, Predicate<State.Circle> filter) {
        return st.circles.values().stream().filter(filter).map(c -> st.circleData(c, me, false)).collect(Collectors.toList());
    }

    private List<JSONObject> phrasesByUse(Predicate<State.Phrase> filter) {
        return st.phrases.stream().filter(filter).sorted(Comparator.comparingInt((State.Phrase p) -> -p.count).thenComparingInt(p -> p.id))
                .map(State::words).collect(Collectors.toList());
    }

    private List<JSONObject> follows(JSONObject q, Predicate<State.Follow> filter, boolean showAuthor) {
        long cursor = q.getLongValue("dataId");
        int size = q.containsKey("pageSize") ? q.getIntValue("pageSize") : 10;
        List<State.Follow> list = new ArrayList<>(st.follows);
        Collections.reverse(list);
        return list.stream().filter(f -> filter.test(f) && (cursor <= 0 || f.id < cursor)).limit(size)
                .map(f -> st.follower(f, st.users.get(showAuthor ? f.author : f.follower))).collect(Collectors.toList());
    }

    // ---- the endpoints ----

    private void routes() {
        // account
        routes.put("/api/common/ums/sendTextCode", (q, me) -> {
            String phone = text(q, "phoneNumber");
            if (!phone.matches("1\\d{10}")) throw fail("手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1_000_000));
            st.smsCodes.put(phone, code);
            System.out.println("SMS " + phone + " " + code);
            return null;
        });
        routes.put("/api/common/account/loginUmsCode", (q, me) -> {
            String phone = text(q, "phoneNumber");
            if (!text(q, "code").equals(st.smsCodes.get(phone))) throw fail("验证码错误");
            st.smsCodes.remove(phone);
            State.User u = st.users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElseGet(() -> st.addUser(phone));
            String sessionId = UUID.randomUUID().toString();
            st.sessions.put(sessionId, u.id);
            return obj("sessionId", sessionId, "nickname", u.nickname, "telephone", u.phone, "avatar", u.avatar);
        });
        routes.put("/api/common/account/loginOnekey", (q, me) -> { throw fail("本机不支持一键登录，请用短信验证码登录"); });
        routes.put("/api/common/account/logout", (q, me) -> {
            long id = need(me).id;
            st.sessions.values().removeIf(v -> v == id);
            return null;
        });

        // users
        routes.put("/api/pt/user/info/getMyInfo", (q, me) -> st.userInfo(need(me)).fluentPut("userCode", me.code));
        routes.put("/api/pt/user/info/updateMyInfo", (q, me) -> {
            need(me);
            if (q.containsKey("nickname")) me.nickname = text(q, "nickname");
            if (q.containsKey("avatar")) me.avatar = text(q, "avatar");
            if (q.containsKey("sex")) me.sex = q.getIntValue("sex");
            if (q.containsKey("tags")) me.tags = State.strings(q.getJSONArray("tags"));
            return null;
        });
        routes.put("/api/pt/user/info/findUser", (q, me) -> {
            need(me);
            return st.users.values().stream().filter(u -> u.code.equals(text(q, "code"))).findFirst().map(st::userInfo).orElse(null);
        });
        routes.put("/api/pt/user/info/getAuthorInfo", (q, me) -> {
            State.User u = user(q.getLong("authorId"));
            return obj("userId", u.id, "userNickname", u.nickname, "userAvatar", u.avatar);
        });
        routes.put("/api/pt/user/info/listAuthorVideo", (q, me) -> {
            long author = user(q.getLong("authorId")).id;
            return older(q, me, v -> v.userId == author);
        });
        routes.put("/api/pt/user/info/listMyVideo", (q, me) -> older(q, need(me), v -> v.userId == me.id));
        routes.put("/api/pt/user/follow/followUser", (q, me) -> {
            State.User author = user(q.getLong("authorId"));
            if (author.id == need(me).id) throw fail("不能关注自己");
            if (st.follows.stream().noneMatch(f -> f.follower == me.id && f.author == author.id)) {
                State.Follow f = new State.Follow();
                f.id = st.newId();
                f.follower = me.id;
                f.author = author.id;
                st.follows.add(f);
            }
            return null;
        });
        routes.put("/api/pt/user/follow/unfollowUser", (q, me) -> {
            long author = user(q.getLong("authorId")).id, id = need(me).id;
            st.follows.removeIf(f -> f.follower == id && f.author == author);
            return null;
        });
        routes.put("/api/pt/user/follow/listAuthor", (q, me) -> { long id = need(me).id; return follows(q, f -> f.follower == id, true); });
        routes.put("/api/pt/user/follow/listFollower", (q, me) -> { long id = need(me).id; return follows(q, f -> f.author == id, false); });

        // circles
        routes.put("/api/pt/circle/createCircle", (q, me) -> st.addCircle(need(me), text(q, "name"), text(q, "avatar"), text(q, "tag"),
                q.getIntValue("public") == 1).id);
        routes.put("/api/pt/circle/listMyCircle", (q, me) -> circles(need(me), c -> st.joinState(c, me) == 1));
        routes.put("/api/pt/circle/listCreatedCircle", (q, me) -> circles(need(me), c -> c.adminId == me.id));
        routes.put("/api/pt/circle/listJoinedCircle", (q, me) -> circles(need(me), c -> c.adminId != me.id && st.joinState(c, me) > 0));
        routes.put("/api/pt/circle/getCircleDetail", (q, me) -> st.circleData(circle(q), need(me), true));
        routes.put("/api/pt/circle/findCircle", (q, me) -> {
            need(me);
            return st.circles.values().stream().filter(c -> c.code.equals(text(q, "code"))).findFirst()
                    .map(c -> st.circleData(c, me, true)).orElse(null);
        });
        routes.put("/api/pt/circle/updateCircle", (q, me) -> {
            State.Circle c = adminCircle(q, me);
            if (q.containsKey("circleName")) c.name = text(q, "circleName");
            if (q.containsKey("circleAvatar")) c.avatar = text(q, "circleAvatar");
            if (q.containsKey("circleTags")) c.tags = State.strings(q.getJSONArray("circleTags"));
            return null;
        });
        routes.put("/api/pt/circle/deleteCircle", (q, me) -> {
            State.Circle c = adminCircle(q, me);
            st.circles.remove(c.id);
            new ArrayList<>(st.videos.values()).stream().filter(v -> Long.valueOf(c.id).equals(v.circleId)).forEach(v -> st.removeVideo(v.id));
            return null;
        });
        routes.put("/api/pt/circle/deleteCircleMember", (q, me) -> {
            State.Circle c = adminCircle(q, me);
            long member = user(q.getLong("memberId")).id;
            if (member == c.adminId) throw fail("不能移除圈主");
            if (c.joinState.getOrDefault(member, 0) != 1) throw fail("该用户不是圈子成员");
            c.joinState.remove(member);
            return null;
        });
        routes.put("/api/pt/circle/inviteCircleMember", (q, me) -> {
            State.Circle c = adminCircle(q, me);
            long member = user(q.getLong("memberId")).id;
            if (c.joinState.getOrDefault(member, 0) == 1) throw fail("该用户已是圈子成员");
            c.joinState.put(member, 3);
            return null;
        });
        routes.put("/api/pt/circle/agreeCircleApply", (q, me) -> answerApply(q, me, true));
        routes.put("/api/pt/circle/refuseCircleApply", (q, me) -> answerApply(q, me, false));
        routes.put("/api/pt/circle/applyCircleMember", (q, me) -> {
            State.Circle c = circle(q);
            if (st.joinState(c, need(me)) == 1) throw fail("已加入该圈子");
            c.joinState.put(me.id, 2);
            return null;
        });
        routes.put("/api/pt/circle/agreeCircleInvite", (q, me) -> answerInvite(q, me, true));
        routes.put("/api/pt/circle/refuseCircleInvite", (q, me) -> answerInvite(q, me, false));
        routes.put("/api/pt/circle/quitCircle", (q, me) -> {
            State.Circle c = circle(q);
            if (c.adminId == need(me).id) throw fail("圈主不能退出圈子");
            if (c.joinState.remove(me.id) == null) throw fail("不在该圈子");
            return null;
        });
        routes.put("/api/pt/circle/listCircleJoinUser", (q, me) -> { State.Circle c = adminCircle(q, me); return userPage(st.withState(c, 2), q); });
        routes.put("/api/pt/circle/listCircleMember", (q, me) -> { need(me); return userPage(st.withState(circle(q), 1), q); });

        // videos
        routes.put("/api/pt/video/saveVideo", (q, me) -> {
            need(me);
            Long circleId = q.getLong("circleId");
            if (circleId != null && st.joinState(circle(q), me) != 1) throw fail("不是该圈子的成员");
            if (text(q, "videoUrl").isEmpty()) throw fail("视频地址不能为空");
            return st.addVideo(me, circleId, q).id;
        });
        routes.put("/api/pt/video/getRandomVideo", (q, me) -> {
            List<State.Video> mine = st.videos.values().stream().filter(v -> st.visible(v, me)).collect(Collectors.toList());
            Collections.shuffle(mine, random);
            return mine.stream().limit(10).map(v -> st.videoInfo(v, me)).collect(Collectors.toList());
        });
        routes.put("/api/pt/video/getNextVideo", (q, me) -> older(q, me, v -> true));
        routes.put("/api/pt/video/getPrevVideo", (q, me) -> newer(q, me, v -> true));
        routes.put("/api/pt/video/getCircleNextVideo", (q, me) -> { long c = circle(q).id; return older(q, me, v -> v.circleId != null && v.circleId == c); });
        routes.put("/api/pt/video/getCirclePrevVideo", (q, me) -> { long c = circle(q).id; return newer(q, me, v -> v.circleId != null && v.circleId == c); });
        routes.put("/api/pt/system/getVideoConfig", (q, me) -> st.videoInfo(video(q), me));
        routes.put("/api/pt/video/notifyVideoPlay", (q, me) -> {
            video(q).plays++;
            return null;
        });
        routes.put("/api/pt/video/deleteVideo", (q, me) -> {
            State.Video v = video(q);
            if (v.userId != need(me).id) throw fail("只能删除自己的视频");
            st.removeVideo(v.id);
            return null;
        });
        routes.put("/api/pt/video/thumbVideo", (q, me) -> {
            State.Video v = video(q);
            if (!v.thumbs.remove(need(me).id)) v.thumbs.add(me.id);
            return null;
        });

        // comments
        routes.put("/api/pt/video/comment/listComment", (q, me) -> {
            long video = video(q).id, cursor = q.getLongValue("commentId");
            int size = q.containsKey("pageSize") ? q.getIntValue("pageSize") : 10;
            List<State.Comment> list = new ArrayList<>(st.comments.values());
            Collections.reverse(list);
            return list.stream().filter(c -> c.videoId == video && (cursor <= 0 || c.id < cursor)).limit(size)
                    .map(c -> st.comment(c, me)).collect(Collectors.toList());
        });
        routes.put("/api/pt/video/comment/saveComment", (q, me) -> {
            State.Comment c = new State.Comment();
            c.videoId = video(q).id;
            c.userId = need(me).id;
            c.text = text(q, "comment");
            if (c.text.isBlank()) throw fail("评论不能为空");
            c.id = st.newId();
            c.time = System.currentTimeMillis();
            st.comments.put(c.id, c);
            return c.id;
        });
        routes.put("/api/pt/video/comment/thumbComment", (q, me) -> {
            State.Comment c = st.comments.get(q.getLong("commentId"));
            if (c == null) throw fail("评论不存在");
            c.thumbs.add(need(me).id);
            return null;
        });

        // phrases
        routes.put("/api/pt/phrase/queryCategory", (q, me) -> page(st.categories.stream().map(State::category).collect(Collectors.toList()), q));
        routes.put("/api/pt/phrase/queryPhrase", (q, me) -> page(phrasesByUse(p -> true), q));
        routes.put("/api/pt/phrase/queryCategoryPhrase", (q, me) -> page(phrasesByUse(p -> p.categoryId == q.getIntValue("categoryId")), q));
        routes.put("/api/pt/phrase/listCategoryPhrase", (q, me) -> st.phrases.stream()
                .filter(p -> p.categoryId == q.getIntValue("categoryId") && p.id > q.getIntValue("phraseId"))
                .limit(q.containsKey("pageSize") ? q.getIntValue("pageSize") : 10).map(State::words).collect(Collectors.toList()));
        routes.put("/api/pt/phrase/quotePhrase", (q, me) -> {
            State.Phrase p = st.phrases.stream().filter(x -> x.id == q.getIntValue("phraseId")).findFirst().orElseThrow(() -> fail("词条不存在"));
            p.count++;
            return null;
        });
    }

    private Object answerApply(JSONObject q, State.User me, boolean agree) {
        State.Circle c = adminCircle(q, me);
        long member = user(q.getLong("memberId")).id;
        if (c.joinState.getOrDefault(member, 0) != 2) throw fail("没有该用户的申请");
        if (agree) c.joinState.put(member, 1); else c.joinState.remove(member);
        return null;
    }

    private Object answerInvite(JSONObject q, State.User me, boolean agree) {
        State.Circle c = circle(q);
        if (st.joinState(c, need(me)) != 3) throw fail("没有该圈子的邀请");
        if (agree) c.joinState.put(me.id, 1); else c.joinState.remove(me.id);
        return null;
    }
}
