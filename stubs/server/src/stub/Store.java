package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The stand-in's in-memory store: named tables of JSON rows, laid from every data/*.json file (tables of the same name join). */
public class Store {
    private final Map<String, JsonArray> tables = new LinkedHashMap<>();
    private static final Gson GSON = new Gson();

    synchronized void load(File dir) throws Exception {
        tables.clear();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no data folder: " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            JsonObject data = StubServer.parse(StubServer.readFile(f)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                table(e.getKey()).addAll(e.getValue().getAsJsonArray());
            }
        }
    }

    /** The table's rows (created empty when missing); changes to it are kept. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && value.equals(str(o, field))) return o;
        }
        return null;
    }

    /** Every row that passes the test, in table order. */
    public JsonArray where(String table, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    /** Every row whose field equals the value. */
    public JsonArray where(String table, String field, String value) {
        return where(table, o -> value != null && value.equals(str(o, field)));
    }

    /** Adds the row with the next free numeric "id" (unless it has one) and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", String.valueOf(nextId(table)));
        table(table).add(row);
        return row;
    }

    public int nextId(String table) {
        int max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    /** Removes the rows that pass the test; returns how many went. */
    public int remove(String table, Predicate<JsonObject> test) {
        JsonArray rows = table(table);
        List<JsonElement> gone = new ArrayList<>();
        for (JsonElement e : rows) {
            if (test.test(e.getAsJsonObject())) gone.add(e);
        }
        for (JsonElement e : gone) rows.remove(e);
        return gone.size();
    }

    /** A field as text ("" for a missing field, JSON null, or a non-primitive). */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** Any value (JsonElement, bean, map, list, String, number, null) as JSON. */
    public static JsonElement toJson(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        return GSON.toJsonTree(value);
    }

    /** A shallow copy of a row, so replies can add fields without changing the store. */
    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }
}
