/*
 * Builds a fixed, in-memory list of 29 named navigation points as CMRobotNavBean objects, each
 * with a latitude, longitude, title and content string. Each call constructs fresh beans and a
 * fresh ArrayList and fills every bean through its setters. It then appends the beans in the order
 * of their numeric suffixes, so list positions are the same on every call. Nothing is shared
 * between calls and nothing is read from disk or network.
 */
package com.seldania.chat.util.map;

import com.seldania.chat.bean.CMRobotNavBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static data and has no instance state, so the class never needs instantiating.
 */
public class CMTestMapData {
    /**
     * Returns 29 entries: suffixes 100 to 122 (23 points), 200 to 204 (5 points) and 300 (1
     * point). Coordinates are decimal degrees, and the d suffix makes each literal a double.
     */
    public static List<CMRobotNavBean> getTestMapIndoorData() {
        List<CMRobotNavBean> list = new ArrayList<>();

        // Point 100 sits apart from the rest: it lies about 0.00116° of latitude north of point
        // 101, roughly 129 m. Every other point falls between latitudes 23.094103 and 23.094944, a
        // span of about 93 m.
        CMRobotNavBean mCMRobotNavBean100 = new CMRobotNavBean();
        mCMRobotNavBean100.setLat(23.095259d);
        mCMRobotNavBean100.setLon(113.320544d);
        mCMRobotNavBean100.setTitle("停车场");
        mCMRobotNavBean100.setContent("停车场");

        // For point 101 the content is the text inside the title's parentheses. From point 102 on,
        // it is the text before the parentheses, so title and content differ only by the shared
        // location label.
        CMRobotNavBean mCMRobotNavBean101 = new CMRobotNavBean();
        mCMRobotNavBean101.setLat(23.094103d);
        mCMRobotNavBean101.setLon(113.321213d);
        mCMRobotNavBean101.setTitle("珠影·星光城(南门)");
        mCMRobotNavBean101.setContent("南门");


        CMRobotNavBean mCMRobotNavBean102 = new CMRobotNavBean();
        mCMRobotNavBean102.setLat(23.094403d);
        mCMRobotNavBean102.setLon(113.321014d);
        mCMRobotNavBean102.setTitle("大禾寿司(珠影·星光城)");
        mCMRobotNavBean102.setContent("大禾寿司");

        CMRobotNavBean mCMRobotNavBean103 = new CMRobotNavBean();
        mCMRobotNavBean103.setLat(23.094183d);
        mCMRobotNavBean103.setLon(113.321102d);
        mCMRobotNavBean103.setTitle("年轻厨房(珠影·星光城)");
        mCMRobotNavBean103.setContent("年轻厨房");

        CMRobotNavBean mCMRobotNavBean104 = new CMRobotNavBean();
        mCMRobotNavBean104.setLat(23.094347d);
        mCMRobotNavBean104.setLon(113.321418d);
        mCMRobotNavBean104.setTitle("海底捞火锅(珠影·星光城)");
        mCMRobotNavBean104.setContent("海底捞火锅");

        CMRobotNavBean mCMRobotNavBean105 = new CMRobotNavBean();
        mCMRobotNavBean105.setLat(23.094468d);
        mCMRobotNavBean105.setLon(113.321544d);
        mCMRobotNavBean105.setTitle("苗乡新语(珠影·星光城)");
        mCMRobotNavBean105.setContent("苗乡新语");

        CMRobotNavBean mCMRobotNavBean106 = new CMRobotNavBean();
        mCMRobotNavBean106.setLat(23.094491d);
        mCMRobotNavBean106.setLon(113.321279d);
        mCMRobotNavBean106.setTitle("乐凯撒比萨(珠影·星光城)");
        mCMRobotNavBean106.setContent("乐凯撒比萨");


        CMRobotNavBean mCMRobotNavBean107 = new CMRobotNavBean();
        mCMRobotNavBean107.setLat(23.094435d);
        mCMRobotNavBean107.setLon(113.321135d);
        mCMRobotNavBean107.setTitle("那些记忆(珠影·星光城)");
        mCMRobotNavBean107.setContent("那些记忆");

        CMRobotNavBean mCMRobotNavBean108 = new CMRobotNavBean();
        mCMRobotNavBean108.setLat(23.094944d);
        mCMRobotNavBean108.setLon(113.321058d);
        mCMRobotNavBean108.setTitle("加勒比海货(珠影·星光城)");
        mCMRobotNavBean108.setContent("加勒比海货");

        CMRobotNavBean mCMRobotNavBean109 = new CMRobotNavBean();
        mCMRobotNavBean109.setLat(23.094793d);
        mCMRobotNavBean109.setLon(113.320986d);
        mCMRobotNavBean109.setTitle("贡茶(珠影·星光城)");
        mCMRobotNavBean109.setContent("贡茶");


        CMRobotNavBean mCMRobotNavBean110 = new CMRobotNavBean();
        mCMRobotNavBean110.setLat(23.094516d);
        mCMRobotNavBean110.setLon(113.32102d);
        mCMRobotNavBean110.setTitle("长城瓷艺(珠影·星光城)");
        mCMRobotNavBean110.setContent("长城瓷艺");


        CMRobotNavBean mCMRobotNavBean111 = new CMRobotNavBean();
        mCMRobotNavBean111.setLat(23.09443d);
        mCMRobotNavBean111.setLon(113.321278d);
        mCMRobotNavBean111.setTitle("西点台北(珠影·星光城)");
        mCMRobotNavBean111.setContent("西点台北");


        // Points 111 and 112 share longitude 113.321278 and differ by 0.000046° in latitude, about
        // 5 m.
        CMRobotNavBean mCMRobotNavBean112 = new CMRobotNavBean();
        mCMRobotNavBean112.setLat(23.094384d);
        mCMRobotNavBean112.setLon(113.321278d);
        mCMRobotNavBean112.setTitle("无饰手作(珠影·星光城)");
        mCMRobotNavBean112.setContent("无饰手作");

        CMRobotNavBean mCMRobotNavBean113 = new CMRobotNavBean();
        mCMRobotNavBean113.setLat(23.094366d);
        mCMRobotNavBean113.setLon(113.321127d);
        mCMRobotNavBean113.setTitle("赛百味(珠影·星光城)");
        mCMRobotNavBean113.setContent("赛百味");

        CMRobotNavBean mCMRobotNavBean114 = new CMRobotNavBean();
        mCMRobotNavBean114.setLat(23.094556d);
        mCMRobotNavBean114.setLon(113.321355d);
        mCMRobotNavBean114.setTitle("雪花秀雪水(珠影·星光城)");
        mCMRobotNavBean114.setContent("雪花秀雪水");

        CMRobotNavBean mCMRobotNavBean115 = new CMRobotNavBean();
        mCMRobotNavBean115.setLat(23.094584d);
        mCMRobotNavBean115.setLon(113.321026d);
        mCMRobotNavBean115.setTitle("点旨1盅(珠影·星光城)");
        mCMRobotNavBean115.setContent("点旨1盅");

        CMRobotNavBean mCMRobotNavBean116 = new CMRobotNavBean();
        mCMRobotNavBean116.setLat(23.094734d);
        mCMRobotNavBean116.setLon(113.320979d);
        mCMRobotNavBean116.setTitle("王子拉茶(珠影·星光城)");
        mCMRobotNavBean116.setContent("王子拉茶");


        CMRobotNavBean mCMRobotNavBean117 = new CMRobotNavBean();
        mCMRobotNavBean117.setLat(23.094886d);
        mCMRobotNavBean117.setLon(113.321458d);
        mCMRobotNavBean117.setTitle("太平洋咖啡(珠影·星光城)");
        mCMRobotNavBean117.setContent("太平洋咖啡");

        CMRobotNavBean mCMRobotNavBean118 = new CMRobotNavBean();
        mCMRobotNavBean118.setLat(23.094223d);
        mCMRobotNavBean118.setLon(113.321002d);
        mCMRobotNavBean118.setTitle("模糊(珠影·星光城)");
        mCMRobotNavBean118.setContent("模糊");


        CMRobotNavBean mCMRobotNavBean119 = new CMRobotNavBean();
        mCMRobotNavBean119.setLat(23.094293d);
        mCMRobotNavBean119.setLon(113.320996d);
        mCMRobotNavBean119.setTitle("森小林(珠影·星光城)");
        mCMRobotNavBean119.setContent("森小林");


        CMRobotNavBean mCMRobotNavBean120 = new CMRobotNavBean();
        mCMRobotNavBean120.setLat(23.094717d);
        mCMRobotNavBean120.setLon(113.321591d);
        mCMRobotNavBean120.setTitle("架忌冷(珠影·星光城)");
        mCMRobotNavBean120.setContent("架忌冷");


        // Points 121 and 122 are about 1 m apart: 0.000011° of latitude and 0.000003° of
        // longitude.
        CMRobotNavBean mCMRobotNavBean121 = new CMRobotNavBean();
        mCMRobotNavBean121.setLat(23.094884d);
        mCMRobotNavBean121.setLon(113.321353d);
        mCMRobotNavBean121.setTitle("萨啦啦食府(珠影·星光城)");
        mCMRobotNavBean121.setContent("萨啦啦食府");


        CMRobotNavBean mCMRobotNavBean122 = new CMRobotNavBean();
        mCMRobotNavBean122.setLat(23.094873d);
        mCMRobotNavBean122.setLon(113.32135d);
        mCMRobotNavBean122.setTitle("品鸡坊(珠影·星光城)");
        mCMRobotNavBean122.setContent("品鸡坊");


        // Points 200 and 201 have identical coordinates and titles and differ only in content. A
        // search over the list by position or title therefore finds two entries for this spot,
        // while a search by content tells them apart.
        CMRobotNavBean mCMRobotNavBean200 = new CMRobotNavBean();
        mCMRobotNavBean200.setLat(23.094675d);
        mCMRobotNavBean200.setLon(113.321085d);
        mCMRobotNavBean200.setTitle("卫生间(珠影·星光城)");
        mCMRobotNavBean200.setContent("卫生间");

        CMRobotNavBean mCMRobotNavBean201 = new CMRobotNavBean();
        mCMRobotNavBean201.setLat(23.094675d);
        mCMRobotNavBean201.setLon(113.321085d);
        mCMRobotNavBean201.setTitle("卫生间(珠影·星光城)");
        mCMRobotNavBean201.setContent("厕所");


        CMRobotNavBean mCMRobotNavBean202 = new CMRobotNavBean();
        mCMRobotNavBean202.setLat(23.094474d);
        mCMRobotNavBean202.setLon(113.321038d);
        mCMRobotNavBean202.setTitle("原始烤肉(珠影·星光城)");
        mCMRobotNavBean202.setContent("原始烤肉");


        CMRobotNavBean mCMRobotNavBean203 = new CMRobotNavBean();
        mCMRobotNavBean203.setLat(23.094181d);
        mCMRobotNavBean203.setLon(113.321034d);
        mCMRobotNavBean203.setTitle("江南绿茶(珠影·星光城)");
        mCMRobotNavBean203.setContent("江南绿茶");

        // Point 204 is the only entry whose title lacks the location label in parentheses, so code
        // that strips that label gets this title back unchanged.
        CMRobotNavBean mCMRobotNavBean204 = new CMRobotNavBean();
        mCMRobotNavBean204.setLat(23.094849d);
        mCMRobotNavBean204.setLon(113.321008d);
        mCMRobotNavBean204.setTitle("火车头(泰国越南)料理");
        mCMRobotNavBean204.setContent("火车头料理");


        // Point 300 is the only entry in its numeric range; suffixes 123 to 199 and 205 to 299 are
        // not used.
        CMRobotNavBean mCMRobotNavBean300 = new CMRobotNavBean();
        mCMRobotNavBean300.setLat(23.09478d);
        mCMRobotNavBean300.setLon(113.321209d);
        mCMRobotNavBean300.setTitle("TOP派对KTV(珠影·星光城)");
        mCMRobotNavBean300.setContent("派对KTV");


        // Beans are added in ascending suffix order, so index 0 is point 100, index 22 is point
        // 122, index 23 is point 200 and index 28 is point 300.
        list.add(mCMRobotNavBean100);
        list.add(mCMRobotNavBean101);
        list.add(mCMRobotNavBean102);
        list.add(mCMRobotNavBean103);
        list.add(mCMRobotNavBean104);
        list.add(mCMRobotNavBean105);
        list.add(mCMRobotNavBean106);


        list.add(mCMRobotNavBean107);
        list.add(mCMRobotNavBean108);
        list.add(mCMRobotNavBean109);
        list.add(mCMRobotNavBean110);
        list.add(mCMRobotNavBean111);
        list.add(mCMRobotNavBean112);

        list.add(mCMRobotNavBean113);
        list.add(mCMRobotNavBean114);
        list.add(mCMRobotNavBean115);
        list.add(mCMRobotNavBean116);
        list.add(mCMRobotNavBean117);
        list.add(mCMRobotNavBean118);


        list.add(mCMRobotNavBean119);
        list.add(mCMRobotNavBean120);
        list.add(mCMRobotNavBean121);
        list.add(mCMRobotNavBean122);

        // Both duplicates, 200 and 201, are added, so the list size is 29 rather than 28.
        list.add(mCMRobotNavBean200);
        list.add(mCMRobotNavBean201);
        list.add(mCMRobotNavBean202);
        list.add(mCMRobotNavBean203);
        list.add(mCMRobotNavBean204);
        list.add(mCMRobotNavBean300);


        // The ArrayList is returned directly, so it is mutable, but each caller gets its own list
        // and any changes stay local to it.
        return list;
    }
}
