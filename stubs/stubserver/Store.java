/*
 * Each request method reads fields of the request JsonObject through str, integer and dbl, where a
 * missing or null field reads as empty text or 0. It checks those values against the seeded data
 * tables and the in-memory record list, then appends a Record or changes one in place. Stock and
 * batch figures are never stored: each query rebuilds them by replaying every live record. The
 * constructor seeds one inbound record per stock row and replaces any plan date of "today" with
 * the current date.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.ok;

/**
 * Part of the backend stand-in: its data and the records that saves create. Stock, done amounts,
 * batches and logs are all worked out from the records. A weighed material is kept in grams
 * (shown in jin, 500 g), a counted one in pieces. Each inbound record is a batch; an outbound
 * takes from the batch it names, or else from the oldest batches first; a return goes back to
 * the batch of the outbound it returns.
 */
final class Store {
    static final String IN = "in", OUT = "out", RETURN = "return", CUT = "cut", MENU = "menu";
    private static final String[] WEIGHT_UNITS = {"斤", "公斤", "千克", "克", "两", "kg", "g"};

    final JsonObject data;
    final List<JsonObject> reports = new ArrayList<>();
    /** Uploaded photos (data URIs) by file name. */
    final Map<String, String> images = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    /** Ids of the audits that price changes opened. */
    private final Set<Integer> audits = new HashSet<>();
    private int nextId = 1000;

    static final class Record {
        int id;
        String kind;
        int materialId;
        int houseId;
        int cookmenuId;
        String member = "";
        double grams;
        int number;
        String date;
        String time;
        String price = "";
        String expire = "";
        int unitId;
        /** For a return, the outbound it returns. */
        int chukuId;
        /** For an outbound, the batch (inbound record) it takes from; 0 for the oldest first. */
        int batchId;
        boolean viaBarcode;
        boolean cancelled;
        final List<JsonObject> edits = new ArrayList<>();
    }

    private static final class Batch {
        final Record inbound;
        double grams;
        int number;

        Batch(Record inbound) {
            this.inbound = inbound;
            grams = inbound.grams;
            number = inbound.number;
        }
    }

    Store(JsonObject data) {
        this.data = data;
        for (JsonObject plan : objects(data.getAsJsonArray("plans"))) {
            if ("today".equals(str(plan, "plan_date"))) {
                plan.addProperty("plan_date", StubServer.today());
            }
        }
        for (JsonObject stock : objects(data.getAsJsonArray("stock"))) {
            Record r = newRecord(IN, integer(stock, "material_id"), integer(stock, "house_id"));
            r.grams = dbl(stock, "grams");
            r.number = integer(stock, "number");
            r.date = str(stock, "date");
            r.time = r.date + " 08:00:00";
            r.expire = str(stock, "expire_date");
        }
    }

    // ---------- lookups ----------

    JsonObject equipment(String equipmentNo) {
        return find("equipment", "equipmentNo", equipmentNo);
    }

    JsonObject member(String memberNo) {
        return find("members", "member_no", memberNo);
    }

    JsonObject house(int id) {
        return find("houses", "id", String.valueOf(id));
    }

    JsonObject material(int id) {
        return find("materials", "id", String.valueOf(id));
    }

    JsonObject login(String account, String password) {
        JsonObject member = find("members", "account", account);
        return member != null && str(member, "password").equals(password) ? member : null;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject row : objects(data.getAsJsonArray(table))) {
            if (str(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    JsonObject materialByBarcode(String barcode) {
        for (JsonObject m : objects(data.getAsJsonArray("materials"))) {
            for (JsonElement code : m.getAsJsonArray("barcodes")) {
                if (code.getAsString().equals(barcode)) {
                    return m;
                }
            }
        }
        return null;
    }

    private String unitName(JsonObject material) {
        JsonArray units = data.getAsJsonArray("equipment").get(0).getAsJsonObject().getAsJsonArray("units");
        int id = integer(material, "unit_id");
        return id >= 0 && id < units.size() ? units.get(id).getAsString() : "";
    }

    private static boolean weighed(JsonObject material) {
        return integer(material, "is_weight") == 1;
    }

    // ---------- records and what follows from them ----------

    private Record newRecord(String kind, int materialId, int houseId) {
        Record r = new Record();
        r.id = ++nextId;
        r.kind = kind;
        r.materialId = materialId;
        r.houseId = houseId;
        r.date = StubServer.today();
        r.time = StubServer.now();
        records.add(r);
        return r;
    }

    private Record record(String kind, int id) {
        for (Record r : records) {
            if (r.id == id && r.kind.equals(kind) && !r.cancelled) {
                return r;
            }
        }
        return null;
    }

    private List<Record> live(int materialId, int houseId) {
        List<Record> list = new ArrayList<>();
        for (Record r : records) {
            if (!r.cancelled && r.materialId == materialId && r.houseId == houseId
                    && (r.kind.equals(IN) || r.kind.equals(OUT) || r.kind.equals(RETURN))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The batches of a material in a house, with what is left in each. */
    private List<Batch> batches(int materialId, int houseId) {
        List<Batch> batches = new ArrayList<>();
        for (Record r : live(materialId, houseId)) {
            if (r.kind.equals(IN)) {
                batches.add(new Batch(r));
                continue;
            }
            int sign = r.kind.equals(OUT) ? -1 : 1;
            Batch named = null;
            for (Batch b : batches) {
                if (b.inbound.id == r.batchId) {
                    named = b;
                }
            }
            if (named == null && sign > 0 && !batches.isEmpty()) {
                named = batches.get(batches.size() - 1);
            }
            if (named != null) {
                named.grams += sign * r.grams;
                named.number += sign * r.number;
                continue;
            }
            double grams = r.grams;
            int number = r.number;
            for (Batch b : batches) {
                double g = Math.min(grams, Math.max(b.grams, 0));
                int n = Math.min(number, Math.max(b.number, 0));
                b.grams -= g;
                b.number -= n;
                grams -= g;
                number -= n;
            }
            if (!batches.isEmpty()) {
                Batch last = batches.get(batches.size() - 1);
                last.grams -= grams;
                last.number -= number;
            }
        }
        return batches;
    }

    double stockGrams(int materialId, int houseId) {
        double grams = 0;
        for (Batch b : batches(materialId, houseId)) {
            grams += b.grams;
        }
        return grams;
    }

    private int stockNumber(int materialId, int houseId) {
        int number = 0;
        for (Batch b : batches(materialId, houseId)) {
            number += b.number;
        }
        return number;
    }

    /** Grams of one kind of record for a material in a house, on a date when one is given. */
    double doneGrams(String kind, int materialId, int houseId, String date) {
        double grams = 0;
        for (Record r : live(materialId, houseId)) {
            if (r.kind.equals(kind) && (date.isEmpty() || date.equals(r.date))) {
                grams += r.grams;
            }
        }
        return grams;
    }

    private double returned(Record outbound, boolean grams) {
        double total = 0;
        for (Record r : records) {
            if (!r.cancelled && r.kind.equals(RETURN) && r.chukuId == outbound.id) {
                total += grams ? r.grams : r.number;
            }
        }
        return total;
    }

    int points(String memberNo) {
        int points = 0;
        for (Record r : records) {
            if (!r.cancelled && r.member.equals(memberNo)) {
                points++;
            }
        }
        return points;
    }

    // ---------- plans, login data ----------

    JsonArray faceList(String base) {
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(data.getAsJsonArray("members"))) {
            if (!str(m, "face").isEmpty()) {
                JsonObject face = new JsonObject();
                face.addProperty("face", base + "/face/" + str(m, "member_no") + ".jpg");
                face.addProperty("member_no", str(m, "member_no"));
                list.add(face);
            }
        }
        return list;
    }

    JsonArray planList(String type, String houseId, String date) {
        JsonArray list = new JsonArray();
        for (JsonObject plan : objects(data.getAsJsonArray("plans"))) {
            int house = integer(plan, "house_id");
            if (!str(plan, "type").equals(type) || (!houseId.isEmpty() && !houseId.equals(String.valueOf(house)))
                    || (!date.isEmpty() && !date.equals(str(plan, "plan_date")))) {
                continue;
            }
            JsonObject m = material(integer(plan, "material_id"));
            JsonObject row = new JsonObject();
            row.addProperty("name", str(m, "name"));
            row.addProperty("pinyin", str(m, "pinyin"));
            row.addProperty("wuliao_id", integer(m, "id"));
            row.addProperty("material_id", integer(m, "id"));
            row.addProperty("house_id", house);
            row.addProperty("house_name", str(house(house), "realname"));
            row.addProperty("weight", integer(plan, "weight"));
            row.addProperty("chengzhong", doneGrams(type.equals("inbound") ? IN : OUT, integer(m, "id"), house, str(plan, "plan_date")));
            row.addProperty("is_weight", integer(m, "is_weight"));
            row.addProperty("unit_name", unitName(m));
            row.addProperty("price", dbl(m, "price"));
            row.addProperty("approved_price", dbl(m, "approved_price"));
            row.addProperty("plan_date", str(plan, "plan_date"));
            row.addProperty("number", integer(plan, "number"));
            list.add(row);
        }
        return list;
    }

    // ---------- weighing tabs ----------

    /** storeSave / outboundSave: a weighed in- or outbound of a planned material. */
    JsonObject weighSave(String kind, JsonObject req) {
        JsonObject m = material(integer(req, "wuliao_id"));
        int house = integer(req, "house_id");
        double grams = dbl(req, "weight");
        if (m == null || house(house) == null) {
            return fail(404, "物料或库位不存在");
        }
        if (grams <= 0) {
            return fail(400, "重量必须大于0");
        }
        if (kind.equals(OUT) && grams > stockGrams(integer(m, "id"), house)) {
            return fail(400, "库存不足");
        }
        Record r = save(kind, m, house, req);
        r.grams = grams;
        JsonObject answer = pictures(r);
        if (integer(req, "withOutboundSave") == 1) {
            Record out = save(OUT, m, house, req);
            out.grams = grams;
            answer.addProperty("outboundPersonPic", "personPic_" + out.id);
            answer.addProperty("outboundWuliaoPic", "wuliaoPic_" + out.id);
        }
        String price = str(req, "price");
        boolean audit = !price.isEmpty() && dbl(m, "approved_price") > 0 && Double.parseDouble(price) != dbl(m, "approved_price");
        answer.addProperty("pendingAudit", audit);
        if (audit) {
            int auditId = ++nextId;
            audits.add(auditId);
            answer.addProperty("pendingAuditId", auditId);
            answer.addProperty("message", "单价与核定价不符，已提交审核");
        }
        return ok(answer);
    }

    private Record save(String kind, JsonObject material, int house, JsonObject req) {
        Record r = newRecord(kind, integer(material, "id"), house);
        r.member = str(req, "member_no");
        r.price = str(req, "price");
        r.expire = str(req, "expire_date");
        if (!str(req, "date").isEmpty()) {
            r.date = str(req, "date");
        }
        return r;
    }

    private static JsonObject pictures(Record r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("personPic", "personPic_" + r.id);
        answer.addProperty("wuliaoPic", "wuliaoPic_" + r.id);
        return answer;
    }

    /** fankuSave: a weighed return of part of an outbound. */
    JsonObject returnSave(JsonObject req) {
        Record out = record(OUT, integer(req, "chuku_id"));
        if (out == null) {
            return fail(404, "出库记录不存在");
        }
        double grams = dbl(req, "weight");
        if (grams <= 0) {
            return fail(400, "重量必须大于0");
        }
        if (grams > out.grams - returned(out, true)) {
            return fail(400, "返库重量超过可返库重量");
        }
        Record r = save(RETURN, material(out.materialId), out.houseId, req);
        r.grams = grams;
        r.chukuId = out.id;
        r.batchId = out.batchId;
        JsonObject answer = pictures(r);
        answer.addProperty("pendingAudit", false);
        return ok(answer);
    }

    JsonObject uploadImage(JsonObject req) {
        String pending = str(req, "pending_audit_id");
        if (!pending.isEmpty() && !audits.contains(Integer.parseInt(pending))) {
            return fail(404, "审核单不存在");
        }
        images.put(str(req, "personPicName"), str(req, "personPicBase64"));
        images.put(str(req, "wuliaoPicName"), str(req, "wuliaoPicBase64"));
        return ok(null);
    }

    // ---------- logs, cancels and edits ----------

    JsonObject log(String kind, JsonObject req, String base) {
        String date = str(req, "date");
        String keyword = str(req, "keyword");
        String barcode = str(req, "barcode");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            JsonObject m = material(r.materialId);
            if (r.cancelled || !r.kind.equals(kind) || (!date.isEmpty() && !date.equals(r.date))
                    || !str(m, "name").contains(keyword)
                    || (!barcode.isEmpty() && !m.getAsJsonArray("barcodes").contains(new JsonPrimitive(barcode)))) {
                continue;
            }
            rows.add(logRow(r, m, base));
        }
        int pageSize = integer(req, "pageSize") > 0 ? integer(req, "pageSize") : 20;
        int from = Math.max(integer(req, "page") - 1, 0) * pageSize;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + pageSize, rows.size()); i++) {
            page.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", page);
        answer.addProperty("total", rows.size());
        return answer;
    }

    private JsonObject logRow(Record r, JsonObject m, String base) {
        JsonObject row = new JsonObject();
        row.addProperty("id", r.id);
        if (r.kind.equals(OUT)) {
            row.addProperty("chuku_id", r.id);
        }
        row.addProperty("name", str(m, "name"));
        row.addProperty("weight", String.format(Locale.US, "%.2f", r.grams / 500));
        row.addProperty("number", String.valueOf(r.number));
        row.addProperty("unit_name", weighed(m) ? "斤" : unitName(m));
        row.addProperty("is_weight", integer(m, "is_weight"));
        row.addProperty("is_barcode", r.viaBarcode ? 1 : 0);
        row.addProperty("spec", str(m, "spec"));
        row.addProperty("unit_price", r.price);
        row.addProperty("material_id", r.materialId);
        row.addProperty("wuliao_id", r.materialId);
        row.addProperty("house_id", r.houseId);
        row.addProperty("in_date", r.date);
        row.addProperty("time", r.date.equals(r.time.substring(0, 10)) ? r.time : r.date + r.time.substring(10));
        row.addProperty("expire_date", r.expire);
        if (images.containsKey("personPic_" + r.id)) {
            row.addProperty("person_pic", base + "/image/personPic_" + r.id + ".jpg");
        }
        if (images.containsKey("wuliaoPic_" + r.id)) {
            row.addProperty("wuliao_pic", base + "/image/wuliaoPic_" + r.id + ".jpg");
        }
        JsonObject member = member(r.member);
        JsonObject info = new JsonObject();
        info.addProperty("id", integer(member, "member_no"));
        info.addProperty("realname", str(member, "realname"));
        row.add("member_info", info);
        return row;
    }

    /** Cancels a record unless stock would go below zero or part of it was returned. */
    JsonObject cancel(String kind, int id) {
        Record r = record(kind, id);
        if (r == null) {
            return fail(404, "记录不存在");
        }
        if (kind.equals(OUT) && returned(r, true) + returned(r, false) > 0) {
            return fail(400, "已有返库，无法撤销出库");
        }
        r.cancelled = true;
        for (Batch b : batches(r.materialId, r.houseId)) {
            if (b.grams < 0 || b.number < 0) {
                r.cancelled = false;
                return fail(400, "已有出库，无法撤销入库");
            }
        }
        return ok(null);
    }

    JsonObject editLog(int id) {
        for (Record r : records) {
            if (r.id == id) {
                JsonObject answer = new JsonObject();
                JsonArray list = new JsonArray();
                r.edits.forEach(list::add);
                answer.add("list", list);
                return ok(answer);
            }
        }
        return fail(404, "记录不存在");
    }

    /** updateInboundWeight / updateOutboundWeight: the weight in grams, with the reason logged. */
    JsonObject editWeight(String kind, int id, JsonObject req) {
        Record r = record(kind, id);
        double grams = dbl(req, "weight");
        if (r == null) {
            return fail(404, "记录不存在");
        }
        if (grams <= 0) {
            return fail(400, "重量必须大于0");
        }
        double old = r.grams;
        r.grams = grams;
        for (Batch b : batches(r.materialId, r.houseId)) {
            if (b.grams < 0) {
                r.grams = old;
                return fail(400, "库存不足");
            }
        }
        JsonObject edit = edit(req, str(req, "reason"));
        edit.addProperty("flow_weight_old", String.format(Locale.US, "%.2f", old / 500));
        edit.addProperty("flow_weight_new", String.format(Locale.US, "%.2f", grams / 500));
        r.edits.add(edit);
        return ok(null);
    }

    private JsonObject edit(JsonObject req, String remark) {
        JsonObject edit = new JsonObject();
        edit.addProperty("time", StubServer.now());
        edit.addProperty("operator", str(req, "member_no"));
        edit.addProperty("operator_name", str(member(str(req, "member_no")), "realname"));
        edit.addProperty("remark", remark);
        return edit;
    }

    // ---------- barcodes ----------

    JsonObject productInfo(String barcode) {
        JsonObject m = materialByBarcode(barcode);
        JsonObject info = new JsonObject();
        info.addProperty("unknown_barcode", m == null ? 1 : 0);
        if (m != null) {
            info.addProperty("name", str(m, "name"));
            info.addProperty("brand", str(m, "brand"));
            info.addProperty("price", dbl(m, "price"));
            info.addProperty("unit_id", integer(m, "unit_id"));
            info.addProperty("unit_name", unitName(m));
            info.addProperty("is_weight", integer(m, "is_weight"));
        }
        return info;
    }

    JsonObject searchForBind(String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(data.getAsJsonArray("materials"))) {
            if (str(m, "name").contains(keyword)) {
                JsonObject item = new JsonObject();
                item.addProperty("material_id", integer(m, "id"));
                item.addProperty("name", str(m, "name"));
                item.addProperty("brand", str(m, "brand"));
                item.addProperty("spec", str(m, "spec"));
                JsonArray codes = m.getAsJsonArray("barcodes");
                item.addProperty("barcode", codes.size() > 0 ? codes.get(0).getAsString() : "");
                item.addProperty("unit_name", unitName(m));
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** Binds a barcode to a material, or with material_id 0 creates the material for it. */
    JsonObject bind(JsonObject req, JsonObject equipment) {
        String barcode = str(req, "barcode");
        JsonObject bound = materialByBarcode(barcode);
        JsonObject m = material(integer(req, "material_id"));
        boolean created = integer(req, "material_id") == 0;
        if (barcode.isEmpty() || (bound != null && bound != m)) {
            return fail(400, "条码为空或已绑定其他物料");
        }
        if (created) {
            if (str(req, "name").isEmpty()) {
                return fail(400, "请填写物料名称");
            }
            m = newMaterial(str(req, "name"), integer(req, "unit_id"), str(req, "price"), equipment);
        } else if (m == null) {
            return fail(404, "物料不存在");
        }
        if (bound == null) {
            m.getAsJsonArray("barcodes").add(barcode);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("material_id", integer(m, "id"));
        answer.addProperty("name", str(m, "name"));
        answer.addProperty("created", created ? 1 : 0);
        answer.addProperty("barcode", barcode);
        return ok(answer);
    }

    private JsonObject newMaterial(String name, int unitId, String price, JsonObject equipment) {
        JsonArray units = equipment.getAsJsonArray("units");
        String unit = unitId >= 0 && unitId < units.size() ? units.get(unitId).getAsString() : "";
        JsonObject m = new JsonObject();
        m.addProperty("id", ++nextId);
        m.addProperty("name", name);
        m.addProperty("pinyin", "#");
        m.addProperty("is_weight", List.of(WEIGHT_UNITS).contains(unit) ? 1 : 0);
        m.addProperty("unit_id", unitId);
        m.addProperty("price", price.isEmpty() ? 0 : Double.parseDouble(price));
        m.addProperty("approved_price", price.isEmpty() ? 0 : Double.parseDouble(price));
        m.addProperty("brand", "");
        m.addProperty("spec", "");
        m.add("barcodes", new JsonArray());
        data.getAsJsonArray("materials").add(m);
        return m;
    }

    /** scanBarcodeInbound / scanBarcodeOutbound: a count (or, in weight mode, grams) by barcode. */
    JsonObject scanSave(String kind, JsonObject req, JsonObject equipment) {
        JsonObject m = materialByBarcode(str(req, "barcode"));
        int house = integer(req, "house_id");
        if (m == null) {
            return fail(404, "条码未建档");
        }
        if (house(house) == null) {
            return fail(400, "请先选择库位");
        }
        double grams = dbl(req, "weight");
        int number = grams > 0 ? 0 : integer(req, "number");
        if (grams <= 0 && number < 1) {
            return fail(400, "数量或重量必须大于0");
        }
        int batchId = integer(req, "batch_id");
        if (kind.equals(OUT)) {
            Batch batch = null;
            for (Batch b : batches(integer(m, "id"), house)) {
                if (b.inbound.id == batchId) {
                    batch = b;
                }
            }
            double left = batch != null ? (grams > 0 ? batch.grams : batch.number)
                    : (grams > 0 ? stockGrams(integer(m, "id"), house) : stockNumber(integer(m, "id"), house));
            if ((batchId > 0 && batch == null) || (grams > 0 ? grams : number) > left) {
                return fail(400, "批次库存不足");
            }
        }
        Record r = save(kind, m, house, req);
        r.grams = grams;
        r.number = number;
        r.batchId = batchId;
        r.unitId = integer(req, "unit_id");
        r.viaBarcode = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("material_id", integer(m, "id"));
        answer.addProperty("material_name", str(m, "name"));
        answer.addProperty("barcode", str(req, "barcode"));
        answer.addProperty("spec", str(m, "spec"));
        answer.addProperty("brand", str(m, "brand"));
        answer.addProperty("rukuId", r.id);
        answer.addProperty("time", r.time);
        answer.addProperty("number", r.number);
        answer.addProperty("net_weight", num(r.grams));
        answer.addProperty("expire_date", r.expire);
        answer.addProperty("price", r.price);
        answer.addProperty("unit_id", r.unitId);
        return ok(answer);
    }

    JsonObject barcodeBatches(String barcode, int house) {
        JsonObject m = materialByBarcode(barcode);
        if (m == null) {
            return fail(404, "条码未建档");
        }
        JsonArray list = new JsonArray();
        for (Batch b : batches(integer(m, "id"), house)) {
            if (b.grams > 0 || b.number > 0) {
                JsonObject row = batchRow(b);
                row.addProperty("remain_weight_jin", b.grams / 500);
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("batches", list);
        answer.addProperty("unit_id", integer(m, "unit_id"));
        answer.addProperty("unit_name", unitName(m));
        answer.addProperty("is_weight", integer(m, "is_weight"));
        return ok(answer);
    }

    private static JsonObject batchRow(Batch b) {
        JsonObject row = new JsonObject();
        row.addProperty("batch_id", b.inbound.id);
        row.addProperty("inbound_log_id", b.inbound.id);
        row.addProperty("time", b.inbound.time);
        row.addProperty("expire_date", b.inbound.expire);
        row.addProperty("remain_number", b.number);
        row.addProperty("remain_qty_jin", b.grams / 500);
        row.addProperty("batch_display", b.inbound.date + " 批次#" + b.inbound.id);
        return row;
    }

    /** scanBarcodeFanku: returns pieces (jin for a weighed material) of the latest outbound. */
    JsonObject scanReturn(JsonObject req) {
        JsonObject m = materialByBarcode(str(req, "barcode"));
        int house = integer(req, "house_id");
        int number = integer(req, "number");
        if (m == null) {
            return fail(404, "条码未建档");
        }
        if (number < 1) {
            return fail(400, "返库数量必须大于0");
        }
        boolean weighed = weighed(m);
        for (int i = records.size() - 1; i >= 0; i--) {
            Record out = records.get(i);
            if (!out.cancelled && out.kind.equals(OUT) && out.materialId == integer(m, "id") && out.houseId == house) {
                double left = weighed ? out.grams - returned(out, true) : out.number - returned(out, false);
                if ((weighed ? number * 500.0 : number) > left) {
                    return fail(400, "返库数量超过出库数量");
                }
                Record r = save(RETURN, m, house, req);
                r.chukuId = out.id;
                r.batchId = out.batchId;
                r.viaBarcode = true;
                if (weighed) {
                    r.grams = number * 500.0;
                } else {
                    r.number = number;
                }
                return ok(new JsonObject());
            }
        }
        return fail(400, "无可返库的出库记录");
    }

    JsonObject updateUnit(int materialId, int unitId) {
        JsonObject m = material(materialId);
        if (m == null) {
            return fail(404, "物料不存在");
        }
        m.addProperty("unit_id", unitId);
        return ok(null);
    }

    JsonObject updateExpire(int inboundId, String expire) {
        Record r = record(IN, inboundId);
        if (r == null) {
            return fail(404, "入库记录不存在");
        }
        r.expire = expire;
        return ok(null);
    }

    /** updateInboundNumber / updateOutboundNumber, refused when a batch would go below zero. */
    JsonObject updateNumber(String kind, int id, int number) {
        Record r = record(kind, id);
        if (r == null) {
            return fail(404, "记录不存在");
        }
        if (number < 1) {
            return fail(400, "数量必须大于0");
        }
        int old = r.number;
        r.number = number;
        for (Batch b : batches(r.materialId, r.houseId)) {
            if (b.number < 0) {
                r.number = old;
                return fail(400, "库存不足");
            }
        }
        return ok(null);
    }

    // ---------- photo workflow ----------

    JsonObject photoBatches(int materialId, int house) {
        JsonObject m = material(materialId);
        if (m == null) {
            return fail(404, "物料不存在");
        }
        JsonArray list = new JsonArray();
        for (Batch b : batches(materialId, house)) {
            if (b.grams > 0 || b.number > 0) {
                JsonObject row = batchRow(b);
                row.addProperty("remain_weight_jin", b.grams / 500);
                row.addProperty("remain_qty", weighed(m) ? b.grams / 500 : b.number);
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("material_id", materialId);
        answer.addProperty("is_weight", integer(m, "is_weight"));
        answer.addProperty("material_name", str(m, "name"));
        answer.addProperty("unit_name", weighed(m) ? "斤" : unitName(m));
        answer.add("batches", list);
        return ok(answer);
    }

    JsonObject photoStockList(int house, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(data.getAsJsonArray("materials"))) {
            if (!str(m, "name").contains(keyword)) {
                continue;
            }
            int id = integer(m, "id");
            int batchCount = 0;
            String last = "";
            for (Batch b : batches(id, house)) {
                if (b.grams > 0 || b.number > 0) {
                    batchCount++;
                }
                last = b.inbound.date;
            }
            JsonObject item = new JsonObject();
            item.addProperty("material_id", id);
            item.addProperty("material_name", str(m, "name"));
            item.addProperty("spec", str(m, "spec"));
            item.addProperty("brand", str(m, "brand"));
            item.addProperty("available_number", stockNumber(id, house));
            item.addProperty("available_weight_jin", stockGrams(id, house) / 500);
            item.addProperty("available_qty", weighed(m) ? stockGrams(id, house) / 500 : stockNumber(id, house));
            item.addProperty("unit_id", integer(m, "unit_id"));
            item.addProperty("unit_name", weighed(m) ? "斤" : unitName(m));
            item.addProperty("batch_count", batchCount);
            item.addProperty("last_inbound_date", last);
            item.addProperty("need_batch", batchCount > 1 ? 1 : 0);
            item.addProperty("is_weight", integer(m, "is_weight"));
            JsonArray codes = m.getAsJsonArray("barcodes");
            item.addProperty("barcode", codes.size() > 0 ? codes.get(0).getAsString() : "");
            item.addProperty("price", dbl(m, "price"));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /**
     * photoWorkflowInbound / Outbound / Fanku. An inbound names its material by barcode or name
     * (a new name creates the material); an outbound by id, from the named batch when there is
     * one; a return goes back on the latest outbound of the material. Weighed materials send
     * grams, counted ones a number.
     */
    JsonObject photoSave(String kind, JsonObject req, JsonObject equipment) {
        int house = integer(req, "house_id");
        if (house(house) == null) {
            return fail(400, "请先选择库位");
        }
        JsonObject m = kind.equals(OUT) ? material(integer(req, "material_id")) : materialByBarcode(str(req, "barcode"));
        if (m == null && !kind.equals(OUT)) {
            m = find("materials", "name", str(req, "material_name"));
        }
        if (m == null && kind.equals(IN) && !str(req, "material_name").isEmpty()) {
            m = newMaterial(str(req, "material_name"), integer(req, "unit_id"), str(req, "price"), equipment);
        }
        if (m == null) {
            return fail(404, "物料不存在");
        }
        double grams = weighed(m) ? dbl(req, "weight") : 0;
        int number = weighed(m) ? 0 : integer(req, "number");
        if (grams <= 0 && number < 1) {
            return fail(400, "数量或重量必须大于0");
        }
        Record source = null;
        if (kind.equals(OUT)) {
            int batchId = integer(req, "batch_id");
            double left = weighed(m) ? stockGrams(integer(m, "id"), house) : stockNumber(integer(m, "id"), house);
            for (Batch b : batches(integer(m, "id"), house)) {
                if (b.inbound.id == batchId) {
                    left = weighed(m) ? b.grams : b.number;
                }
            }
            if ((weighed(m) ? grams : number) > left) {
                return fail(400, "库存不足");
            }
        } else if (kind.equals(RETURN)) {
            for (Record r : records) {
                if (!r.cancelled && r.kind.equals(OUT) && r.materialId == integer(m, "id") && r.houseId == house
                        && (weighed(m) ? r.grams - returned(r, true) >= grams : r.number - returned(r, false) >= number)) {
                    source = r;
                }
            }
            if (source == null) {
                return fail(400, "无可返库的出库记录");
            }
        }
        Record r = save(kind, m, house, req);
        r.grams = grams;
        r.number = number;
        r.unitId = integer(req, "unit_id");
        r.batchId = source != null ? source.batchId : integer(req, "batch_id");
        r.chukuId = source != null ? source.id : 0;
        if (!str(req, "photo_base64").isEmpty()) {
            images.put("wuliaoPic_" + r.id, str(req, "photo_base64"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rukuId", r.id);
        answer.addProperty("time", r.time);
        answer.addProperty("material_id", integer(m, "id"));
        answer.addProperty("material_name", str(m, "name"));
        answer.addProperty("barcode", str(req, "barcode"));
        answer.addProperty("brand", str(m, "brand"));
        answer.addProperty("spec", str(m, "spec"));
        answer.addProperty("wuliaoPic", "wuliaoPic_" + r.id);
        answer.addProperty("net_weight", num(grams));
        answer.addProperty("expire_date", r.expire);
        answer.addProperty("unit_id", r.unitId);
        answer.addProperty("number", number);
        answer.addProperty("pendingAudit", false);
        return ok(answer);
    }

    // ---------- cutting and menus ----------

    JsonArray cookmenus() {
        JsonArray list = new JsonArray();
        for (JsonObject menu : objects(data.getAsJsonArray("cookmenus"))) {
            JsonObject row = menu.deepCopy();
            for (JsonObject w : objects(row.getAsJsonArray("wuliao"))) {
                w.addProperty("name", str(material(integer(w, "wuliao_id")), "name"));
                w.addProperty("cookmenu_id", integer(menu, "cookmenu_id"));
            }
            list.add(row);
        }
        return list;
    }

    private JsonObject cookmenu(int id) {
        return find("cookmenus", "cookmenu_id", String.valueOf(id));
    }

    /** Grams cut on a date, for a menu and one of its materials (0 for any). */
    double cutGrams(int cookmenuId, int wuliaoId, String date) {
        double grams = 0;
        for (Record r : records) {
            if (!r.cancelled && r.kind.equals(CUT) && (cookmenuId == 0 || r.cookmenuId == cookmenuId)
                    && (wuliaoId == 0 || r.materialId == wuliaoId) && (date.isEmpty() || date.equals(r.date))) {
                grams += r.grams;
            }
        }
        return grams;
    }

    /** wuliaoSave (one material of a menu cut) / cookmenuSave (the menu finished). */
    JsonObject cutSave(String kind, JsonObject req) {
        JsonObject menu = cookmenu(integer(req, "cookmenu_id"));
        if (menu == null) {
            return fail(404, "菜谱不存在");
        }
        boolean inMenu = false;
        for (JsonObject w : objects(menu.getAsJsonArray("wuliao"))) {
            inMenu |= integer(w, "wuliao_id") == integer(req, "wuliao_id");
        }
        if (kind.equals(CUT) && (!inMenu || dbl(req, "weight") <= 0)) {
            return fail(400, inMenu ? "重量必须大于0" : "物料不在菜谱中");
        }
        Record r = newRecord(kind, integer(req, "wuliao_id"), 0);
        r.cookmenuId = integer(menu, "cookmenu_id");
        r.member = str(req, "member_no");
        r.grams = dbl(req, "weight");
        if (!str(req, "date").isEmpty()) {
            r.date = str(req, "date");
        }
        JsonObject answer = pictures(r);
        answer.addProperty("pendingAudit", false);
        return ok(answer);
    }

    // ---------- JSON helpers ----------

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int integer(JsonObject o, String name) {
        String s = str(o, name);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    static double dbl(JsonObject o, String name) {
        String s = str(o, name);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** A number as text, without a fraction when it is whole. */
    static String num(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
