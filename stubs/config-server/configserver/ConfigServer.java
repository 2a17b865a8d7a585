// Stands in for the online-config server the SDK's app/ralvovia code fetches its params from
// (not reachable here): plain HTTP on 127.0.0.1, answering from a JSON data file.
// Run: main(port, dataFile), port 0 = any free one; tests use start()/stop() in-process.
package configserver;

import app.channel.CryptoUtil;
import app.channel.DataSigner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {
    // The client's cipher key is hidden (blank) in ConfigUtils; CryptoUtil pads it to 16 '0's.
    private static final String KEY = "";

    private final HttpServer http;
    private final JsonObject data;
    public final List<JsonObject> configRequests = new CopyOnWriteArrayList<>();
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    public final List<String> downloads = new CopyOnWriteArrayList<>();

    public ConfigServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = new ConfigServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("config server on " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // The data the answers come from; a test may change it while the server runs.
    public JsonObject data() {
        return data;
    }

    // resultHashCode: MD5 of the params served.
    public synchronized String hash() {
        return DataSigner.sign(data.get("paramValueMap") + "" + data.get("abValueMap"));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            URI uri = exchange.getRequestURI();
            if ("GET".equals(exchange.getRequestMethod())) {
                downloads.add(uri.getPath());
                body = ossFile(uri.getPath());
            } else {
                Map<String, String> query = new HashMap<>();
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
                }
                String text = new String(Base64.getUrlDecoder().decode(query.get("ENCODE_DATA")), StandardCharsets.UTF_8);
                if (!DataSigner.sign(text).equals(query.get("sign"))) {
                    status = 403;
                    body = "wrong sign";
                } else if (query.containsKey("scVer")) {
                    body = CryptoUtil.encrypt(configAnswer(text), KEY);
                } else {
                    callbacks.add(text);
                    JsonObject answer = new JsonObject();
                    answer.add("code", data.get("callbackCode"));
                    body = CryptoUtil.encrypt(answer.toString(), KEY);
                }
            }
            if (body == null) {
                status = 404;
                body = "not found";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private String configAnswer(String requestJson) {
        JsonObject request = JsonParser.parseString(requestJson).getAsJsonObject();
        configRequests.add(request);
        JsonObject answer = data.deepCopy();
        answer.remove("callbackCode");
        answer.remove("ossFiles");
        answer.addProperty("resultHashCode", hash());
        if (request.has("cache_code") && hash().equals(request.get("cache_code").getAsString())) {
            JsonObject same = new JsonObject();
            same.addProperty("resultCache", "same");
            answer.add("paramValueMap", same);
        }
        return answer.toString();
    }

    // The OSS file of the ossUrlParam entry whose URL has this path; encrypted when ossUrlEncryption says so.
    private String ossFile(String path) {
        JsonObject params = data.getAsJsonObject("paramValueMap");
        JsonObject files = data.getAsJsonObject("ossFiles");
        JsonObject encryption = data.getAsJsonObject("ossUrlEncryption");
        for (JsonElement entry : data.getAsJsonArray("ossUrlParam")) {
            String key = entry.getAsString();
            if (params.has(key) && files.has(key) && path.equals(URI.create(params.get(key).getAsString()).getPath())) {
                String text = files.get(key).getAsString();
                boolean encrypt = encryption != null && encryption.has(key) && encryption.get(key).getAsBoolean();
                return encrypt ? CryptoUtil.encrypt(text, data.get("remoteOssSecretKey").getAsString()) : text;
            }
        }
        return null;
    }
}
