package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The small place list that the Baidu place search and suggestion stand-ins search in, since
 * Baidu's search service can't be had here. A row: name|category|address|city|province|lat|lng.
 */
public final class Places {
    private static final String[] ROWS = {
            "东方明珠广播电视塔|景点|浦东新区世纪大道1号|上海市|上海市|31.2397|121.4998",
            "外滩|景点|黄浦区中山东一路|上海市|上海市|31.2400|121.4900",
            "南京路步行街|购物|黄浦区南京东路|上海市|上海市|31.2360|121.4800",
            "人民广场|景点|黄浦区人民大道|上海市|上海市|31.2317|121.4753",
            "上海博物馆|景点|黄浦区人民大道201号|上海市|上海市|31.2283|121.4755",
            "新天地|美食|黄浦区太仓路181弄|上海市|上海市|31.2200|121.4750",
            "城隍庙小吃广场|美食|黄浦区豫园路|上海市|上海市|31.2270|121.4920",
            "静安寺|景点|静安区南京西路1686号|上海市|上海市|31.2235|121.4452",
            "徐家汇公园|公园|徐汇区肇嘉浜路889号|上海市|上海市|31.1960|121.4420",
            "陆家嘴中心绿地|公园|浦东新区陆家嘴环路|上海市|上海市|31.2380|121.5040",
            "上海中心大厦|写字楼|浦东新区银城中路501号|上海市|上海市|31.2335|121.5055",
            "复旦大学|学校|杨浦区邯郸路220号|上海市|上海市|31.2990|121.5030",
            "上海虹桥站|交通|闵行区申贵路1500号|上海市|上海市|31.1940|121.3200",
            "天安门广场|景点|东城区东长安街|北京市|北京市|39.9055|116.3976",
            "故宫博物院|景点|东城区景山前街4号|北京市|北京市|39.9163|116.3972",
            "王府井步行街|购物|东城区王府井大街|北京市|北京市|39.9110|116.4100",
            "前门大街|美食|东城区前门大街|北京市|北京市|39.8990|116.3980",
            "国贸大厦|写字楼|朝阳区建国门外大街1号|北京市|北京市|39.9090|116.4600",
            "三里屯太古里|购物|朝阳区三里屯路19号|北京市|北京市|39.9340|116.4540",
            "北京大学|学校|海淀区颐和园路5号|北京市|北京市|39.9990|116.3050",
            "颐和园|公园|海淀区新建宫门路19号|北京市|北京市|39.9990|116.2750",
            "北京南站|交通|丰台区永外大街车站路12号|北京市|北京市|39.8650|116.3790",
            "世界之窗|景点|南山区深南大道9037号|深圳市|广东省|22.5360|113.9730",
            "深圳湾公园|公园|南山区滨海大道|深圳市|广东省|22.5000|113.9500",
            "深圳大学|学校|南山区南海大道3688号|深圳市|广东省|22.5330|113.9360",
            "华强北商业街|购物|福田区华强北路|深圳市|广东省|22.5460|114.0850",
            "深圳北站|交通|龙华区致远中路|深圳市|广东省|22.6090|114.0290",
    };

    private Places() {
    }

    /**
     * The places, in list order, whose name, category or address contains one of the terms
     * (ignoring case) and, where a city is given, whose city contains it or is contained in it.
     */
    public static List<PoiInfo> find(String city, String... terms) {
        List<PoiInfo> found = new ArrayList<>();
        for (String row : ROWS) {
            String[] f = row.split("\\|");
            // A city filter matches by substring in either direction, so 上海 keeps the 上海市 rows,
            // and a null or empty city keeps every row; the SDK's search asks its servers instead
            // of a fixed list.
            if (city != null && !city.isEmpty() && !f[3].contains(city) && !city.contains(f[3])) {
                continue;
            }
            String text = (f[0] + "|" + f[1] + "|" + f[2]).toLowerCase();
            for (String term : terms) {
                // A row is added at most once, on its first matching term, and null or empty terms
                // match nothing.
                if (term != null && !term.isEmpty() && text.contains(term.toLowerCase())) {
                    PoiInfo info = new PoiInfo();
                    info.name = f[0];
                    info.address = f[2];
                    info.city = f[3];
                    info.province = f[4];
                    info.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                    found.add(info);
                    break;
                }
            }
        }
        return found;
    }
}
