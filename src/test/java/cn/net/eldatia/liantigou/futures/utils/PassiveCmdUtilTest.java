/*
 * Checks PassiveCmdUtil against the in-memory Pdu.dp pool. Each test seeds ROOT or the trees under
 * o directly, calls one singleton method and reads the pool back as id lists or key sets. Times
 * are epoch seconds, so timing checks bracket the call between two clock reads.
 */
package cn.net.eldatia.liantigou.futures.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class PassiveCmdUtilTest {

    private static final String ROOT = "l.shikaobang.hunan.PassiveCmd";
    private static final String PRIVATE = "{p1:{id:'p1',cat:'news',subcat:'x',destroy:'reboot'},"
            + "p2:{id:'p2',cat:'exam',subcat:'x',destroy:'never'},"
            + "p3:{id:'p3',cat:'exam',subcat:'y',destroy:'never'}}";

    private final PassiveCmdUtil cmdUtil = PassiveCmdUtil.getInstance();

    /**
     * The pool and the singleton are static and shared by every test, so l and o are emptied
     * before each test to keep one test's tracked ids out of the next.
     */
    @Before
    public void resetPool() {
        Pdu.dp.set("l", new JSONObject());
        Pdu.dp.set("o", new JSONObject());
    }

    private static void track(String publicArray) {
        Pdu.dp.set(ROOT, JSON.parseObject("{public:" + publicArray + "}"));
    }

    /**
     * Ids come back in array order, so the assertions also check that the surviving ids keep their
     * order.
     */
    private static List<String> trackedIds() {
        return Pdu.dp.getJsonArray(ROOT + ".public").stream()
                .map(cmd -> ((JSONObject) cmd).getString("id")).collect(Collectors.toList());
    }

    private static Set<String> privateIds() {
        return Pdu.dp.getJsonObject("o.shikaobang.hunan.private").keySet();
    }

    @Test
    public void checkCreatesEmptyPublicArrayOnlyWhereMissing() {
        // With nothing under l, check should create ROOT.public as an empty array; a second run
        // must leave an existing array as it is.
        cmdUtil.check();
        assertEquals("[]", Pdu.dp.get(ROOT + ".public"));

        track("[{id:'a',time:5}]");
        cmdUtil.check();
        assertEquals(List.of("a"), trackedIds());
    }

    @Test
    public void addTracksIdsWithTimeInSecondsAndUnknownIdGivesZero() {
        long before = System.currentTimeMillis() / 1000;
        cmdUtil.add("a");
        cmdUtil.add("b");
        long after = System.currentTimeMillis() / 1000;

        assertEquals(List.of("a", "b"), trackedIds());
        for (String id : List.of("a", "b")) {
            long time = cmdUtil.getTime(id);
            assertTrue(time >= before && time <= after);
        }
        // The (long) cast selects JUnit's primitive assertEquals overload.
        assertEquals(0L, (long) cmdUtil.getTime("z"));
    }

    @Test
    public void updataTimeRenewsOnlyThatId() {
        track("[{id:'a',time:5},{id:'b',time:5}]");
        String tracked = Pdu.dp.get(ROOT);
        // An unknown id must leave the whole tracked text byte for byte unchanged.
        cmdUtil.updataTime("z");
        assertEquals(tracked, Pdu.dp.get(ROOT));

        long before = System.currentTimeMillis() / 1000;
        cmdUtil.updataTime("b");
        assertEquals(5L, (long) cmdUtil.getTime("a"));
        assertTrue(cmdUtil.getTime("b") >= before);
    }

    @Test
    public void removeDropsThatIdAndKeepsTheOthers() {
        track("[{id:'a',time:5},{id:'b',time:5},{id:'c',time:5}]");
        cmdUtil.remove("b");
        assertEquals(List.of("a", "c"), trackedIds());
    }

    @Test
    public void removePrivateInPduRemovesByCatOrSubcatAndNothingOtherwise() {
        Pdu.dp.set("o", JSON.parseObject("{other:1,shikaobang:{hunan:{private:" + PRIVATE + "}}}"));
        // Holds all three entries and is never trimmed, so later calls still pass p1 after it has
        // been removed.
        JSONArray privateArray = new JSONArray(List.copyOf(JSON.parseObject(PRIVATE).values()));

        // A selector other than cat or subcat removes nothing, even though 'exam' and 'x' match
        // entries.
        cmdUtil.removePrivateInPdu("other", "exam", "x", privateArray);
        assertEquals(Set.of("p1", "p2", "p3"), privateIds());

        cmdUtil.removePrivateInPdu("cat", "news", null, privateArray);
        assertEquals(Set.of("p2", "p3"), privateIds());

        // p3 alone has subcat 'y'; o.other proves the rest of o is untouched.
        cmdUtil.removePrivateInPdu("subcat", null, "y", privateArray);
        assertEquals(Set.of("p2"), privateIds());
        assertEquals("1", Pdu.dp.get("o.other"));
    }

    @Test
    public void checkPassivecmdDropsStaleCommandsAndRebootPrivates() {
        Pdu.dp.set("o", JSON.parseObject("{shikaobang:{hunan:{public:{a:{id:'a'},d:{id:'d'}},private:"
                + PRIVATE + "}}}"));
        // Only a and d have public entries, so b and c are stale; p1 is the only private marked
        // 'reboot'.
        track("[{id:'a',time:5},{id:'b',time:5},{id:'c',time:5},{id:'d',time:5}]");

        cmdUtil.checkPassivecmd();

        assertEquals(List.of("a", "d"), trackedIds());
        assertEquals(Set.of("p2", "p3"), privateIds());
    }
}
