// Stand-in for the Baidu search server: the small made-up POI table (BD09LL) that PoiSearch, GeoCoder and
// MapView read, two clusters around Shenzhen Science Park and Hangzhou Wensan Road. Not an SDK class.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiData {

    private static final double EARTH_RADIUS = 6371000;

    // name, tag, address, latitude, longitude
    private static final Object[][] SHENZHEN = {
            {"海创大厦", "写字楼", "深圳市南山区科技南十路6号", 22.54662, 113.95371},
            {"科技园地下停车场", "停车场", "深圳市南山区科技南十路6号负一层", 22.54645, 113.95360},
            {"招商银行(科技园支行)", "银行", "深圳市南山区科技南十路8号", 22.54631, 113.95322},
            {"佳惠超市(科技园店)", "超市", "深圳市南山区科技南十路10号", 22.54610, 113.95400},
            {"汇景酒店", "酒店", "深圳市南山区高新南九道12号", 22.54702, 113.95396},
            {"粤香楼饭店", "饭店", "深圳市南山区高新南九道15号", 22.54690, 113.95290},
            {"南海湾写字楼", "写字楼", "深圳市南山区高新南七道20号", 22.54820, 113.95480},
            {"建设银行(高新支行)", "银行", "深圳市南山区科苑路101号", 22.54500, 113.95610},
            {"南山区第三人民医院", "医院", "深圳市南山区科苑路120号", 22.54380, 113.95180},
            {"星河影城(科技园店)", "电影院", "深圳市南山区高新南十道30号", 22.54560, 113.95120},
            {"欢歌KTV", "KTV", "深圳市南山区高新南十道32号", 22.54580, 113.95090},
            {"蔚蓝花园", "住宅", "深圳市南山区科苑南路88号", 22.54250, 113.95420},
            {"粤海商务酒店", "酒店", "深圳市南山区粤海街道科技中二路5号", 22.54950, 113.95200},
            {"海岸生活超市", "超市", "深圳市南山区科苑南路92号", 22.54300, 113.95500},
            {"益民饭店", "饭店", "深圳市南山区高新南十道18号", 22.54520, 113.95250},
    };
    private static final Object[][] HANGZHOU = {
            {"西溪商务大厦", "写字楼", "杭州市西湖区文三路210号", 30.28002, 120.12868},
            {"文三路公共停车场", "停车场", "杭州市西湖区文三路208号", 30.27985, 120.12855},
            {"工商银行(文三路支行)", "银行", "杭州市西湖区文三路212号", 30.27975, 120.12830},
            {"联华超市(文三路店)", "超市", "杭州市西湖区文三路205号", 30.27950, 120.12910},
            {"湖畔假日酒店", "酒店", "杭州市西湖区学院路58号", 30.28040, 120.12900},
            {"知味饭店", "饭店", "杭州市西湖区学院路60号", 30.28030, 120.12790},
            {"翠苑写字楼", "写字楼", "杭州市西湖区文三路260号", 30.28150, 120.13000},
            {"农业银行(学院路支行)", "银行", "杭州市西湖区学院路77号", 30.28200, 120.12700},
            {"西湖区中医医院", "医院", "杭州市西湖区文二路150号", 30.27800, 120.12600},
            {"银泰影城(文三路店)", "电影院", "杭州市西湖区文三路300号", 30.27900, 120.13150},
            {"乐唱KTV", "KTV", "杭州市西湖区文三路302号", 30.27880, 120.13180},
            {"文华苑", "住宅", "杭州市西湖区学院路120号", 30.28300, 120.12950},
            {"西溪宾馆", "酒店", "杭州市西湖区文二路98号", 30.27760, 120.12950},
            {"物美超市(学院路店)", "超市", "杭州市西湖区学院路95号", 30.28250, 120.12820},
            {"楼外小馆", "饭店", "杭州市西湖区文三路180号", 30.27930, 120.12650},
    };

    /** A fresh copy of every POI (callers may change what they get). */
    public static List<PoiInfo> all() {
        List<PoiInfo> list = new ArrayList<>();
        add(list, SHENZHEN);
        add(list, HANGZHOU);
        return list;
    }

    private static void add(List<PoiInfo> list, Object[][] rows) {
        for (Object[] row : rows) {
            PoiInfo p = new PoiInfo();
            p.name = (String) row[0];
            p.tag = (String) row[1];
            p.address = (String) row[2];
            p.location = new LatLng((Double) row[3], (Double) row[4]);
            list.add(p);
        }
    }

    /** POIs within radius metres of center, nearest first. */
    public static List<PoiInfo> near(LatLng center, int radius) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : all()) {
            if (distance(center, p.location) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(p -> distance(center, p.location)));
        return found;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
