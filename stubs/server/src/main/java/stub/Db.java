// Stand-in for the backend's database: tables of rows in memory, seeded from seed.json beside it.
package stub;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Db {

    private static final Map<String, List<Map<String, Object>>> TABLES = new ConcurrentHashMap<>();

    private Db() {
    }

    static void load() {
        TABLES.clear();
        try (InputStreamReader r = new InputStreamReader(Db.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, Object>>> seed = Backend.GSON.fromJson(r,
                    new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
            seed.forEach((k, v) -> TABLES.put(k, java.util.Collections.synchronizedList(new ArrayList<>(v))));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** The rows of a table (made empty on first use). */
    public static List<Map<String, Object>> table(String name) {
        return TABLES.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Rows whose fields equal the given alternating keys and values (compared as text). */
    public static List<Map<String, Object>> where(String name, String... kv) {
        List<Map<String, Object>> out = new ArrayList<>();
        Predicate<Map<String, Object>> match = row -> {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (!String.valueOf(row.get(kv[i])).equals(kv[i + 1])) {
                    return false;
                }
            }
            return true;
        };
        synchronized (table(name)) {
            for (Map<String, Object> row : table(name)) {
                if (match.test(row)) {
                    out.add(row);
                }
            }
        }
        return out;
    }

    public static Map<String, Object> first(String name, String... kv) {
        List<Map<String, Object>> l = where(name, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds a row with a new "id" (unless it has one) and returns it. */
    public static Map<String, Object> insert(String name, Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>(Backend.obj(kv));
        row.putIfAbsent("id", Backend.newId());
        table(name).add(row);
        return row;
    }

    /** Text of a field, "" when absent. */
    public static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
