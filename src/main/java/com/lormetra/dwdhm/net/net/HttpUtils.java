/*
 * Turns a service interface into a dynamic proxy whose methods each perform a blocking JSON POST:
 * the method name is appended to the base URL, the first argument (or a fresh BaseDto when none)
 * becomes the body, and the reply is parsed into the method's generic return type. Because calls
 * block, they belong on a background thread such as AppExecutors. A non-200 status, an I/O error
 * or a parse error yields null, and a parsed ApiResponse with TOKEN_EXPIRED also posts a
 * TokenEvent before it is returned.
 */
package com.lormetra.dwdhm.net.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.lormetra.dwdhm.bean.eventbus.TokenEvent;
import com.lormetra.dwdhm.util.PublicUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import de.greenrobot.event.EventBus;

/**
 * 同步的接口客户端：接口方法名即路径，参数 DTO 以 JSON 发送到 manifest 中 API_BASE_URL，
 * 返回解析后的响应；请求失败时返回 null。
 */
public class HttpUtils {
    /**
     * Timestamps travel as epoch-millisecond numbers both ways; CacheUtils uses this same
     * instance, so stored data matches the wire format.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, (JsonSerializer<Timestamp>) (src, type, ctx) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Timestamp.class, (JsonDeserializer<Timestamp>) (json, type, ctx) -> new Timestamp(json.getAsLong()))
            .create();
    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        // Only the first argument is sent; any further arguments are ignored.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> call(method, args == null || args.length == 0 ? new BaseDto() : args[0]));
    }

    private Object call(Method method, Object dto) {
        try {
            // The base URL value must end with a separator, since the method name is appended
            // directly: a base of "x/" plus login gives "x/login".
            HttpURLConnection connection = (HttpURLConnection) new URL(PublicUtil.metadata("API_BASE_URL") + method.getName()).openConnection();
            // Waits up to 10 s to connect and 15 s per read, so a stalled server blocks the
            // calling thread that long before null is returned.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(dto).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // getGenericReturnType keeps type arguments, so DataResponse<PagedList<UserVO>> parses
            // into typed objects rather than maps.
            Object response = GSON.fromJson(body.toString("UTF-8"), method.getGenericReturnType());
            // Posting here lets one subscriber handle expiry for every endpoint; the response is
            // still returned to the caller.
            if (response instanceof ApiResponse && ((ApiResponse) response).getCode() == ApiResponse.TOKEN_EXPIRED) {
                EventBus.getDefault().post(new TokenEvent());
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
