/*
 * Part of the stand-in SVS/TSS server: the query of its key-management tables (35114901). The
 * client sends a table name and a JSON page request: page (from 1), count, sorts {name, value
 * asc|desc}, wheres [{name, operatorType eq|ne|gt|gte|lt|lte|like, value}] and resultColumns. The
 * answer is JSON {"total": rows matched, "rows": [the page's rows, with the result columns]}.
 */
package cn.org.bjca.standin.svs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInTables {

	private StandInTables() {
	}

	static String query(Map<String, Map<String, String>> table, String request) {
		JsonObject q = JsonParser.parseString(request).getAsJsonObject();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table.values()) {
			if (fits(row, q.has("wheres") ? q.getAsJsonArray("wheres") : new JsonArray())) {
				rows.add(row);
			}
		}
		if (q.has("sorts")) {
			JsonObject sort = q.getAsJsonObject("sorts");
			String name = sort.get("name").getAsString();
			Comparator<Map<String, String>> c = Comparator.comparing(r -> r.getOrDefault(name, ""));
			rows.sort("desc".equalsIgnoreCase(sort.get("value").getAsString()) ? c.reversed() : c);
		}
		int count = q.has("count") ? q.get("count").getAsInt() : rows.size();
		int from = Math.min(rows.size(), Math.max(0, (q.has("page") ? q.get("page").getAsInt() - 1 : 0) * count));
		JsonArray page = new JsonArray();
		for (Map<String, String> row : rows.subList(from, Math.min(rows.size(), from + count))) {
			JsonObject o = new JsonObject();
			Map<String, String> shown = new LinkedHashMap<String, String>(row);
			if (q.has("resultColumns")) {
				shown.clear();
				for (JsonElement col : q.getAsJsonArray("resultColumns")) {
					shown.put(col.getAsString(), row.getOrDefault(col.getAsString(), ""));
				}
			}
			shown.forEach(o::addProperty);
			page.add(o);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("total", rows.size());
		answer.add("rows", page);
		return answer.toString();
	}

	private static boolean fits(Map<String, String> row, JsonArray wheres) {
		for (JsonElement w : wheres) {
			JsonObject cond = w.getAsJsonObject();
			String have = row.getOrDefault(cond.get("name").getAsString(), "");
			String want = cond.get("value").getAsString();
			int cmp = have.compareTo(want);
			boolean ok;
			switch (cond.get("operatorType").getAsString()) {
				case "eq":
					ok = cmp == 0;
					break;
				case "ne":
					ok = cmp != 0;
					break;
				case "gt":
					ok = cmp > 0;
					break;
				case "gte":
					ok = cmp >= 0;
					break;
				case "lt":
					ok = cmp < 0;
					break;
				case "lte":
					ok = cmp <= 0;
					break;
				case "like":
					ok = have.contains(want);
					break;
				default:
					throw new IllegalArgumentException("unknown operator " + cond.get("operatorType"));
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
