/*
 * A stand-in for the shop's backend, which can't be had. It answers the app's form posts to
 * "/index.php?s=/api/<path>" with {"code":1|0,"msg":...,"data":...}, keeps its state in memory and
 * seeds it from a data file (stubs/server/seed.json unless another is given): accounts,
 * categories, goods, the settings pages and the task rules. Off times, countdowns and "today" follow this machine's
 * clock and time zone.
 */
package com.fennevel.buy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class ShopServer {

    static class Seed {
        List<User> users;
        List<Map<String, String>> categories;
        List<Good> goods;
        /** Agreement, privacy and contact pages, in the order the app reads them. */
        List<Map<String, String>> settings;
        /** The rule page a detail shows. */
        Map<String, String> rule;
        Rules rules;
    }

    static class Rules {
        int page_size;
        /** Chances given on each day of the 7-day sign-in run. */
        int[] sign_in;
        /** Seconds between two takes of the timed chance. */
        int timed_interval;
        int timed_chances;
        /** The on-time reward's windows, as [start hour, end hour) of each day. */
        int[][] on_time;
        int on_time_chances;
        int invite_goal;
        int invite_chances;
        int achieve_chances;
        int video_chances;
        int video_max;
    }

    static class User {
        String user_id, name, pwd, nickname, avatar;
        int key_num;
        /** Visits of this user's invite link. */
        int invited;
        /** Times of the user's cuts and task takes, by kind: "cut", "cut:<goods_id>", "1".."6". */
        transient Map<String, List<Long>> log = new HashMap<>();
        /** The user's orders, by goods_id. */
        transient Map<String, Order> orders = new LinkedHashMap<>();
    }

    static class Good {
        String goods_id, category_id, goods_name, real_price, cross_price, tlj_url;
        List<String> goods_images;
        /** The cut total that brings the price to zero. */
        int goods_cut_num;
        /** Cuts one user may make on this good each day. */
        int daily_cuts;
        /** Prizes already given. */
        int received;
        /** Seconds the good stays on from the server's start; off_time is start plus this. */
        long duration;
        boolean new_user;
        transient long offTime;
    }

    /** status: 1 cutting, 2 cut to zero, 3 claimable (once the good's time is over), 4 claimed. */
    static class Order {
        String order_id, goods_id;
        int cut, status = 1;
    }

    private final Seed seed;
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;

    private ShopServer(Seed seed) {
        this.seed = seed;
        long now = System.currentTimeMillis();
        for (Good g : seed.goods) {
            g.offTime = now + g.duration * 1000;
        }
    }

    public static ShopServer start(int port, Path seedFile) throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        ShopServer shop = new ShopServer(seed);
        shop.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        shop.server.createContext("/", shop::handle);
        shop.server.start();
        return shop;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seedFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("Shop server on http://127.0.0.1:" + start(port, seedFile).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        readParams(ex.getRequestURI().getRawQuery(), p);
        readParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Map<String, Object> reply;
        try {
            reply = route(p.getOrDefault("s", "").replaceFirst("^/api/", ""), p, ex.getRequestHeaders().getFirst("Host"));
        } catch (RuntimeException e) {
            reply = fail(e.toString(), null);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void readParams(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p, String host) {
        if (path.equals("user/loginByAccount")) {
            for (User u : seed.users) {
                if (u.name.equals(p.get("name")) && u.pwd.equals(p.get("pwd"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u);
                    return ok(map("token", token, "user_id", u.user_id));
                }
            }
            return fail("账号或密码错误", null);
        }
        // The invite link that shareparam hands out: each visit counts one invite for its user.
        if (path.equals("user/invite")) {
            for (User u : seed.users) {
                if (u.user_id.equals(p.get("uid"))) u.invited++;
            }
            return ok(null);
        }
        User u = tokens.get(p.getOrDefault("token", ""));
        if (u == null) {
            return fail("请先登录", path.equals("zero.goods/cut") ? map("status", "0") : null);
        }
        long now = System.currentTimeMillis();
        switch (path) {
            case "user/userinfo":
                return ok(userInfo(u, now));
            case "user/shareparam":
                return ok(map("title", "一起来砍价，好物免费拿", "desc", u.nickname + "邀请你来砍价",
                        "url", "http://" + host + "/index.php?s=/api/user/invite&uid=" + u.user_id));
            case "Category/index":
                return ok(map("list", seed.categories));
            case "zero.goods/lists":
                return ok(page(seed.goods.stream().filter(g -> g.category_id.equals(p.get("category_id")))
                        .map(g -> good(u, g, now)).collect(Collectors.toList()), p.get("page")));
            case "zero.goods/newUserGood":
                return ok(page(seed.goods.stream().filter(g -> g.new_user)
                        .map(g -> good(u, g, now)).collect(Collectors.toList()), p.get("page")));
            case "zero.goods/detail": {
                Good g = find(p.get("goods_id"));
                if (g == null) return fail("商品不存在", null);
                Order o = order(u, g, now);
                return ok(map("goods_detail", good(u, g, now),
                        "order", map("order_id", o == null ? "" : o.order_id, "user_cut_num", String.valueOf(o == null ? 0 : o.cut),
                                "goods_cut_num", String.valueOf(g.goods_cut_num), "user_key_num", String.valueOf(u.key_num),
                                "order_status", o == null ? "0" : String.valueOf(o.status)),
                        "setting", List.of(seed.rule)));
            }
            case "zero.goods/cut":
                return cut(u, find(p.get("goods_id")), Integer.parseInt(p.getOrDefault("value", "1")), now);
            case "zero.goods/regular":
                return ok(map("count_down", String.valueOf(timedCountDown(u, now)), "time", times(today(u, "2", now))));
            case "zero.goods/video":
                return ok(map("list", times(today(u, "6", now))));
            case "zero.task/addtask":
                return addTask(u, p.getOrDefault("type", ""), now);
            case "zero.order/lists": {
                boolean done = "2".equals(p.get("status"));
                List<Order> mine = new ArrayList<>(u.orders.values());
                Collections.reverse(mine);
                List<Object> list = new ArrayList<>();
                for (Order o : mine) {
                    Good g = find(o.goods_id);
                    if ((order(u, g, now).status >= 2) == done) list.add(orderItem(g, o));
                }
                return ok(page(list, p.get("page")));
            }
            case "zero.order/receive":
                for (Order o : u.orders.values()) {
                    if (o.order_id.equals(p.get("order_id"))) {
                        Good g = find(o.goods_id);
                        order(u, g, now);
                        if (o.status == 3) {
                            o.status = 4;
                            g.received++;
                        }
                        if (o.status == 4) return ok(map("tlj_url", g.tlj_url));
                        return fail("暂不可领取", null);
                    }
                }
                return fail("订单不存在", null);
            case "zero.setting/index":
                return ok(map("list", seed.settings));
            default:
                return fail("接口不存在", null);
        }
    }

    private Map<String, Object> cut(User u, Good g, int value, long now) {
        if (g == null) return fail("商品不存在", map("status", "0"));
        if (now >= g.offTime) return fail("活动已结束", map("status", "2"));
        Order o = order(u, g, now);
        if (o != null && o.status >= 2) return fail("已砍价成功", map("status", "0"));
        if (u.key_num <= 0) return fail("砍价次数不足，看视频领取次数", map("status", "0"));
        if (today(u, "cut:" + g.goods_id, now).size() >= g.daily_cuts) return fail("今日砍价次数已达上限", map("status", "0"));
        if (o == null) {
            o = new Order();
            o.order_id = String.valueOf(orders.size() + 1);
            o.goods_id = g.goods_id;
            orders.add(o);
            u.orders.put(g.goods_id, o);
        }
        u.key_num--;
        log(u, "cut", now);
        log(u, "cut:" + g.goods_id, now);
        o.cut = Math.min(g.goods_cut_num, o.cut + value);
        if (o.cut >= g.goods_cut_num) o.status = 2;
        return ok(map("status", String.valueOf(o.status), "order_id", o.order_id));
    }

    private Map<String, Object> addTask(User u, String type, long now) {
        int chances;
        switch (type) {
            case "1":
                if (!today(u, "1", now).isEmpty()) return fail("今天已经签到过了", null);
                log(u, "1", now);
                chances = seed.rules.sign_in[(signDays(u, now) - 1) % seed.rules.sign_in.length];
                break;
            case "2":
                if (timedCountDown(u, now) > 0) return fail("时间未到", null);
                chances = seed.rules.timed_chances;
                break;
            case "3": {
                long[] w = onTimeWindow(now);
                if (now < w[0] || now >= w[1]) return fail("时间未到", null);
                if (takenIn(u, w)) return fail("本时段已领取", null);
                chances = seed.rules.on_time_chances;
                break;
            }
            case "4":
                if (inviteValue(u) < seed.rules.invite_goal) return fail("邀请人数不足", null);
                chances = seed.rules.invite_chances;
                break;
            case "5":
                if (!"0".equals(achieveStatus(u, now))) return fail("任务未全部完成或今日已领取", null);
                chances = seed.rules.achieve_chances;
                break;
            case "6":
                if (today(u, "6", now).size() >= seed.rules.video_max) return fail("您今日观看次数已用完，明天继续吧", null);
                chances = seed.rules.video_chances;
                break;
            default:
                return fail("任务不存在", null);
        }
        if (!type.equals("1")) log(u, type, now);
        u.key_num += chances;
        return ok(String.valueOf(chances));
    }

    private Map<String, Object> userInfo(User u, long now) {
        int sum = signDays(u, now);
        int run = sum == 0 ? 0 : (sum - 1) % seed.rules.sign_in.length + 1;
        List<Object> ladder = new ArrayList<>();
        for (int i = 0; i < seed.rules.sign_in.length; i++) {
            ladder.add(map("status", i < run ? "1" : "0", "cut_num", String.valueOf(seed.rules.sign_in[i])));
        }
        long[] w = onTimeWindow(now);
        boolean open = now >= w[0] && now < w[1] && !takenIn(u, w);
        int invite = inviteValue(u);
        return map("user_id", u.user_id, "nickname", u.nickname, "avatar", u.avatar,
                "count", map("cut_num", map("today", String.valueOf(today(u, "cut", now).size()),
                                "key_num", String.valueOf(u.key_num), "cut", String.valueOf(all(u, "cut").size())),
                        "task", map("sign_in", map("sum", String.valueOf(sum), "new_value", ladder),
                                "punctuality_online", map("time", times(today(u, "3", now)),
                                        "start_time", String.valueOf(w[0] / 1000), "end_time", String.valueOf(w[1] / 1000),
                                        "receive_status", open ? "1" : "0"),
                                "invit", map("invit_value", String.valueOf(Math.min(invite, seed.rules.invite_goal)),
                                        "invit_status", invite >= seed.rules.invite_goal ? "0" : "1"),
                                "achieve", map("achieve_value", String.valueOf(achieveValue(u, now)),
                                        "achieve_status", achieveStatus(u, now)))));
    }

    private Map<String, Object> good(User u, Good g, long now) {
        Order o = order(u, g, now);
        return map("goods_id", g.goods_id, "category_id", g.category_id, "goods_name", g.goods_name,
                "goods_images", g.goods_images, "real_price", g.real_price, "cross_price", g.cross_price,
                "goods_received_num", String.valueOf(g.received), "off_time", String.valueOf(g.offTime),
                "surplus_num", String.valueOf(Math.max(0, g.daily_cuts - today(u, "cut:" + g.goods_id, now).size())),
                "order_status", o == null ? "0" : String.valueOf(o.status));
    }

    private Map<String, Object> orderItem(Good g, Order o) {
        return map("order_id", o.order_id, "goods_id", g.goods_id, "goods_name", g.goods_name,
                "goods_images", g.goods_images, "real_price", g.real_price, "cross_price", g.cross_price,
                "off_time", String.valueOf(g.offTime), "order_status", String.valueOf(o.status),
                "user_cut_num", String.valueOf(o.cut), "goods_cut_num", String.valueOf(g.goods_cut_num),
                "user_zero_cut_num", String.valueOf(o.cut), "zero_cut_num", String.valueOf(g.goods_cut_num));
    }

    /** The user's order for the good, if any; an order cut to zero turns claimable once the good's time is over. */
    private static Order order(User u, Good g, long now) {
        Order o = u.orders.get(g.goods_id);
        if (o != null && o.status == 2 && now >= g.offTime) o.status = 3;
        return o;
    }

    private Good find(String goodsId) {
        return seed.goods.stream().filter(g -> g.goods_id.equals(goodsId)).findFirst().orElse(null);
    }

    private Map<String, Object> page(List<?> all, String pageParam) {
        int size = seed.rules.page_size;
        int page = Math.max(1, pageParam == null ? 1 : Integer.parseInt(pageParam));
        int from = Math.min((page - 1) * size, all.size());
        return map("list", map("data", all.subList(from, Math.min(from + size, all.size())),
                "current_page", page, "last_page", Math.max(1, (all.size() + size - 1) / size)));
    }

    private long timedCountDown(User u, long now) {
        List<Long> takes = all(u, "2");
        if (takes.isEmpty()) return 0;
        long left = takes.get(takes.size() - 1) + seed.rules.timed_interval * 1000L - now;
        return Math.max(0, (left + 999) / 1000);
    }

    /** The on-time window now open, else the next one today, else today's last one. */
    private long[] onTimeWindow(long now) {
        long[] w = null;
        for (int[] hours : seed.rules.on_time) {
            long start = day(now).atTime(hours[0], 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            w = new long[]{start, start + (hours[1] - hours[0]) * 3600_000L};
            if (now < w[1]) break;
        }
        return w;
    }

    private boolean takenIn(User u, long[] w) {
        return all(u, "3").stream().anyMatch(t -> t >= w[0] && t < w[1]);
    }

    /** Days signed in a row, up to today (or yesterday while today is not signed yet). */
    private int signDays(User u, long now) {
        Set<LocalDate> days = all(u, "1").stream().map(ShopServer::day).collect(Collectors.toSet());
        LocalDate d = day(now);
        if (!days.contains(d)) d = d.minusDays(1);
        int n = 0;
        for (; days.contains(d); d = d.minusDays(1)) n++;
        return n;
    }

    private int inviteValue(User u) {
        return u.invited - all(u, "4").size() * seed.rules.invite_goal;
    }

    /** Of today's five tasks (sign in, timed chance, on-time reward, video, cut), how many are done. */
    private int achieveValue(User u, long now) {
        return (int) List.of("1", "2", "3", "6", "cut").stream().filter(k -> !today(u, k, now).isEmpty()).count();
    }

    /** "0" while the all-tasks reward can be taken, else "1". */
    private String achieveStatus(User u, long now) {
        return achieveValue(u, now) >= 5 && today(u, "5", now).isEmpty() ? "0" : "1";
    }

    private static List<Long> all(User u, String kind) {
        return u.log.getOrDefault(kind, List.of());
    }

    private static List<Long> today(User u, String kind, long now) {
        return all(u, kind).stream().filter(t -> day(t).equals(day(now))).collect(Collectors.toList());
    }

    private static void log(User u, String kind, long now) {
        u.log.computeIfAbsent(kind, k -> new ArrayList<>()).add(now);
    }

    private static List<String> times(List<Long> times) {
        return times.stream().map(String::valueOf).collect(Collectors.toList());
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "msg", "success", "data", data);
    }

    private static Map<String, Object> fail(String msg, Object data) {
        return map("code", 0, "msg", msg, "data", data);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
