/*
 * Serves HTTP on the loopback address: GET requests return the probe text, member face images,
 * uploaded images or a zip holding only version.txt, and every other method parses the JSON body
 * and passes it, under the instance lock, to api, which checks the token and then routes the path
 * to the shared Store. Every JSON answer goes out with HTTP status 200, even failures and runtime
 * errors turned into code 500; only a GET for something absent gets a bare 404. start builds a
 * single server per JVM and ignores the port on later calls, and reset swaps in a fresh Store
 * built from data.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.Store.integer;
import static stubserver.Store.str;

/**
 * Stand-in for the scale's backend (the API host DownManager.BASE_URL, the heartbeat host and the
 * connectivity probes), which cannot be had here. It listens on 127.0.0.1, starts from the data in
 * data.json beside it (equipment, members, houses, materials with barcodes, plans, opening stock,
 * menus, the offered app version) and does the work from what it is sent: it checks equipment
 * passwords, member logins and the token header (md5 of the equipment key and the time header),
 * keeps every record that a save creates, and answers stock, counts, batches and logs from those
 * records. Answers use the app's envelope {code, msg, message, data}; code 200 is success.
 * <p>
 * Run: {@code mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args=8080}
 */
public final class StubServer {

    static final String DEFAULT_TOKEN_KEY = "YOUR_DEFAULT_TOKEN_KEY";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer running;

    private final HttpServer http;
    private final String base;
    private Store store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        reset();
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("stub server on " + running.base);
    }

    /** The server on this port, started on first use. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
        }
        return running;
    }

    public String getBaseUrl() {
        return base;
    }

    /** Back to the starting data: every record, binding and report made since is dropped. */
    public synchronized void reset() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                body = getFile(path);
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith("/") ? "text/plain" : "image/png";
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
            } else {
                JsonObject request = readBody(exchange.getRequestBody());
                JsonObject answer;
                synchronized (this) {
                    answer = api(path, request, exchange.getRequestHeaders().getFirst("token"),
                            exchange.getRequestHeaders().getFirst("time"));
                }
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            body = GSON.toJson(fail(500, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Probe page, face images, uploaded photos and the update package. */
    private synchronized byte[] getFile(String path) throws IOException {
        if (path.equals("/")) {
            return "ok".getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/face/")) {
            JsonObject member = store.member(path.substring(6).replace(".jpg", ""));
            return member == null || str(member, "face").isEmpty() ? null : Base64.getDecoder().decode(str(member, "face"));
        }
        if (path.startsWith("/image/")) {
            String image = store.images.get(path.substring(7).replace(".jpg", ""));
            return image == null ? null : Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
        }
        if (path.equals("/apk/update.apk")) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(str(store.data.getAsJsonObject("app"), "versionName").getBytes(StandardCharsets.UTF_8));
            }
            return apk.toByteArray();
        }
        return null;
    }

    private JsonObject api(String path, JsonObject req, String token, String time) {
        boolean setup = path.equals("/scale/Scale/settings.html") || path.equals("/scale/Scale/updateSettings.html");
        JsonObject equipment = store.equipment(str(req, "equipmentNo"));
        if (!tokenOk(equipment, setup, token, time)) {
            return fail(401, "token无效");
        }
        switch (path) {
            case "/scale/Scale/settings.html":
            case "/scale/Scale/updateSettings.html":
                return settings(equipment, req);
            case "/scale/Scale/faceList.html":
                return ok(store.faceList(base));
            case "/scale/Scale/login.html":
                return login(store.login(str(req, "account"), str(req, "password")), "账号或密码错误");
            case "/scale/Scale/loginFace.html":
                return login(store.member(str(req, "member_no")), "人员不存在");
            case "/machineapi/EquipmentV3/getPoints.html": {
                JsonObject points = new JsonObject();
                points.addProperty("points", store.points(str(req, "member")));
                return ok(points);
            }
            case "/scale/warehouse/companyHouseList":
            case "/scale/Warehouse/getList.html":
                return ok(store.data.getAsJsonArray("houses"));
            case "/scale/Scale/update.html":
            case "/machineapi/EquipmentV2/update.html": {
                JsonObject app = store.data.getAsJsonObject("app").deepCopy();
                app.addProperty("version", String.valueOf(app.get("version").getAsInt()));
                app.addProperty("url", base + "/apk/update.apk");
                return ok(app);
            }
            case "/scale/Scale/clientErrorReport.html":
                store.reports.add(req);
                return ok(null);
            case "/scale/Warehouse/storeList.html":
                return ok(store.planList("inbound", str(req, "houseId"), str(req, "date")));
            case "/scale/Warehouse/outboundList.html":
                return ok(store.planList("outbound", str(req, "houseId"), str(req, "date")));
            case "/scale/Warehouse/inventory.html":
                return store.material(integer(req, "wuliao_id")) == null ? fail(404, "物料不存在")
                        : ok(new JsonPrimitive(String.valueOf(store.stockGrams(integer(req, "wuliao_id"), integer(req, "house_id")))));
            case "/scale/Warehouse/storeWuliaoCount.html":
                return count(store.doneGrams(Store.IN, integer(req, "wuliao_id"), integer(req, "house_id"), str(req, "date")));
            case "/scale/Warehouse/outboundWuliaoCount.html":
                return count(store.doneGrams(Store.OUT, integer(req, "wuliao_id"), integer(req, "house_id"), str(req, "date")));
            case "/scale/Warehouse/storeSave.html":
                return store.weighSave(Store.IN, req);
            case "/scale/Warehouse/outboundSave.html":
                return store.weighSave(Store.OUT, req);
            case "/scale/Warehouse/fankuSave.html":
                return store.returnSave(req);
            case "/scale/Warehouse/uploadImage.html":
                return store.uploadImage(req);
            case "/scale/Scale/storeLog.html":
                return ok(store.log(Store.IN, req, base));
            case "/scale/Scale/outboundLog.html":
                return ok(store.log(Store.OUT, req, base));
            case "/scale/Scale/cancelInbound.html":
                return store.cancel(Store.IN, integer(req, "id"));
            case "/scale/Scale/cancelOutbound.html":
                return store.cancel(Store.OUT, integer(req, "id"));
            case "/scale/Scale/recordEditLog.html":
                return store.editLog(integer(req, "id"));
            case "/scale/Scale/updateInboundWeight":
                return store.editWeight(Store.IN, integer(req, "rukuId"), req);
            case "/scale/Scale/updateOutboundWeight":
                return store.editWeight(Store.OUT, integer(req, "chukuId"), req);
            case "/scale/Scale/getBarcodeProductInfo":
                return ok(store.productInfo(str(req, "barcode")));
            case "/scale/Scale/searchMaterialForBind":
                return ok(store.searchForBind(str(req, "keyword")));
            case "/scale/Scale/bindBarcodeMaterial":
                return store.bind(req, equipment);
            case "/scale/Scale/scanBarcodeInbound":
                return store.scanSave(Store.IN, req, equipment);
            case "/scale/Scale/scanBarcodeOutbound":
                return store.scanSave(Store.OUT, req, equipment);
            case "/scale/Scale/getBarcodeBatches":
                return store.barcodeBatches(str(req, "barcode"), integer(req, "house_id"));
            case "/scale/Scale/scanBarcodeFanku":
                return store.scanReturn(req);
            case "/scale/Scale/updateMaterialUnit":
                return store.updateUnit(integer(req, "material_id"), integer(req, "unit_id"));
            case "/scale/Scale/updateMaterialExpireDate":
                return store.updateExpire(integer(req, "inbound_log_id"), str(req, "expire_date"));
            case "/scale/Scale/updateInboundNumber":
                return store.updateNumber(Store.IN, integer(req, "rukuId"), integer(req, "number"));
            case "/scale/Scale/updateOutboundNumber":
                return store.updateNumber(Store.OUT, integer(req, "chukuld"), integer(req, "number"));
            case "/scale/Scale/getPhotoWorkflowBatches":
                return store.photoBatches(integer(req, "material_id"), integer(req, "house_id"));
            case "/scale/Scale/photoWorkflowStockList":
                return ok(store.photoStockList(integer(req, "house_id"), str(req, "keyword")));
            case "/scale/Scale/photoWorkflowInbound":
                return store.photoSave(Store.IN, req, equipment);
            case "/scale/Scale/photoWorkflowOutbound":
                return store.photoSave(Store.OUT, req, equipment);
            case "/scale/Scale/photoWorkflowFanku":
                return store.photoSave(Store.RETURN, req, equipment);
            case "/scale/Warehouse/cookmenu.html":
                return ok(store.cookmenus());
            case "/scale/Warehouse/cookmenuWuliaoCount.html":
                return count(store.cutGrams(integer(req, "cookmenu_id"), integer(req, "wuliao_id"), str(req, "date")));
            case "/scale/Warehouse/wuliaoSave.html":
                return store.cutSave(Store.CUT, req);
            case "/scale/Warehouse/cookmenuSave.html":
                return store.cutSave(Store.MENU, req);
            default:
                return fail(404, "接口不存在: " + path);
        }
    }

    private boolean tokenOk(JsonObject equipment, boolean setup, String token, String time) {
        if (token == null || time == null) {
            return false;
        }
        if (equipment != null && token.equals(md5(str(equipment, "key") + time))) {
            return true;
        }
        if (setup) {
            return token.equals(md5(DEFAULT_TOKEN_KEY + time));
        }
        // A request without an equipment number is signed with a key of some known equipment.
        if (equipment == null) {
            for (JsonElement e : store.data.getAsJsonArray("equipment")) {
                if (token.equals(md5(str(e.getAsJsonObject(), "key") + time))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject settings(JsonObject equipment, JsonObject req) {
        if (equipment == null || !md5(str(equipment, "password")).equals(str(req, "password"))) {
            return fail(400, "机台号或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("companyId", equipment.get("companyId").getAsInt());
        data.addProperty("key", str(equipment, "key"));
        data.addProperty("password", str(equipment, "adminPassword"));
        for (String name : new String[]{"equipmentName", "model", "downAppCode", "downAppText", "welcome", "companyRealname", "storeRealname"}) {
            data.addProperty(name, str(equipment, name));
        }
        JsonObject house = store.house(equipment.get("houseId").getAsInt());
        data.addProperty("houseId", house.get("id").getAsInt());
        data.addProperty("houseName", str(house, "realname"));
        data.add("unit", equipment.get("units"));
        data.addProperty("equipmentLogo", str(equipment, "logo"));
        return ok(data);
    }

    private JsonObject login(JsonObject member, String error) {
        if (member == null) {
            return fail(400, error);
        }
        JsonObject data = new JsonObject();
        data.addProperty("member", str(member, "member_no"));
        data.addProperty("memberName", str(member, "realname"));
        data.addProperty("memberType", member.get("type").getAsInt());
        data.addProperty("memberFace", base + "/face/" + str(member, "member_no") + ".jpg");
        return ok(data);
    }

    private static JsonObject count(double grams) {
        JsonObject count = new JsonObject();
        count.addProperty("count", Store.num(grams));
        return ok(count);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "success");
        boolean told = data != null && data.isJsonObject() && data.getAsJsonObject().has("message");
        answer.addProperty("message", told ? data.getAsJsonObject().get("message").getAsString() : "操作成功");
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        answer.addProperty("message", message);
        answer.add("data", JsonNull.INSTANCE);
        return answer;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }
}
