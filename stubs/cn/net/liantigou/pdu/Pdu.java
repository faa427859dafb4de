// Stand-in for the app's Pdu data pool, not the real one: a JSON tree held in memory, addressed by
// dotted paths such as o.shikaobang.hunan.private.
package cn.net.liantigou.pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Pdu {

    public static final Pdu dp = new Pdu();

    private final JSONObject root = new JSONObject();

    private static Object node(Object from, String path) {
        Object node = from;
        for (String part : path.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).get(part);
        }
        return node;
    }

    // The node as text, "" where any part of the path is missing.
    public String get(String path) {
        Object node = node(root, path);
        if (node == null) {
            return "";
        }
        return node instanceof JSON ? ((JSON) node).toJSONString() : String.valueOf(node);
    }

    // A copy of the node, so that callers change the pool only through set.
    public JSONObject getJsonObject(String path) {
        return JSON.parseObject(get(path));
    }

    public JSONArray getJsonArray(String path) {
        return JSON.parseArray(get(path));
    }

    public void set(String path, JSONObject value) {
        String[] parts = path.split("\\.");
        JSONObject parent = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (parent.get(parts[i]) == null) {
                parent.put(parts[i], new JSONObject());
            }
            parent = parent.getJSONObject(parts[i]);
        }
        parent.put(parts[parts.length - 1], value);
    }

    // Removes the node at the path from obj itself and returns obj.
    public JSONObject removeNode(JSONObject obj, String path) {
        int dot = path.lastIndexOf('.');
        Object parent = dot < 0 ? obj : node(obj, path.substring(0, dot));
        if (parent instanceof JSONObject) {
            ((JSONObject) parent).remove(path.substring(dot + 1));
        }
        return obj;
    }
}
