/*
 * Stand-in for the city app's backend: operator-published content (apps, home and page layouts,
 * service square, adverts, news, versions, weather, dictionary, search). Everything is read from
 * icity-content.json; replies mix in the caller's own state (collected apps, favourite news,
 * comment counts) where the app asks for it.
 */
package com.caldanor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ContentApi {
    private final CityServer s;
    private final CityState st;

    ContentApi(CityServer s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.route(r -> {
            String v = UserCenterApi.str(s.content("dict"), r.p("type") + "|" + r.p("code"));
            return v.isEmpty() ? s.fail("0001", "无此字典项") : s.ok(st.map("type", r.p("type"), "code", r.p("code"), "content", v));
        }, "/baseinfo/dictionary/getDictByTypeAndCode.v.2.0");
        s.route(r -> {
            JsonObject app = app(r.any("appId", "id"));
            return app == null ? s.fail("0001", "应用不存在") : s.ok(app);
        }, "/icityapp/app.v.2.0/getAppInfoById");
        s.route(r -> {
            JsonObject app = app(r.any("appId", "id"));
            if (app == null) return s.fail("0001", "应用不存在");
            return s.ok(st.map("title", app.get("name").getAsString(), "img", str(app, "imgUrl")));
        }, "/icityapp/innerInterface/getAppTitleAndImgById");
        s.route(r -> {
            String url = r.p("gotoUrl");
            for (JsonObject app : apps()) {
                String g = str(app, "gotoUrl").replaceFirst("^https?://[^/]+", ""); // its path, on whichever host the page names
                if (!g.isEmpty() && (url.equals(g) || url.endsWith(g) || url.contains(g + "?") || url.contains(g + "#"))) {
                    return s.ok(app.toString());
                }
            }
            return s.ok("");
        }, "/icityapp/app.v.2.0/getApplicationByGotoUrl");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            JsonObject app = app(r.p("appId"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("isExist", app != null);
            d.put("isPossibleToCollect", app != null && a != null);
            d.put("isCollected", app != null && a != null && a.collected.contains(r.p("appId")));
            d.put("isScreenShot", app == null ? 0 : app.get("isScreenShot").getAsInt());
            d.put("portrait", app == null || !app.has("portrait") ? "" : app.get("portrait").toString());
            return s.ok(d);
        }, "/icityapp/app.v.2.0/getThirdApplicationInfo");
        s.route(r -> {
            String module = r.p("module");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject app : apps()) if (module.isEmpty() || module.equals(str(app, "module"))) out.add(app);
            return s.ok(out);
        }, "/icityapp/app.v.2.0/getPublicAppByModule");
        // Service tab: one column per entry, named "region_column"; a column with no groups is
        // filled later by type (getAppSquareByType).
        s.route(r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : s.content("serviceColumns").getAsJsonArray()) {
                JsonObject col = e.getAsJsonObject();
                List<Object> lower = new ArrayList<>();
                for (JsonElement g : col.getAsJsonArray("groups")) lower.add(serviceGroup(g.getAsJsonObject()));
                out.add(st.map("name", str(col, "region") + "_" + str(col, "name"), "type", str(col, "type"), "lowerList", lower));
            }
            return s.ok(out);
        }, "/icityapp/app.v.2.0/getSquareServerAppLst");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("updateTime", st.now());
            d.put("appList", groups(s.content("serviceSquare"), a));
            d.put("collectList", a == null ? new ArrayList<>() : collected(a));
            d.put("collectLimit", UserCenterApi.str(s.content("settings"), "collectLimit"));
            return s.ok(d);
        }, "/icityapp/app.v.2.0/getAppLstByCityForSquare.v.2.0", "/icityapp/app.v.2.0/getAppLstByCityForSquare.v.3.0");
        // Service guide of one column type: categories, each with its events (name and link).
        s.route(r -> {
            JsonElement guide = s.content("serviceGuides").getAsJsonObject().get(r.p("type"));
            List<Object> out = new ArrayList<>();
            if (guide != null) {
                for (JsonElement c : guide.getAsJsonArray()) {
                    JsonObject cat = c.getAsJsonObject();
                    out.add(st.map("name", str(cat, "name"), "gotoUrl", str(cat, "gotoUrl"), "list", cat.get("events")));
                }
            }
            return s.ok(out);
        }, "/appcollection/govGuide/getAppSquareByType", "/appcollection-city/govGuide/getAppSquareByType");
        s.route(r -> {
            // open cities grouped by province, as HomeOpenCityBean reads them: {name, code, citys: [{name, code, imgUrl}]}
            List<Object> open = new ArrayList<>();
            Map<String, List<Object>> citys = new LinkedHashMap<>();
            for (JsonElement e : s.content("cities").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("open").getAsBoolean()) continue;
                citys.computeIfAbsent(str(c, "provinceCode"), k -> {
                    List<Object> list = new ArrayList<>();
                    open.add(st.map("name", str(c, "province"), "code", k, "citys", list));
                    return list;
                }).add(st.map("name", str(c, "cityName"), "code", str(c, "cityCode"), "imgUrl", str(c, "logo")));
            }
            return s.ok(st.map("open", CityServer.GSON.toJson(open)));
        }, "/icityapp/appCity/getOpenSiteCityLstForSwitchSite.v.2.0");
        s.route(r -> {
            JsonElement v = s.content("version").getAsJsonObject().get(r.p("os").isEmpty() ? "android" : r.p("os"));
            return v == null ? s.fail("0001", "无版本信息") : s.ok(v);
        }, "/icityapp/mobileAppVersion/version.v.2.0");
        s.route(r -> s.ok(st.map("note", s.content("versionNote").getAsString())), "/icityapp/mobileAppVersion/getVersionInfo");
        s.route(r -> s.ok(new ArrayList<>()), "/icityapp/mobileAppVersion/versionPatch");
        s.route(r -> s.ok(modules(s.content("mine").getAsJsonArray(), true)), "/icityapp/mine/getDynamicMine.v.2.0");
        s.route(r -> {
            Map<String, Object> env = s.ok(adverts(r.p("cityCode")));
            env.put("appBgColor", s.content("appBgColor").getAsString());
            return env;
        }, "/operation/advert/findAdvert.v.2.0");
        s.route(r -> s.ok(s.content("shortcuts")), "/operation/app/get3DTouchItems");
        // The plain web pages that the content's apps 102-105, guides, notices, shortcuts, licence, invoice and access-code pages open (app 101's is PayApi's).
        page("社保查询", "/icity/apps/areas/dazhou/social/index.html");
        page("公积金", "/icity/apps/areas/dazhou/fund/index.html");
        page("预约挂号", "/icity/apps/areas/dazhou/hospital/index.html");
        page("天气", "/icity/apps/weather/index.html");
        page("应用分享", "/icity/apps/appShare/index.html");
        page("公告", "/icity/apps/notice/detail.html");
        page("资讯", "/icity/apps/news/news.html");
        page("社保办事指南", "/icity/apps/guide/social.html");
        page("户籍办事指南", "/icity/apps/guide/hukou.html");
        page("电子证照", "/icity/apps/certificate-clamps2/index.html");
        page("发票助手", "/icity/apps/invoice/index.html");
        page("通行码", "/icity/apps/healthcode/index.html");
        s.route(r -> {
            JsonElement page = s.content("pages").getAsJsonObject().get(r.p("pageCode"));
            return page == null ? s.fail("0001", "页面不存在") : s.ok(modules(page.getAsJsonArray(), false));
        }, "/operation/dynamicPage/getPageList");
        s.route(r -> s.ok(modules(s.content("home").getAsJsonArray(), false)), "/operation/home.v.2.0/getDynamicHome.v.2.0");
        s.route(r -> s.ok(s.content("qcs")), "/operation/mark.2.0/isExchangedQcs");
        s.route(r -> {
            JsonElement w = s.content("weather").getAsJsonObject().get(r.p("stationId"));
            if (w == null) return s.fail("0001", "无此站点");
            List<Object> data = new ArrayList<>();
            data.add(w);
            return s.ok(data);
        }, "/weather/homeWeather/getWeatherInfo");
        // Business hall: modules (title bar, banner, one-stop cards, departments) with their apps.
        s.route(r -> s.ok(hallModules(s.content("officeHall").getAsJsonArray())), "/officehall/officeHall/getInfo");
        s.route(r -> {
            String url = UserCenterApi.str(s.content("healthCode"), r.p("codeType"));
            s.need(r);
            return url.isEmpty() ? s.fail("0001", "无此码类型") : s.ok(url);
        }, "/healthcode-mengsuban/healthCode/getIHealthCodeH5Url");
        s.route(r -> {
            st.shares.add(st.map("channel", r.p("channel"), "convertType", r.p("convertType"), "deviceId", r.p("deviceId")));
            return s.ok(null);
        }, "/operation/channel/channelConvert");
        // The app sends the MD5 of the certificate it holds: a published certificate that differs is answered
        // with its download URL; none published (the data file names none) leaves the bundled one in use.
        s.route(r -> {
            JsonElement crt = s.content("certificate");
            String url = UserCenterApi.str(crt, "url");
            return s.ok(url.isEmpty() || UserCenterApi.str(crt, "md5").equalsIgnoreCase(r.p("sign")) ? "" : url);
        }, "/getCrt");

        // news
        s.route(r -> s.ok(s.content("newsTypes")), "/news/news/getNewsType");
        s.route(r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement n : s.content("news").getAsJsonArray()) {
                JsonObject o = n.getAsJsonObject();
                if (r.p("type").isEmpty() || r.p("type").equals(str(o, "type"))) all.add(brief(o));
            }
            return s.ok(page(all, r.intP("page", 1), r.intP("limit", 12)));
        }, "/news/news/list");
        s.route(r -> {
            JsonObject n = news(r.p("newsId"));
            if (n == null) return s.fail("0001", "新闻不存在");
            JsonObject d = n.deepCopy();
            CityState.Account a = st.account(r.token());
            d.addProperty("hasCollect", a != null && a.favouriteNews.contains(r.p("newsId")) ? 1 : 0);
            List<CityState.Comment> cs = st.comments.get(r.p("newsId"));
            d.addProperty("commentCount", cs == null ? 0 : cs.size());
            d.addProperty("shareUrl", "/icity/apps/news/newsShare.html?id=" + r.p("newsId"));
            return s.ok(d);
        }, "/news/news/findNewsDetails");
        s.route(r -> {
            String kw = r.any("keyWord", "keyword", "keywords");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement n : s.content("news").getAsJsonArray()) {
                JsonObject o = n.getAsJsonObject();
                if (matches(kw, str(o, "title"), str(o, "summary"))) hits.add(brief(o));
            }
            Map<String, Object> pg = page(hits, r.intP("page", 1), r.intP("limit", 12));
            pg.put("data", pg.get("list")); // the search screen reads data.data
            return s.ok(pg);
        }, "/news/news/elasticSearchNews");

        // search
        s.route(r -> {
            String in = r.p("input");
            List<String> words = new ArrayList<>();
            for (JsonObject app : apps()) if (!in.isEmpty() && str(app, "name").contains(in)) words.add(str(app, "name"));
            for (JsonElement w : s.content("hotWords").getAsJsonArray()) {
                if (!in.isEmpty() && w.getAsString().contains(in) && !words.contains(w.getAsString())) words.add(w.getAsString());
            }
            return s.ok(words);
        }, "/integrated/search/getAssociateWords");
        s.route(r -> {
            // the search screens read data[i].suggestName; the first word is the box's hint
            List<Object> out = new ArrayList<>();
            for (JsonElement w : s.content("hotWords").getAsJsonArray()) out.add(st.map("suggestName", w.getAsString()));
            return s.ok(out);
        }, "/integrated/search/getSuggest");
        s.route(r -> {
            String kw = r.any("keyword", "keywords");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("apps", searchApps(kw));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement n : s.content("news").getAsJsonArray()) {
                if (matches(kw, str(n.getAsJsonObject(), "title"), str(n.getAsJsonObject(), "summary"))) hits.add(brief(n.getAsJsonObject()));
            }
            d.put("news", hits);
            return s.ok(d);
        }, "/integrated/search/searchAppAndNews.v.3.0");
        s.route(r -> {
            String kw = r.any("keywords", "keyword");
            String type = r.p("type");
            // the app reads an array of result groups {title, code, count, list}
            boolean all = type.isEmpty() || type.equals("full");
            List<Object> groups = new ArrayList<>();
            // each row in the fields the result rows read (appName, contentType, publisher_nickname...)
            if (all || type.equals("app") || type.equals("1")) {
                List<Object> hits = new ArrayList<>();
                for (Object a : searchApps(kw)) {
                    JsonObject row = ((JsonObject) a).deepCopy();
                    boolean nat = str(row, "type").equals("native");
                    row.addProperty("appName", str(row, "name"));
                    row.addProperty("contentType", nat ? "native" : "app");
                    if (nat) row.addProperty("code", str(row, "gotoUrl"));
                    hits.add(row);
                }
                groups.add(group("应用", "app", hits));
            }
            if (all || type.equals("news") || type.equals("2")) {
                List<Object> hits = new ArrayList<>();
                for (JsonElement n : s.content("news").getAsJsonArray()) {
                    if (!matches(kw, str(n.getAsJsonObject(), "title"), str(n.getAsJsonObject(), "summary"))) continue;
                    JsonObject row = brief(n.getAsJsonObject());
                    row.addProperty("contentType", "news");
                    row.addProperty("publisher_nickname", str(row, "source"));
                    row.addProperty("publishTimeStr", str(row, "publishTime"));
                    hits.add(row);
                }
                groups.add(group("资讯", "news", hits));
            }
            return s.ok(groups);
        }, "/integrated/search/homeSearchAll", "/integrated/search/searchCommon");

        // scan
        s.route(r -> s.ok(s.content("scanHelp")), "/scancode/scancode/getScanDefaultInfo");
        s.route(r -> {
            String scan = r.p("scanParam");
            for (JsonElement e : s.content("scanRules").getAsJsonArray()) {
                JsonObject rule = e.getAsJsonObject();
                String prefix = str(rule, "prefix");
                if (scan.startsWith(prefix)) {
                    // ScanPresenter reads handleType ("1" login, "2" web page, other: show text) and handleContent
                    String handle = scan.contains("accesstoken=") ? "1" : prefix.equals("http") ? "2" : "0";
                    return s.ok(st.map("type", str(rule, "type"), "value", scan.substring(prefix.equals("http") ? 0 : prefix.length()),
                            "gotoUrl", prefix.equals("http") ? scan : "", "handleType", handle, "handleContent", scan,
                            "contentPermission", 0, "isPreventCaptureScreen", 0));
                }
            }
            return s.ok(st.map("type", "text", "value", scan, "handleType", "0", "handleContent", scan,
                    "contentPermission", 0, "isPreventCaptureScreen", 0));
        }, "/scancode/scancode/parseScanCode");
    }

    // ---- helpers ----

    List<JsonObject> apps() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.content("apps").getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject app(String id) {
        for (JsonObject app : apps()) if (str(app, "id").equals(id)) return app;
        return null;
    }

    JsonObject news(String id) {
        for (JsonElement n : s.content("news").getAsJsonArray()) {
            if (str(n.getAsJsonObject(), "id").equals(id)) return n.getAsJsonObject();
        }
        return null;
    }

    /** Serves a plain web page that shows its title. */
    private void page(String title, String path) {
        byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        s.route(r -> new CityServer.Raw(200, "text/html; charset=utf-8", html), path);
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static boolean matches(String kw, String... fields) {
        if (kw == null || kw.isEmpty()) return false;
        String k = kw.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f.toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    private static Map<String, Object> group(String title, String code, List<Object> list) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("title", title);
        g.put("code", code);
        g.put("count", list.size());
        g.put("list", list);
        return g;
    }

    private List<Object> searchApps(String kw) {
        List<Object> out = new ArrayList<>();
        for (JsonObject app : apps()) {
            if (matches(kw, str(app, "name"), str(app, "keywords"), str(app, "description"))) out.add(app);
        }
        return out;
    }

    private JsonObject brief(JsonObject n) {
        JsonObject b = n.deepCopy();
        b.remove("content");
        List<CityState.Comment> cs = st.comments.get(str(n, "id"));
        b.addProperty("commentCount", cs == null ? 0 : cs.size());
        return b;
    }

    /** A home-page item built from an app. */
    Map<String, Object> appItem(JsonObject app) {
        JsonObject detail = app.deepCopy();
        detail.addProperty("title", str(app, "name"));
        // a native app opens the screen its N_ code names (ClickHelperUtil reads detail.code)
        boolean nat = str(app, "type").equals("native");
        if (nat) detail.addProperty("code", str(app, "gotoUrl"));
        return st.map("type", nat ? "native" : "app", "id", app.get("id").getAsInt(), "name", str(app, "name"), "imageUrl", str(app, "imgUrl"),
                "iconUrl", str(app, "imgUrl"), "detail", detail);
    }

    List<Object> appItems(JsonArray ids) {
        List<Object> out = new ArrayList<>();
        if (ids == null) return out;
        for (JsonElement id : ids) {
            JsonObject app = app(id.getAsString());
            if (app != null) out.add(appItem(app));
        }
        return out;
    }

    /** The mine page's entry types as FuncItemBean numbers them. */
    private static final List<String> FUNC_TYPES = List.of("", "app", "web", "native", "news", "", "applet");

    /** A mine-page entry built from an app, as FuncItemBean reads it (type by number, fields at the top). */
    private Map<String, Object> funcItem(JsonObject app) {
        Map<String, Object> m = st.map("id", app.get("id").getAsInt(), "name", str(app, "name"), "title", str(app, "name"),
                "imageUrl", str(app, "imgUrl"), "goToUrl", str(app, "gotoUrl"), "type", FUNC_TYPES.indexOf(str(app, "type")));
        for (String k : new String[]{"code", "level", "isShare", "security", "shareUrl", "description", "isShowTopTitle",
                "isSupportShortcut", "levelJson"}) {
            if (app.has(k)) m.put(k, str(app, k));
        }
        // a native app opens the screen its N_ code names, as on the home page (handleClick -> doJumpNative)
        if (str(app, "type").equals("native")) m.put("code", str(app, "gotoUrl"));
        return m;
    }

    /** Layout modules with their "value" filled from the apps or items they list (the mine page's as a JSON text). */
    List<Object> modules(JsonArray layout, boolean valueAsString) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : layout) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            List<Object> value = new ArrayList<>();
            if (!valueAsString) {
                value = appItems(m.getAsJsonArray("apps"));
            } else if (m.has("apps")) {
                for (JsonElement id : m.getAsJsonArray("apps")) {
                    JsonObject app = app(id.getAsString());
                    if (app != null) value.add(funcItem(app));
                }
            }
            if (m.has("items")) for (JsonElement it : m.getAsJsonArray("items")) value.add(it);
            m.remove("apps");
            m.remove("items");
            if (valueAsString) {
                m.addProperty("value", CityServer.GSON.toJson(value));
            } else {
                m.add("value", CityServer.GSON.toJsonTree(value));
            }
            out.add(m);
        }
        return out;
    }

    /** A service group: its name and its apps as square items. */
    private Map<String, Object> serviceGroup(JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray("apps")) {
            JsonObject app = app(id.getAsString());
            if (app != null) list.add(app);
        }
        return st.map("name", str(g, "name"), "gotoUrl", str(g, "gotoUrl"), "list", list);
    }

    /** Business-hall modules with each listed app id made into {appName, appIcon, appType, appUrl, detail}. */
    private List<Object> hallModules(JsonArray modules) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : modules) {
            JsonObject m = e.getAsJsonObject();
            List<Object> apps = new ArrayList<>();
            if (m.has("apps")) {
                for (JsonElement id : m.getAsJsonArray("apps")) {
                    JsonObject app = app(id.getAsString());
                    if (app != null) {
                        apps.add(st.map("appName", str(app, "name"), "appIcon", str(app, "imgUrl"), "appType", 2,
                                "appUrl", str(app, "gotoUrl"), "tag", str(app, "description"), "detail", app));
                    }
                }
            }
            Map<String, Object> module = st.map("typeCode", str(m, "typeCode"), "moduleName", str(m, "moduleName"),
                    "isLeaf", m.has("modules") ? 0 : 1, "apps", apps);
            if (m.has("modules")) module.put("modules", hallModules(m.getAsJsonArray("modules")));
            out.add(module);
        }
        return out;
    }

    private List<Object> groups(JsonElement groups, CityState.Account a) {
        List<Object> out = new ArrayList<>();
        for (JsonElement g : groups.getAsJsonArray()) {
            JsonObject grp = g.getAsJsonObject();
            List<Object> apps = new ArrayList<>();
            for (JsonElement id : grp.getAsJsonArray("apps")) {
                JsonObject app = app(id.getAsString());
                if (app == null) continue;
                JsonObject x = app.deepCopy();
                x.addProperty("isCollection", a != null && a.collected.contains(id.getAsString()) ? "1" : "0");
                apps.add(x);
            }
            out.add(st.map("typeName", str(grp, "typeName"), "type", str(grp, "type"), "name", str(grp, "typeName"), "list", apps));
        }
        return out;
    }

    List<Object> collected(CityState.Account a) {
        List<Object> out = new ArrayList<>();
        synchronized (a.collected) {
            for (String id : a.collected) {
                JsonObject app = app(id);
                if (app != null) out.add(app);
            }
        }
        return out;
    }

    private List<Object> adverts(String cityCode) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : s.content("adverts").getAsJsonArray()) {
            JsonObject ad = e.getAsJsonObject();
            if (cityCode.isEmpty() || cityCode.equals(str(ad, "cityCode"))) out.add(ad);
        }
        return out;
    }

    Map<String, Object> page(List<?> all, int page, int limit) {
        int p = Math.max(1, page);
        int l = limit <= 0 ? 12 : limit;
        int from = Math.min(all.size(), (p - 1) * l);
        int to = Math.min(all.size(), from + l);
        return st.map("items", new ArrayList<>(all.subList(from, to)), "list", new ArrayList<>(all.subList(from, to)),
                "total", all.size(), "page", p, "limit", l, "hasNextPage", to < all.size());
    }
}
