/*
 * Keeps a list of passive-command records, each an id with a time in seconds, under a fixed path
 * in the shared Pdu.dp store, and deletes related private nodes under the "o" tree. add, getTime,
 * updataTime and remove first call check() so the root object with its "public" array exists, then
 * read that array. The writing methods change the array and store it back by setting a new root
 * object that wraps it. One lazily created instance is shared through getInstance.
 */
package cn.net.eldatia.liantigou.futures.utils;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PassiveCmdUtil {

    public static String TAG = "skb";
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static PassiveCmdUtil cmdUtil = null;
    /**
     * Child key under cmdRoot that holds the record array, for both reads and writes.
     */
    private String Key = "public";
    //公共passive cmd 的path
    private String cmdRoot = "l.shikaobang.hunan.PassiveCmd";

    /**
     * Calling check here ensures the root object exists as soon as the instance is built.
     */
    private PassiveCmdUtil() {
        check();
    }

    public static PassiveCmdUtil getInstance() {
        // 第一次判空
        if (cmdUtil == null) {
            synchronized (PassiveCmdUtil.class) {
                // 第二次判空
                if (cmdUtil == null) {
                    cmdUtil = new PassiveCmdUtil();
                }
            }
        }
        return cmdUtil;
    }

    public void add(String id) {

        check();

        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdRoot + "." + Key);

        JSONObject cmdObj = new JSONObject();

        cmdObj.put("id", id);
        // The time is stored in whole seconds, so 5500 ms since the epoch is stored as 5.
        cmdObj.put("time", System.currentTimeMillis() / 1000);

        // Ids are not checked for duplicates, so adding an existing id appends a second entry, and
        // lookups only ever see the first one.
        cmdArr.add(cmdObj);

        Map<String, Object> map = new HashMap<>();
        map.put(Key, cmdArr);

        Pdu.dp.set(cmdRoot, new JSONObject(map));
    }

    /**
     * Returns 0 when no entry has the id, and otherwise the time of the first matching entry.
     */
    public Long getTime(String id) {
        check();

        long time = 0;

        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdRoot + "." + Key);

        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                time = json.getLongValue("time");
                break;
            }
        }

        return time;
    }

    private JSONArray getPublicArray() {
        return Pdu.dp.getJsonArray(cmdRoot + "." + Key);
    }


    public void updataTime(String id) {

        check();

        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdRoot + "." + Key);

        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                // The entry is changed in place inside cmdArr, so writing cmdArr back stores the
                // new time; if no id matches, nothing is written.
                json.put("time", System.currentTimeMillis() / 1000);

                Map<String, Object> map = new HashMap<>();
                map.put(Key, cmdArr);

                Pdu.dp.set(cmdRoot, new JSONObject(map));
                break;
            }
        }
    }

    public void remove(String id) {

        check();

        JSONArray cmdArr = Pdu.dp.getJsonArray(cmdRoot + "." + Key);

        for (int i = 0; i < cmdArr.size(); i++) {
            JSONObject json = cmdArr.getJSONObject(i);
            if (json.getString("id").equals(id)) {
                // Only the first match is removed, and the loop stops because later indexes have
                // shifted.
                cmdArr.remove(i);

                Map<String, Object> map = new HashMap<>();
                map.put(Key, cmdArr);

                Pdu.dp.set(cmdRoot, new JSONObject(map));
                break;
            }
        }
    }

    /**
     * Collects the ids of private entries whose "cat" or "subcat" matches, depending on whether
     * destory is "cat" or "subcat"; any other value collects nothing. Each
     * o.shikaobang.hunan.private.<id> node is then removed and "o" is written back.
     */
    public void removePrivateInPdu(String destory, String cat, String subcat, JSONArray privateArray) {

        List<String> ids = new ArrayList<>();

        for (int i = 0; i < privateArray.size(); i++) {
            JSONObject json = privateArray.getJSONObject(i);
            if (destory.equals("cat")) {
                if (json.getString("cat").equals(cat)) {
                    ids.add(json.getString("id"));
                }
            } else if (destory.equals("subcat")) {
                if (json.getString("subcat").equals(subcat)) {
                    ids.add(json.getString("id"));
                }
            }
        }

        JSONObject oObj = Pdu.dp.getJsonObject("o");

        for (int i = 0; i < ids.size(); i++) {
            JSONObject json = Pdu.dp.removeNode(oObj, "shikaobang.hunan.private." + ids.get(i));
            Pdu.dp.set("o", json);
        }
    }

    public void checkPassivecmd() {
        //检查公共passiveCmd
        JSONArray publicArray = getPublicArray();

        List<String> ids = new ArrayList<>();

        // Both reads are raw strings that JsonUtil turns into objects; a null result skips that
        // phase.
        String publicData = Pdu.dp.get("o.shikaobang.hunan.public");

        String privateData = Pdu.dp.get("o.shikaobang.hunan.private");

        //所有public里的id
        JSONObject publicObj = JsonUtil.toJSONObject(publicData);
        if (publicObj != null) {
            for (Iterator<String> sIterator = publicObj.keySet().iterator(); sIterator.hasNext(); ) {
                String key = sIterator.next();
                JSONObject addObj = publicObj.getJSONObject(key);
                String id = addObj.getString("id");
                ids.add(id);
            }
        }

        // Drops list entries whose ids no longer appear among the objects stored under
        // o.shikaobang.hunan.public.
        for (int i = 0; i < publicArray.size(); i++) {
            JSONObject json = publicArray.getJSONObject(i);
            if (!ids.contains(json.getString("id"))) {
                remove(json.getString("id"));
            }
        }

        // The list is reused for the second phase, so it must be cleared of the public ids first.
        ids.clear();
        JSONObject privateObj = JsonUtil.toJSONObject(privateData);
        if (privateObj != null) {
            for (Iterator<String> sIterator = privateObj.keySet().iterator(); sIterator.hasNext(); ) {
                String key = sIterator.next();
                JSONObject addObj = privateObj.getJSONObject(key);
                // Only private entries marked destroy "reboot" are removed here; the other entries
                // stay.
                if (addObj.getString("destroy").equals("reboot")) {
                    String id = addObj.getString("id");
                    ids.add(id);
                }
            }
        }

        JSONObject oObj = Pdu.dp.getJsonObject("o");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject json = Pdu.dp.removeNode(oObj, "shikaobang.hunan.private." + ids.get(i));
            Pdu.dp.set("o", json);
        }

    }

    //检查-或创建pssive_cmd
    public void check() {
        //检查是否有passive_cmd对象，没有则创建
        if (Pdu.dp.get(cmdRoot).equals("")) {
            // When the lookup yields an empty string, the root is created with an empty "public"
            // array, so later reads of cmdRoot.public find an array.
            Map<String, Object> map = new HashMap<>();
            map.put("public", new JSONArray());
            Pdu.dp.set(cmdRoot, new JSONObject(map));
        }
    }
}
