/*
 * Stand-in for the game's server (not served): HTTPS on 127.0.0.1:443 for the names in stubs/hosts, answering
 * only the paths the app calls, each answer worked out from its request, with its data in stubs/server.properties.
 * Its key is the key store that javax.net.ssl.trustStore names (made by keytool at build time); TLS comes from
 * Conscrypt, which Robolectric installs. Each request is logged to standard error.
 */
package com.playhub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    private static HttpsServer server;
    private static final Properties data = new Properties();
    private static final Map<String, Integer> appRecords = new HashMap<>();
    private static final Map<String, String> pushIds = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        try (InputStream in = new FileInputStream("stubs/server.properties")) {
            data.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "Conscrypt");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            body = formPart(body, contentType.substring(contentType.indexOf("boundary=") + 9), "json");
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        System.err.println("[server] " + exchange.getRequestHeaders().getFirst("Host") + path + " " + body + (token == null || token.isEmpty() ? "" : " token=" + token));
        JSONObject answer;
        try {
            answer = answer(path, body, exchange.getRequestHeaders().getFirst("App-Version"), token);
        } catch (Exception e) {
            answer = error(400, "bad request: " + e.getMessage());
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer.getIntValue("code") == 404 ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject answer(String path, String body, String appVersion, String token) {
        JSONObject request = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        if (path.startsWith("/member/") && (token == null || token.isEmpty())) {
            return error(401, "请先登录");
        }
        JSONObject result = new JSONObject();
        switch (path) {
            case "/platform/api/app/version":
                String latest = data.getProperty("version.latest");
                result.put("version", latest);
                result.put("force", compareVersions(appVersion, latest) < 0 ? 1 : 0);
                break;
            case "/uic/api/meizu/check":
                String imei = request.getString("imei");
                if (imei == null || imei.isEmpty()) return error(400, "缺少 imei");
                List<String> lucky = Arrays.asList(data.getProperty("lucky.imeis").split(","));
                result.put("url", lucky.contains(imei) ? "lucky" : "h5");
                break;
            case "/am/log/v1/json":
                result.put("received", request.getJSONArray("logs").size());
                break;
            case "/member/app/record":
                String device = request.getString("deviceId");
                appRecords.merge(device + "/" + request.getIntValue("type"), 1, Integer::sum);
                result.put("type", request.getIntValue("type"));
                result.put("times", appRecords.get(device + "/" + request.getIntValue("type")));
                break;
            case "/member/push/info":
                if (request.getString("mz") == null || request.getString("mz").isEmpty()) return error(400, "缺少推送 id");
                result.put("replaced", pushIds.put(request.getString("device"), request.getString("mz")));
                result.put("mz", request.getString("mz"));
                break;
            case "/member/wechat/bind":
                String code = request.getString("code");
                if (code == null || code.isEmpty()) return error(400, "缺少 code");
                result.put("openid", "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                break;
            default:
                return error(404, "no such path: " + path);
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put("data", result);
        return answer;
    }

    private static JSONObject error(int code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formPart(String body, String boundary, String name) {
        for (String part : body.split("--" + boundary)) {
            if (part.contains("name=\"" + name + "\"")) {
                return part.substring(part.indexOf("\r\n\r\n") + 4).trim();
            }
        }
        return "";
    }
}
