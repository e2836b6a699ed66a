/*
 * Stand-in for the app's backend (it can't be had here): a small HTTP server on 127.0.0.1 with its
 * state in memory. POST /api/<call> takes the app's JSON DTO and answers {code, message, data}.
 * Every answer comes from what earlier calls stored; products come from products.json beside it.
 * SMS codes and pushes are not sent anywhere: codes go to the log, pushes to an outbox per alias that
 * a test or the start command delivers to the app as the push service's broadcast.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * One instance serves every HTTP thread; the stored state below is guarded by the instance lock,
 * which handle takes around dispatch and each public synchronized helper takes on its own.
 */
public class BackendServer {
    public static final String APP_PACKAGE = "com.lormetra.dwdhm";
    /**
     * The single server of the process; start creates it on the first call and hands back the same
     * one later.
     */
    private static BackendServer running;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    /**
     * Returned whole by getConfig and inside login's data; LinkedHashMap keeps the order reset put
     * the keys in.
     */
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /**
     * Token to user name; each login adds a token and older ones stay valid until deleteUserBySelf
     * or reset removes them.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    /**
     * Latest code per phone: a second sendSmsCode overwrites the first, and a successful
     * registerWithSmsCode removes it.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    /**
     * requestCode to {asker, asked}; an entry lives from requestLocation until the asked user's
     * matching replyLocation.
     */
    private final Map<String, String[]> locationRequests = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Push> outbox = new ArrayList<>();
    /**
     * Counts every call that got past dispatch, server errors and 404 answers included; a call
     * whose dispatch threw is not counted.
     */
    private final Map<String, Integer> answered = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    /**
     * A latch of zero lets replies through at once; holdReplies swaps in a latch of one. Volatile
     * because holdReplies and the handler threads touch it without the lock.
     */
    private volatile CountDownLatch held = new CountDownLatch(0);
    private final JsonArray products;
    /**
     * Shared by friend request ids and order number suffixes; reset does not touch it, so ids keep
     * rising across resets.
     */
    private long nextId = 1;

    /**
     * Per-account state; remarks in friends are null for friendships accepted from this side,
     * since only the sender's remark is kept.
     */
    static class User {
        String password;
        boolean shareLocation = true;
        final Map<String, String> friends = new LinkedHashMap<>(); // friend -> my remark for them
        /**
         * Positions in upload order; the last one is what lastLocation returns and
         * updateLocationTime restamps.
         */
        final List<JsonObject> locations = new ArrayList<>();
        final List<JsonObject> features = new ArrayList<>();
    }

    static class FriendRequest {
        long id;
        String from;
        String to;
        String remark;
        /**
         * Only processRequest changes it, to ACCEPT or DENIED; only PENDING requests are listed or
         * can be processed.
         */
        String status = "PENDING";
    }

    static class Order {
        String orderNo;
        String userName;
        JsonObject product;
        String payType;
        String phone;
        /**
         * Only markPaid changes it, to PAID.
         */
        String payStatus = "PENDING";
    }

    /** A push waiting in the outbox: alias, title (the push receiver's route) and JSON message. */
    public static class Push {
        public final String alias;
        public final String title;
        public final String message;

        Push(String alias, String title, String message) {
            this.alias = alias;
            this.title = title;
            this.message = message;
        }
    }

    /**
     * The catalogue is read once here; reset does not reload it, so products outlive every reset.
     */
    private BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/products.json");
        products = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        reset();
    }

    /** Starts the server once per process on 127.0.0.1:port; later calls return it with its state cleared. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            BackendServer server = new BackendServer();
            // Bound to the loopback address only; a port in use makes create throw IOException
            // before running is set, so a later start tries again.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // Every path under /api/ reaches handle, and the rest of the path names the call.
            http.createContext("/api/", server::handle);
            // A cached pool gives each request its own thread, so requests held at the latch do
            // not stop new ones being accepted.
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            running = server;
        }
        // Also runs on the first start, repeating the constructor's reset with no effect.
        running.reset();
        return running;
    }

    /**
     * countDown on the current latch releases any held replies, so a reset never leaves requests
     * waiting; products and nextId are kept.
     */
    public synchronized void reset() {
        config.clear();
        config.put("need_sms_verification_code", "false");
        config.put("ischarge", "true");
        config.put("dw_show_addfriend_tip", "false");
        config.put("app_download_url", "http://127.0.0.1/download/app.apk");
        config.put("free_cities", "");
        config.put("wx_app_id", "wx_app_id_of_this_backend");
        config.put("disable_alipay", "false");
        users.clear();
        tokens.clear();
        devices.clear();
        smsCodes.clear();
        friendRequests.clear();
        locationRequests.clear();
        orders.clear();
        outbox.clear();
        answered.clear();
        failing.clear();
        held.countDown();
    }

    /** Makes a call answer a server error until it is given false, as an outage would. */
    public synchronized void setFailing(String call, boolean fail) {
        if (fail) {
            failing.add(call);
        } else {
            failing.remove(call);
        }
    }

    /** Holds every reply until releaseReplies, as a slow network would. */
    public void holdReplies() {
        // Not synchronized: a reply already past await is not held, only requests that reach await
        // afterwards.
        held = new CountDownLatch(1);
    }

    public void releaseReplies() {
        held.countDown();
    }

    /** How many times a call has been answered since the last reset. */
    public synchronized int answered(String call) {
        return answered.getOrDefault(call, 0);
    }

    public synchronized Map<String, String> config() {
        // Returns the live map, not a copy, so a caller's put changes later getConfig and login
        // answers, such as free_cities for isCityFree.
        return config;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A request to /api/login gives "login"; anything after the prefix, further slashes
        // included, is kept and simply matches no call.
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        System.out.println("[backend] " + call);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JsonObject answer;
        try {
            // Waits outside the lock, so a held request does not stop helper calls from reading or
            // changing the state.
            held.await();
            // A body that is JSON but not an object, such as [], is treated as {}, so protected
            // calls find no token and answer 401; malformed JSON throws and becomes a 500.
            JsonElement parsed = JsonParser.parseString(body.toString("UTF-8"));
            synchronized (this) {
                // A call marked by setFailing answers 500 without touching any state.
                answer = failing.contains(call) ? reply(500, "服务器错误", null)
                        : dispatch(call, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
                answered.merge(call, 1, Integer::sum);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (RuntimeException e) {
            // A runtime error in dispatch, such as a missing numeric field whose get returns null,
            // becomes a 500 carrying the exception text; changes made before the throw are kept.
            answer = reply(500, "服务器错误：" + e.getMessage(), null);
        }
        // null from dispatch means an unknown call: 404 with no body.
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every other answer, errors included, is HTTP 200; success and failure differ only in the
        // code field.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The calls named in the switch need no token; every other call first resolves its token to an
     * existing user.
     */
    private JsonObject dispatch(String call, JsonObject in) {
        switch (call) {
            case "getConfig":
                return ok(gson.toJsonTree(config));
            case "newDeviceUser":
                devices.add(str(in, "deviceId"));
                return ok(null);
            case "login":
                return login(str(in, "userName"), str(in, "password"));
            case "register":
                return register(str(in, "userName"), str(in, "password"));
            case "sendSmsCode":
                return sendSmsCode(str(in, "userName"));
            case "registerWithSmsCode":
                // The code must equal the last one sent to this phone; it is removed only when
                // registration succeeds, so a failed attempt can be retried with it.
                String code = smsCodes.get(str(in, "userName"));
                if (code == null || !code.equals(str(in, "smsCode"))) {
                    return reply(2, "验证码错误", null);
                }
                JsonObject registered = register(str(in, "userName"), str(in, "password"));
                if (registered.get("code").getAsInt() == 0) {
                    smsCodes.remove(str(in, "userName"));
                }
                return registered;
            default:
                // A token whose user was deleted counts as expired; without a valid token known
                // calls get 401 and unknown ones 404.
                String me = tokens.get(str(in, "token"));
                if (me == null || !users.containsKey(me)) {
                    return knownCall(call) ? reply(401, "登录已过期，请重新登录", null) : null;
                }
                return loggedIn(call, me, users.get(me), in);
        }
    }

    private boolean knownCall(String call) {
        // Names exactly the calls loggedIn handles, so an unauthenticated request can be told
        // apart from a wrong path.
        return call.matches("friendList|requestFriendList|processRequestFriend|requestFriend|isNotFriend|addLocation"
                + "|updateLocationTime|lastLocation|isCityFree|requestLocation|replyLocation|queryLocationHistory"
                + "|productList|createOrder|orderStatus|userFeatures|isUserLocationShared|setShareMyLocation|deleteUserBySelf");
    }

    private JsonObject loggedIn(String call, String me, User user, JsonObject in) {
        // null when absent, which the location calls take to mean the caller themself.
        String other = str(in, "otherUserName");
        switch (call) {
            case "friendList": {
                List<JsonElement> rows = new ArrayList<>();
                for (Map.Entry<String, String> friend : user.friends.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userName", friend.getKey());
                    row.addProperty("friendRemark", friend.getValue());
                    rows.add(row);
                }
                // Rows keep the order the friendships were made in.
                return ok(page(rows, in));
            }
            case "requestFriendList": {
                List<JsonElement> rows = new ArrayList<>();
                for (FriendRequest request : friendRequests) {
                    // Only requests to the caller that are still pending; sent and processed ones
                    // are left out.
                    if (request.to.equals(me) && request.status.equals("PENDING")) {
                        rows.add(requestJson(request));
                    }
                }
                return ok(page(rows, in));
            }
            case "processRequestFriend":
                return processRequest(me, in.get("requestId").getAsLong(), in.get("accept").getAsBoolean());
            case "requestFriend":
            case "isNotFriend": {
                // The order of checks picks the code: a missing otherUserName also gives 101,
                // since containsKey(null) is false, and the caller's own name gets 1.
                if (!users.containsKey(other)) {
                    return reply(101, "对方未安装软件", null);
                }
                if (other.equals(me)) {
                    return reply(1, "不能添加自己为好友", null);
                }
                if (user.friends.containsKey(other)) {
                    return reply(102, "对方已是您的好友", null);
                }
                // isNotFriend stops here after the same checks, storing nothing.
                if (call.equals("isNotFriend")) {
                    return ok(null);
                }
                // Repeated requests to the same user are each stored and pushed, each with its own
                // id.
                FriendRequest request = new FriendRequest();
                request.id = nextId++;
                request.from = me;
                request.to = other;
                request.remark = str(in, "friendRemark");
                friendRequests.add(request);
                push(other, "FRIEND_REQUEST", requestJson(request));
                return ok(null);
            }
            case "addLocation": {
                JsonObject location = new JsonObject();
                location.addProperty("userName", me);
                // Missing coordinates throw before anything is stored, giving a 500.
                location.addProperty("latituide", in.get("latituide").getAsDouble());
                location.addProperty("logituide", in.get("logituide").getAsDouble());
                location.addProperty("address", str(in, "address"));
                // The time is the server's clock at upload.
                location.addProperty("locationTime", System.currentTimeMillis());
                user.locations.add(location);
                return ok(null);
            }
            case "updateLocationTime":
                // Restamps only the newest stored location; with none stored it changes nothing
                // and still answers success.
                if (!user.locations.isEmpty()) {
                    user.locations.get(user.locations.size() - 1).addProperty("locationTime", System.currentTimeMillis());
                }
                return ok(null);
            case "lastLocation": {
                JsonObject refused = mayWatch(me, other);
                if (refused != null) {
                    return refused;
                }
                // mayWatch has already rejected unknown and non-friend names, so this get finds a
                // user.
                List<JsonObject> locations = users.get(other == null ? me : other).locations;
                // With nothing stored the answer has no data field, since reply leaves null data
                // out.
                return ok(locations.isEmpty() ? null : locations.get(locations.size() - 1));
            }
            case "queryLocationHistory": {
                JsonObject refused = mayWatch(me, other);
                if (refused != null) {
                    return refused;
                }
                JsonArray day = new JsonArray();
                // Days are taken in the server's default time zone and compared with the day
                // string exactly, so a day without zero padding matches nothing.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                for (JsonObject location : users.get(other == null ? me : other).locations) {
                    if (format.format(new Date(location.get("locationTime").getAsLong())).equals(str(in, "day"))) {
                        day.add(location);
                    }
                }
                return ok(day);
            }
            case "isCityFree": {
                boolean free = false;
                // Entries are trimmed, so " A, B" makes city "B" free; the empty default yields
                // one empty entry that never matches, not even an empty city.
                for (String city : config.get("free_cities").split(",")) {
                    free |= !city.trim().isEmpty() && city.trim().equals(str(in, "city"));
                }
                return ok(gson.toJsonTree(free));
            }
            case "requestLocation": {
                JsonObject refused = mayWatch(me, other);
                if (refused != null) {
                    return refused;
                }
                // The random code ties the later replyLocation to this request; the asker hears
                // the outcome only through the reply's push.
                String requestCode = UUID.randomUUID().toString();
                // Index 0 is the asker, index 1 the asked user.
                locationRequests.put(requestCode, new String[]{me, other});
                JsonObject message = new JsonObject();
                message.addProperty("friendUserName", me);
                message.addProperty("requestCode", requestCode);
                push(other, "ASK_FOR_FRIEND_LOCATION", message);
                return ok(null);
            }
            case "replyLocation": {
                String[] request = locationRequests.get(str(in, "requestCode"));
                // Only the asked user may reply, naming the asker as otherUserName: if A asked B,
                // B replies with otherUserName A; any other pairing reads as no such request.
                if (request == null || !request[1].equals(me) || !request[0].equals(other)) {
                    return reply(1, "该位置请求不存在", null);
                }
                // Removed so each request can be answered only once.
                locationRequests.remove(str(in, "requestCode"));
                JsonObject message = new JsonObject();
                message.addProperty("friendUserName", me);
                message.addProperty("agreement", in.get("agreement").getAsBoolean());
                // The push to the asker carries only the agreement, no position.
                push(other, "REPLY_ASK_FOR_FRIEND_LOCATION", message);
                return ok(null);
            }
            case "productList":
                return ok(products);
            case "createOrder":
                return createOrder(me, in);
            case "orderStatus": {
                Order order = orders.get(str(in, "orderNo"));
                // Another user's order answers the same as a missing one.
                if (order == null || !order.userName.equals(me)) {
                    return reply(1, "订单不存在", null);
                }
                return ok(orderJson(order));
            }
            case "userFeatures": {
                JsonArray features = new JsonArray();
                user.features.forEach(features::add);
                return ok(features);
            }
            case "isUserLocationShared": {
                User target = users.get(str(in, "userName"));
                // Any logged-in user may ask about any user, friend or not.
                return target == null ? reply(1, "该用户不存在", null) : ok(gson.toJsonTree(target.shareLocation));
            }
            case "setShareMyLocation":
                user.shareLocation = in.get("shareLocation").getAsBoolean();
                // Turning sharing off pushes to each friend; turning it on pushes nothing.
                if (!user.shareLocation) {
                    JsonObject message = new JsonObject();
                    message.addProperty("userName", me);
                    message.addProperty("appPackage", APP_PACKAGE);
                    message.addProperty("shareLocation", false);
                    for (String friend : user.friends.keySet()) {
                        push(friend, "SET_SHARING_LOCATION", message);
                    }
                }
                return ok(null);
            case "deleteUserBySelf":
                // A missing password is null and never equals the stored one.
                if (!user.password.equals(str(in, "password"))) {
                    return reply(1, "密码错误", null);
                }
                // Removes the account, all its tokens, its entry in every friend map and each
                // request it sent or got; its orders and pending location requests stay.
                users.remove(me);
                tokens.values().removeIf(me::equals);
                for (User each : users.values()) {
                    each.friends.remove(me);
                }
                friendRequests.removeIf(r -> r.from.equals(me) || r.to.equals(me));
                return ok(null);
            default:
                return null;
        }
    }

    /**
     * Each login issues a new token and leaves older ones valid; data carries the config and the
     * user's features besides the token.
     */
    private JsonObject login(String userName, String password) {
        User user = users.get(userName);
        if (user == null || !user.password.equals(password)) {
            return reply(1, "用户名或密码错误", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        JsonObject data = new JsonObject();
        data.addProperty("userName", userName);
        data.addProperty("token", token);
        data.add("config", gson.toJsonTree(config));
        JsonArray features = new JsonArray();
        user.features.forEach(features::add);
        data.add("userFeatures", features);
        return reply(0, "登录成功", data);
    }

    private JsonObject register(String userName, String password) {
        // No format check here, unlike sendSmsCode, so any non-empty name and password register.
        if (userName == null || password == null || userName.isEmpty() || password.isEmpty()) {
            return reply(1, "手机号和密码不能为空", null);
        }
        if (users.containsKey(userName)) {
            return reply(1, "该手机号已注册", null);
        }
        User user = new User();
        user.password = password;
        users.put(userName, user);
        return reply(0, "注册成功", null);
    }

    private JsonObject sendSmsCode(String phone) {
        // Eleven digits: a 1, then 3 to 9, then nine more digits.
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return reply(1, "手机号码不正确", null);
        }
        if (users.containsKey(phone)) {
            return reply(1, "该手机号已注册", null);
        }
        // Zero-padded to six digits: nextInt giving 4217 becomes "004217".
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
        return reply(0, "验证码已发送", null);
    }

    private JsonObject processRequest(String me, long requestId, boolean accept) {
        for (FriendRequest request : friendRequests) {
            // Only a pending request addressed to the caller matches, so processing twice or
            // processing another user's request answers not found.
            if (request.id == requestId && request.to.equals(me) && request.status.equals("PENDING")) {
                request.status = accept ? "ACCEPT" : "DENIED";
                if (accept) {
                    // Stored both ways: the sender keeps the remark they wrote, the accepter gets
                    // null.
                    users.get(request.from).friends.put(me, request.remark);
                    users.get(me).friends.put(request.from, null);
                }
                // The sender is pushed on deny as well; the title stays ACCEPT_FRIEND_REQUEST and
                // requestStatus in the message tells the two apart.
                push(request.from, "ACCEPT_FRIEND_REQUEST", requestJson(request));
                return ok(null);
            }
        }
        return reply(1, "该好友请求不存在", null);
    }

    /** Someone may see another's position when that one is a friend who shares it; everyone may see their own. */
    private JsonObject mayWatch(String me, String other) {
        // null means allowed; a null other stands for the caller's own data.
        if (other == null || other.equals(me)) {
            return null;
        }
        User target = users.get(other);
        // Friendship is checked from the caller's side only.
        if (target == null || !users.get(me).friends.containsKey(other)) {
            return reply(1, "对方不是您的好友", null);
        }
        return target.shareLocation ? null : reply(1, "该好友关闭了开放位置", null);
    }

    private JsonObject createOrder(String me, JsonObject in) {
        JsonObject product = null;
        // No break, so if ids repeat in products.json the last match wins; a missing productId
        // throws and gives a 500.
        for (JsonElement each : products) {
            if (each.getAsJsonObject().get("id").getAsLong() == in.get("productId").getAsLong()) {
                product = each.getAsJsonObject();
            }
        }
        if (product == null) {
            return reply(1, "商品不存在", null);
        }
        Order order = new Order();
        // A clock of 1700000000000 with nextId 7 gives NO17000000000007; the counter suffix keeps
        // numbers distinct within one millisecond.
        order.orderNo = "NO" + System.currentTimeMillis() + (nextId++);
        order.userName = me;
        order.product = product;
        order.payType = str(in, "payType");
        order.phone = str(in, "phone");
        orders.put(order.orderNo, order);
        return ok(orderJson(order));
    }

    private JsonObject orderJson(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("orderNo", order.orderNo);
        json.addProperty("payType", order.payType);
        json.addProperty("payStatus", order.payStatus);
        // WXPAY_APP gets prepay_ plus the order number; any other pay type, null included, gets a
        // query string of order number, the product's price and its name.
        json.addProperty("payInfo", "WXPAY_APP".equals(order.payType) ? "prepay_" + order.orderNo
                : "out_trade_no=" + order.orderNo + "&total_amount=" + order.product.get("price").getAsString()
                + "&subject=" + order.product.get("name").getAsString());
        return json;
    }

    /** The payment provider's notice that an order was paid: the buyer gets the product's features. */
    public synchronized void markPaid(String orderNo) {
        // orderNo must exist; an unknown one throws NullPointerException.
        Order order = orders.get(orderNo);
        // A second call for the same order adds its features again.
        order.payStatus = "PAID";
        User buyer = users.get(order.userName);
        for (JsonElement each : order.product.getAsJsonArray("productFeatures")) {
            JsonObject feature = each.getAsJsonObject();
            JsonObject owned = new JsonObject();
            owned.addProperty("feature", feature.get("feature").getAsString());
            // Unlimited features get no expireTime. Otherwise the unit is YEAR, MONTH or, for any
            // other value, days: MONTH with length 3 expires three months from now on the server's
            // clock.
            if (feature.get("limitExpireTime").getAsBoolean()) {
                Calendar expiry = Calendar.getInstance();
                int unit = "YEAR".equals(feature.get("expireUnit").getAsString()) ? Calendar.YEAR
                        : "MONTH".equals(feature.get("expireUnit").getAsString()) ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
                expiry.add(unit, feature.get("expireLength").getAsInt());
                owned.addProperty("expireTime", expiry.getTimeInMillis());
            }
            buyer.features.add(owned);
        }
    }

    public synchronized List<String> orderNumbers() {
        return new ArrayList<>(orders.keySet());
    }

    public synchronized String smsCodeOf(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean hasUser(String userName) {
        return users.containsKey(userName);
    }

    public synchronized boolean isSharing(String userName) {
        // These lookups need an existing user; an unknown name throws NullPointerException.
        return users.get(userName).shareLocation;
    }

    public synchronized Map<String, String> friendsOf(String userName) {
        // A copy, so changes to the result leave the stored friendships alone.
        return new LinkedHashMap<>(users.get(userName).friends);
    }

    public synchronized List<JsonObject> locationsOf(String userName) {
        return new ArrayList<>(users.get(userName).locations);
    }

    /** Takes the pushes waiting for an alias out of the outbox, oldest first. */
    public synchronized List<Push> takePushes(String alias) {
        // Pushes for other aliases stay queued; each push is handed out only once.
        List<Push> taken = new ArrayList<>();
        for (Iterator<Push> it = outbox.iterator(); it.hasNext(); ) {
            Push push = it.next();
            if (push.alias.equals(alias)) {
                taken.add(push);
                it.remove();
            }
        }
        return taken;
    }

    /** Seeds an account, as a registration would have left it. */
    public synchronized void addUser(String userName, String password) {
        // Same rules as register; an empty or taken name is skipped without notice, since the
        // reply is dropped.
        register(userName, password);
    }

    /** Seeds a friendship, as an accepted request would have left it. */
    public synchronized void makeFriends(String userName, String friend, String remark) {
        // Both users must exist; unlike processRequest, no request is recorded and no push is
        // sent.
        users.get(userName).friends.put(friend, remark);
        users.get(friend).friends.put(userName, null);
    }

    /** Seeds a stored location, as an upload at the given time would have left it. */
    public synchronized void storeLocation(String userName, double latitude, double longitude, String address, long time) {
        // Unlike addLocation, the given time is kept, so locations on past days can be seeded.
        JsonObject location = new JsonObject();
        location.addProperty("userName", userName);
        location.addProperty("latituide", latitude);
        location.addProperty("logituide", longitude);
        location.addProperty("address", address);
        location.addProperty("locationTime", time);
        users.get(userName).locations.add(location);
    }

    private void push(String alias, String title, JsonObject message) {
        // The message is turned into text now, so later changes to the same JsonObject leave the
        // queued push as it was.
        outbox.add(new Push(alias, title, message.toString()));
    }

    private JsonObject requestJson(FriendRequest request) {
        JsonObject json = new JsonObject();
        json.addProperty("id", request.id);
        // userName is the sender and otherUserName the recipient.
        json.addProperty("userName", request.from);
        json.addProperty("otherUserName", request.to);
        json.addProperty("requestStatus", request.status);
        return json;
    }

    private JsonObject page(List<JsonElement> rows, JsonObject in) {
        // pageSize defaults to 20 when absent or not positive; pageIndex counts from zero. With 45
        // rows and size 20, index 2 returns rows 40 to 44, totalPages is (45+19)/20 = 3, and index
        // 3 returns empty content.
        int size = in.has("pageSize") && in.get("pageSize").getAsInt() > 0 ? in.get("pageSize").getAsInt() : 20;
        int index = in.has("pageIndex") ? in.get("pageIndex").getAsInt() : 0;
        JsonArray content = new JsonArray();
        for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
            content.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("content", content);
        page.addProperty("totalPages", (rows.size() + size - 1) / size);
        return page;
    }

    private static String str(JsonObject in, String key) {
        // Absent or JSON null gives null; a number comes back as its text, so 5 becomes "5".
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private JsonObject ok(JsonElement data) {
        return reply(0, "成功", data);
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        // null data leaves the key out instead of writing "data": null.
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }
}
