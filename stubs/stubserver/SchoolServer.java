package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the school's servers (the cloud, the school API, the IM host and its socket), which can't be had
 * here. One port serves every endpoint the app calls and the IM socket at /im. State lives in memory, seeded
 * from stubs/stubserver/seed.json; reads answer from it, writes change it, logins are checked against it.
 * Envelope: {"status":200,"msg":"...","data":...}; a handler that finds nothing answers data null.
 * Run: main(port), or start(0) in tests; the app reaches it through the system property k12.server.
 */
public class SchoolServer {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** A refused request: the envelope carries this status and message. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One endpoint. */
    public interface Handler {
        Object handle(Request request);
    }

    /** What a handler reads of a request. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Headers headers;
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();

        Request(String path, Headers headers) {
            this.path = path;
            this.headers = headers;
        }

        public String param(String key) {
            return params.get(key);
        }

        public String require(String key) {
            String value = params.get(key);
            if (value == null || value.length() == 0) {
                throw new Fail(400, "缺少参数" + key);
            }
            return value;
        }

        public int intParam(String key, int defaultValue) {
            String value = params.get(key);
            try {
                return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** Uploads come in on several connections at once. */
    private final Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();
    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SchoolState state;
    final ImRelay im;

    public SchoolServer(File seed) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(seed), UTF8);
        try {
            state = new SchoolState(new JsonParser().parse(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
        // the files the seed names (a recorded micro-lesson), served as the uploads are
        File[] files = new File(seed.getParentFile(), "files").listFiles();
        for (File file : files == null ? new File[0] : files) {
            stored.put("files/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
        im = new ImRelay(this);
        Endpoints.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                return answer(recorded);
            }
        });
    }

    /** Starts a server with the seed data file; port 0 takes a free port. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer schoolServer = new SchoolServer(seedFile());
        schoolServer.server.start(port);
        return schoolServer;
    }

    static File seedFile() {
        String path = System.getProperty("k12.seed");
        return new File(path != null ? path : "stubs/stubserver/seed.json");
    }

    /** The value for the system property k12.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** How many requests reached the server. */
    public int requestCount() {
        return server.getRequestCount();
    }

    public SchoolState state() {
        return state;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Keeps an upload; it is served back under the returned path. */
    synchronized String store(String name, byte[] bytes) {
        String key = "files/" + (stored.size() + 1) + "-" + name;
        stored.put(key, bytes);
        return key;
    }

    private MockResponse answer(RecordedRequest recorded) {
        String target = recorded.getPath();
        String path = target;
        String query = null;
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = target.substring(q + 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.equals("im")) {
            return im.upgrade(recorded);
        }
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
            // a path that is not encoded stays as it came
        }
        if (stored.containsKey(path)) {
            return new MockResponse().setBody(new Buffer().write(stored.get(path)));
        }
        if (path.startsWith("files/")) {
            return new MockResponse().setResponseCode(404);
        }
        Request request = new Request(path, recorded.getHeaders());
        readForm(query, request.params);
        byte[] body = recorded.getBody().readByteArray();
        String type = recorded.getHeader("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            readMultipart(type, body, request);
        } else if (body.length > 0) {
            readForm(new String(body, UTF8), request.params);
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            return envelope(404, "没有这个接口: " + path, null);
        }
        try {
            return envelope(200, "成功", handler.handle(request));
        } catch (Fail fail) {
            return envelope(fail.status, fail.getMessage(), null);
        }
    }

    private MockResponse envelope(int status, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("msg", msg);
        json.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Buffer().writeString(gson.toJson(json), UTF8));
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (Exception e) {
                // a part that is not form data is not a parameter
            }
        }
    }

    private static void readMultipart(String type, byte[] body, Request request) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, Charset.forName("ISO-8859-1"));
        List<String> parts = new ArrayList<String>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            parts.add(text.substring(start + boundary.length() + 2, next - 2));
            start = next;
        }
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            String name = between(head, "name=\"", "\"");
            String fileName = between(new String(head.getBytes(Charset.forName("ISO-8859-1")), UTF8), "filename=\"", "\"");
            byte[] bytes = content.getBytes(Charset.forName("ISO-8859-1"));
            if (fileName != null) {
                request.files.put(name, bytes);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(bytes, UTF8));
            }
        }
    }

    private static String between(String text, String from, String to) {
        int a = text.indexOf(from);
        if (a < 0) {
            return null;
        }
        int b = text.indexOf(to, a + from.length());
        return b < 0 ? null : text.substring(a + from.length(), b);
    }

    /** Relays IM frames between the connected clients. */
    static class ImRelay {
        private final SchoolServer server;
        private final Map<String, WebSocket> online = new HashMap<String, WebSocket>();

        ImRelay(SchoolServer server) {
            this.server = server;
        }

        MockResponse upgrade(RecordedRequest recorded) {
            String target = recorded.getPath();
            final Map<String, String> params = new HashMap<String, String>();
            readForm(target.indexOf('?') < 0 ? null : target.substring(target.indexOf('?') + 1), params);
            // only a signed-in teacher, with the school token of his own relation
            JsonObject relation = server.state.schoolUser(params.get("token"));
            if (relation == null || !relation.get("user_id").getAsString().equals(params.get("uid"))) {
                return server.envelope(401, "登录已失效,请重新登录", null).setResponseCode(401);
            }
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    synchronized (online) {
                        online.put(params.get("uid"), webSocket);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    server.state.relay(server, params.get("uid"), text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // answer the client's close, or the connection stays open until it gives up
                    webSocket.close(1000, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    gone(params.get("uid"), webSocket);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    gone(params.get("uid"), webSocket);
                }
            });
        }

        /** Forgets the socket, unless the user has connected again since. */
        private void gone(String uid, WebSocket webSocket) {
            synchronized (online) {
                if (online.get(uid) == webSocket) {
                    online.remove(uid);
                }
            }
        }

        /** Sends a frame to a user who is online; false when he is not. */
        boolean send(String uid, String frame) {
            WebSocket socket;
            synchronized (online) {
                socket = online.get(uid);
            }
            return socket != null && socket.send(frame);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        SchoolServer schoolServer = start(port);
        System.out.println("School stand-in server at " + schoolServer.url() + " (-Dk12.server=" + schoolServer.url() + ")");
        Thread.currentThread().join();
    }
}
