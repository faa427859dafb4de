/*
 * Seeds Pdu.dp with public and private command trees under o.shikaobang.hunan, then drives the
 * PassiveCmdUtil singleton through tracking, timing and cleanup, printing the pool after each
 * step; tracked ids live at l.shikaobang.hunan.PassiveCmd.
 */
import cn.net.eldatia.liantigou.futures.utils.PassiveCmdUtil;
import cn.net.liantigou.pdu.Pdu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

// Plays the app's part: puts server data into Pdu.dp, then runs each job of PassiveCmdUtil.
public class PassiveCmdExample {

    public static void main(String[] args) {
        Pdu.dp.set("o", JSON.parseObject("{shikaobang:{hunan:{"
                + "public:{a:{id:'a'},b:{id:'b'}},"
                + "private:{p1:{id:'p1',cat:'news',subcat:'x',destroy:'reboot'},"
                + "p2:{id:'p2',cat:'news',subcat:'y',destroy:'never'},"
                + "p3:{id:'p3',cat:'exam',subcat:'y',destroy:'never'}}}}}"));

        PassiveCmdUtil cmdUtil = PassiveCmdUtil.getInstance();
        cmdUtil.add("a");
        cmdUtil.add("b");
        cmdUtil.add("c");
        System.out.println("add a, b, c: " + Pdu.dp.get("l.shikaobang.hunan.PassiveCmd"));
        // z was never added, so its time comes back as 0, as the test asserts.
        System.out.println("getTime(a): " + cmdUtil.getTime("a") + ", getTime(z): " + cmdUtil.getTime("z"));
        cmdUtil.updataTime("b");
        System.out.println("updataTime(b): " + cmdUtil.getTime("b"));
        cmdUtil.remove("a");
        System.out.println("remove(a): " + Pdu.dp.get("l.shikaobang.hunan.PassiveCmd"));
        // Now b and c are tracked, but only a and b have public entries, and p1 is marked destroy
        // 'reboot', so this should leave b tracked and p2, p3 private.
        cmdUtil.checkPassivecmd();
        System.out.println("checkPassivecmd, public: " + Pdu.dp.get("l.shikaobang.hunan.PassiveCmd"));
        System.out.println("checkPassivecmd, private: " + Pdu.dp.get("o.shikaobang.hunan.private"));
        JSONArray privateArray = JSON.parseArray(
                "[{id:'p2',cat:'news',subcat:'y'},{id:'p3',cat:'exam',subcat:'y'}]");
        // p1 is already gone, so p2 is the only 'news' entry left, and p3 should remain alone.
        cmdUtil.removePrivateInPdu("cat", "news", null, privateArray);
        System.out.println("removePrivateInPdu(cat, news): " + Pdu.dp.get("o.shikaobang.hunan.private"));
    }
}
