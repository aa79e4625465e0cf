/*
 * Stand-in for the city app's backend: the per-user services that keep state — message centre,
 * collected apps, news favourites and comments, feedback and the AI assistant, share rewards, the
 * e-licence show/scan/consent cycle, friend codes — and the offline-code server of
 * com.selsara.offline (its /codemanegement-admin/sdkManageUrl/* paths answer {code:200, data}).
 */
package com.caldanor.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ServiceApi {
    private final CityServer s;
    private final CityState st;
    private final ContentApi content;
    /** Licence codes shown by users: code -> account id. */
    private final Map<String, Integer> licenceCodes = new ConcurrentHashMap<>();
    /** Pending inspection requests per account: state, typeStr, carCodeStr. */
    private final Map<Integer, Map<String, Object>> inspections = new ConcurrentHashMap<>();
    private final Map<Integer, List<Integer>> friends = new ConcurrentHashMap<>();

    ServiceApi(CityServer s) {
        this.s = s;
        this.st = s.state;
        this.content = new ContentApi(s);
    }

    static CityState.Message addMessage(CityState st, CityState.Account a, String type, String title, String text, String gotoUrl) {
        CityState.Message m = new CityState.Message();
        m.id = st.ids.getAndIncrement();
        m.msgType = type;
        m.title = title;
        m.content = text;
        m.gotoUrl = gotoUrl;
        m.createTime = st.now();
        synchronized (a.messages) {
            a.messages.add(0, m);
        }
        return m;
    }

    /** The operator's welcome message every new account gets. */
    static void welcome(CityServer s, CityState.Account a) {
        JsonElement w = s.content("welcomeMessage");
        addMessage(s.state, a, UserCenterApi.str(w, "msgType"), UserCenterApi.str(w, "title"),
                UserCenterApi.str(w, "content"), UserCenterApi.str(w, "gotoUrl"));
    }

    void register() {
        // message centre
        s.route(r -> {
            CityState.Account a = s.need(r);
            String type = r.p("msgType");
            List<Object> items = new ArrayList<>();
            synchronized (a.messages) {
                for (CityState.Message m : a.messages) {
                    if (!m.recalled && (type.isEmpty() || type.equals(m.msgType))) items.add(m);
                }
            }
            Map<String, Object> page = content.page(view(items), r.intP("page", 1), r.intP("limit", 10));
            // what has been listed has been seen
            synchronized (a.messages) {
                for (Object o : (List<?>) page.get("items")) {
                    long id = ((Number) ((Map<?, ?>) o).get("msgId")).longValue();
                    for (CityState.Message m : a.messages) if (m.id == id) m.read = true;
                }
            }
            return s.ok(st.map("msgList", CityServer.GSON.toJson(page)));
        }, "/message/notif/showMsgNew");
        s.route(r -> {
            CityState.Account a = s.need(r);
            List<Object> types = new ArrayList<>();
            int all = 0;
            for (JsonElement t : s.content("messageTypes").getAsJsonArray()) {
                String code = UserCenterApi.str(t, "notice_module_code");
                int n = 0;
                synchronized (a.messages) {
                    for (CityState.Message m : a.messages) if (!m.read && !m.recalled && code.equals(m.msgType)) n++;
                }
                all += n;
                types.add(st.map("notice_module_code", code, "module_name", UserCenterApi.str(t, "module_name"), "unReadCount", n));
            }
            return s.ok(st.map("allUnReadCount", all, "cityMsgTypeList", types));
        }, "/message/notif/queryUnReadCount");
        s.route(r -> {
            CityState.Account a = s.need(r);
            List<String> ids = List.of(r.p("msgId").split(","));
            synchronized (a.messages) {
                boolean removed = a.messages.removeIf(m -> ids.contains(Long.toString(m.id)));
                return removed ? s.ok(null) : s.fail("0001", "消息不存在");
            }
        }, "/message/notif/deleteMsg");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String type = r.p("msgType");
            synchronized (a.messages) {
                a.messages.removeIf(m -> type.isEmpty() || type.equals(m.msgType));
            }
            return s.ok(null);
        }, "/message/notif/deleteAllCustMsg");
        s.route(r -> {
            String id = r.p("msgId");
            for (CityState.Account a : st.accounts.values()) {
                synchronized (a.messages) {
                    for (CityState.Message m : a.messages) if (Long.toString(m.id).equals(id)) return s.ok(m.recalled);
                }
            }
            return s.ok(true); // a message that no longer exists counts as withdrawn
        }, "/message/notif/isMessageRecall");

        // collections
        s.route(r -> {
            CityState.Account a = s.need(r);
            List<String> ids = idList(r.any("appIds", "appList"));
            synchronized (a.collected) {
                a.collected.clear();
                for (String id : ids) if (content.app(id) != null) a.collected.add(id);
            }
            return s.ok(content.collected(a));
        }, "/icityapp/appUsr/collectApp.v.2.0", "/icityapp/app.v.2.0/collectHomeApp");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String id = r.p("appId");
            if (id.isEmpty() || r.p("isCollect").isEmpty()) return s.fail("0002", "缺少参数");
            if (content.app(id) == null) return s.fail("0001", "应用不存在");
            synchronized (a.collected) {
                if ("true".equals(r.p("isCollect")) || "1".equals(r.p("isCollect"))) a.collected.add(id);
                else a.collected.remove(id);
            }
            return s.ok(a.collected.contains(id));
        }, "/icityapp/appUsr/collectOneApplication");

        // news reactions
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (content.news(r.p("newsId")) == null) return s.fail("0001", "新闻不存在");
            a.favouriteNews.add(r.p("newsId"));
            return s.ok(null);
        }, "/news/news/favorite");
        s.route(r -> {
            s.need(r).favouriteNews.remove(r.p("newsId"));
            return s.ok(null);
        }, "/news/news/cancelFavorite");
        s.route(this::addComment, "/news/news/addComment");
        s.route(r -> {
            List<Object> roots = new ArrayList<>();
            CityState.Account me = st.account(r.token());
            for (CityState.Comment c : comments(r.p("newsId"))) if (c.rootId == 0) roots.add(view(c, me, r.p("newsId")));
            return s.ok(content.page(roots, r.intP("page", 1), r.intP("limit", 12)));
        }, "/news/news/commentsForNew");
        s.route(r -> {
            List<Object> replies = new ArrayList<>();
            CityState.Account me = st.account(r.token());
            for (List<CityState.Comment> cs : st.comments.values()) {
                synchronized (cs) {
                    for (CityState.Comment c : cs) {
                        if (Long.toString(c.rootId).equals(r.p("rootCommentId"))) replies.add(view(c, me, ""));
                    }
                }
            }
            return s.ok(replies);
        }, "/news/news/showAllReplayComments");
        s.route(r -> {
            CityState.Account a = s.need(r);
            CityState.Comment c = comment(r.p("commentId"));
            if (c == null) return s.fail("0001", "评论不存在");
            synchronized (c.praisedBy) {
                if (!c.praisedBy.remove(a.id)) c.praisedBy.add(a.id);
                return s.ok(st.map("praiseCount", c.praisedBy.size(), "isPraise", c.praisedBy.contains(a.id)));
            }
        }, "/news/news/praise");
        s.route(r -> {
            CityState.Account a = s.need(r);
            CityState.Comment c = comment(r.p("commentId"));
            if (c == null) return s.fail("0001", "评论不存在");
            if (c.accountId != a.id) return s.fail("0016", "只能删除自己的评论");
            for (List<CityState.Comment> cs : st.comments.values()) {
                synchronized (cs) {
                    cs.removeIf(x -> x == c || x.rootId == c.id);
                }
            }
            return s.ok(null);
        }, "/news/news/delComments");

        // feedback and assistant
        s.route(r -> {
            s.need(r);
            if (r.files.isEmpty()) return s.fail("0001", "请选择文件");
            Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
            return s.ok(s.keepUpload(r.fileNames.get(f.getKey()), f.getValue()));
        }, "/aiassistant/fileupload/uploadFile");
        s.route(this::addFeedback, "/aiassistant/customerServiceCenter/addFeedback");
        s.route(this::appendFeedback, "/aiassistant/customerServiceCenter/appendFeedback");
        s.route(r -> {
            CityState.Account a = s.need(r);
            List<Object> mine = new ArrayList<>();
            for (CityState.Feedback f : st.feedback.values()) if (f.accountId == a.id) mine.add(view(f));
            mine.sort((x, y) -> Long.compare((Long) ((Map<?, ?>) y).get("createTime"), (Long) ((Map<?, ?>) x).get("createTime")));
            Map<String, Object> page = content.page(mine, r.intP("page", 1), r.intP("limit", 10));
            page.put("result", page.get("list")); // the feedback record list reads "result"
            return s.ok(page);
        }, "/aiassistant/customerServiceCenter/getFeedbackHistory");
        s.route(r -> {
            CityState.Account a = s.need(r);
            CityState.Feedback f = feedbackOf(a, r.any("id", "applyId"));
            if (f == null) return s.fail("0001", "反馈不存在");
            Map<String, Object> v = view(f);
            if ("1".equals(f.state)) f.state = "2"; // the answer has been read
            return s.ok(v);
        }, "/aiassistant/customerServiceCenter/getFeedbackDetail");
        s.route(r -> s.ok(s.content("aiIndex")), "/aiassistant/customerServiceCenter/getIndexInfo");
        s.route(r -> {
            String q = r.any("question", "content", "keyword", "msg");
            for (JsonElement e : s.content("faq").getAsJsonArray()) {
                for (String k : UserCenterApi.str(e, "keywords").split(" ")) {
                    if (!k.isEmpty() && q.contains(k)) {
                        return s.ok(st.map("question", q, "answer", UserCenterApi.str(e, "answer"), "matched", true));
                    }
                }
            }
            return s.ok(st.map("question", q, "answer", "暂未找到相关答案，您可以提交反馈。", "matched", false));
        }, "/aiassistant/customerServiceCenter/askQuestion");
        s.route(r -> {
            st.shares.add(st.map("unsatisfied", r.any("question", "content"), "time", st.now()));
            return s.ok(null);
        }, "/aiassistant/customerServiceCenter/saveUnsatisfyQuestion");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            if (r.p("msg").isEmpty()) return s.fail("0001", "请输入反馈内容");
            CityState.Feedback f = newFeedback(a, "意见反馈", r.p("msg"), "", "app");
            return s.ok(st.map("id", f.id));
        }, "/operation/feedBack/feedBack");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            List<String> urls = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) urls.add(s.keepUpload(r.fileNames.get(f.getKey()), f.getValue()));
            if (r.p("value").isEmpty() && urls.isEmpty()) return s.fail("0001", "请输入反馈内容");
            CityState.Feedback f = newFeedback(a, "图片反馈", r.p("value"), String.join(";", urls), "picture");
            return s.ok(st.map("id", f.id, "imgUrl", f.imgUrl));
        }, "/operation/requestNote/picFeedBack");
        // The service desk answers a feedback record: the user gets a service message.
        s.route(r -> {
            CityState.Feedback f;
            try {
                f = st.feedback.get(Long.parseLong(r.p("id")));
            } catch (NumberFormatException e) {
                f = null;
            }
            if (f == null || r.p("reply").isEmpty()) return s.fail("0001", "反馈不存在或答复为空");
            f.state = "1";
            synchronized (f.appends) {
                f.appends.add(st.map("reply", r.p("reply"), "createTime", st.now()));
            }
            CityState.Account a = st.accounts.get(f.accountId);
            if (a != null) addMessage(st, a, "service", "您的反馈已答复", r.p("reply"), "");
            return s.ok(null);
        }, "/standin/feedback/reply");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            int n = 0;
            if (a != null) for (CityState.Feedback f : st.feedback.values()) if (f.accountId == a.id && "1".equals(f.state)) n++;
            return s.ok(n);
        }, "/publichotline-standard/publicServiceHotLine/getUnreadCountTogether");

        // share reward
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            long day = st.now() / 86_400_000L;
            boolean first = true;
            synchronized (st.shares) {
                for (Map<String, Object> m : st.shares) {
                    if (a != null && Integer.valueOf(a.id).equals(m.get("accountId")) && Long.valueOf(day).equals(m.get("day"))) first = false;
                }
                st.shares.add(st.map("accountId", a == null ? null : a.id, "day", day, "params", r.p("params"), "extParam", r.p("extParam")));
            }
            int mark = a != null && first ? 5 : 0;
            return s.ok(st.map("markInfo", CityServer.GSON.toJson(st.map("mark", mark, "isPop", mark > 0))));
        }, "/operation-activity-share/share/share");

        // friend codes: a scanned code carries the other user's city account or id
        s.route(r -> {
            CityState.Account a = s.need(r);
            String t = r.p("token");
            for (CityState.Account o : st.accounts.values()) {
                if (o != a && !o.cancelled && (t.equals(o.cityAccount) || t.equals(Integer.toString(o.id)))) {
                    List<Integer> mine = friends.computeIfAbsent(a.id, k -> new ArrayList<>());
                    synchronized (mine) {
                        if (mine.contains(o.id)) return s.fail("0001", "已经是好友");
                        mine.add(o.id);
                    }
                    return s.ok(st.map("friendId", o.id, "nickName", o.nickName));
                }
            }
            return s.fail("0001", "无效的好友码");
        }, "/comunicationcenter/custFriends/QRCode");

        // e-licences
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (a.idCard.isEmpty()) return s.fail("0014", "请先完成实名认证");
            String code = st.newToken();
            licenceCodes.put(code, a.id);
            return s.ok(st.map("url", "icity://licence/" + code + "?accesstoken=" + code, "qrCode", code));
        }, "/operation/qrCode/getQRcodeUrl.V.2.0");
        s.route(r -> {
            CityState.Account a = s.need(r);
            // QRPresenter reads a LicensesBean: support, approveFlag, content, cards[{typeId,name,imgUrl,carCode}]
            List<Object> cards = new ArrayList<>();
            if (!a.idCard.isEmpty()) {
                JsonObject t = s.content("licenceTypes").getAsJsonArray().get(0).getAsJsonObject();
                cards.add(st.map("typeId", UserCenterApi.str(t, "typeId"), "name", UserCenterApi.str(t, "typeStr"), "imgUrl", "", "carCode", ""));
            }
            return s.ok(st.map("support", !cards.isEmpty(), "approveFlag", "1",
                    "content", cards.isEmpty() ? "" : "执法人员扫码后可选择出示证照", "cards", cards));
        }, "/elecLicenses/elecLicense/hasLicenses");
        s.route(r -> {
            CityState.Account a = s.need(r);
            Map<String, Object> req = inspections.get(a.id);
            // QRPresenter reads scaned and who scanned: policeName, licenceNo, organization
            boolean waiting = req != null && "2".equals(req.get("state"));
            return s.ok(st.map("isScaned", waiting, "scaned", waiting, "state", req == null ? "" : req.get("state"),
                    "policeName", req == null ? "" : req.get("policeName"), "licenceNo", req == null ? "" : req.get("licenceNo"),
                    "organization", req == null ? "" : req.get("organization")));
        }, "/elecLicenses/elecLicense/checkCodeScaned");
        s.route(r -> {
            // States as ScanWaitingPresenter reads them: 2 waiting, 1 shown (typeStr, carCodeStr: what the user chose), 0 refused.
            Integer owner = licenceCodes.get(r.p("accesstoken"));
            CityState.Account a = owner == null ? st.account(r.any("accesstoken", "access_token")) : st.accounts.get(owner);
            if (a == null) a = s.need(r);
            Map<String, Object> req = inspections.get(a.id);
            return s.ok(req == null ? st.map("state", "2") : req);
        }, "/elecLicenses/elecLicense/getPoliceScanLicences");
        s.route(r -> {
            CityState.Account a = s.need(r);
            Map<String, Object> req = inspections.get(a.id);
            if (req == null || !"2".equals(req.get("state"))) return s.fail("0001", "没有待确认的核验请求");
            boolean agree = "1".equals(r.p("submitFlag")) || "true".equals(r.p("submitFlag"));
            if (agree && r.p("typeStr").isEmpty()) return s.fail("0001", "请选择证件");
            req.put("state", agree ? "1" : "0");
            if (agree) {
                req.put("typeStr", r.p("typeStr"));
                req.put("carCodeStr", r.p("carCodeStr"));
            }
            return s.ok(null);
        }, "/elecLicenses/elecLicense/submitSelectedLicenses");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (a.idCard.isEmpty()) return s.fail("0014", "请先完成实名认证");
            String code = st.newToken();
            licenceCodes.put(code, a.id);
            return s.ok(st.map("url", "icity://licence/" + code + "?accesstoken=" + code, "typeId", r.p("typeId"), "carCode", r.p("carCode")));
        }, "/elecLicenses/elecLicense/licenseCodeUrl");
        // A police terminal scans a shown licence code and asks for licence types.
        s.route(r -> {
            String code = r.p("code").split("\\?")[0];
            return inspect(code, r.any("typeStr").isEmpty() ? "1" : r.p("typeStr"), r.p("carCodeStr"), r.p("policeName"),
                    r.p("licenceNo"), r.p("organization"));
        }, "/standin/licence/request");
        // The app's own scanner reading a shown licence code asks for it in the same way.
        CityServer.Api parse = s.routes.get("/scancode/scancode/parseScanCode");
        s.route(r -> {
            String scan = r.p("scanParam");
            int at = scan.indexOf("accesstoken=");
            String code = at < 0 ? "" : scan.substring(at + 12).split("&")[0];
            if (licenceCodes.containsKey(code)) {
                CityState.Account police = st.account(r.token());
                inspect(code, "1", "", police == null ? "" : police.realName.isEmpty() ? police.nickName : police.realName,
                        police == null ? "" : Integer.toString(police.id), "");
            }
            return parse.handle(r);
        }, "/scancode/scancode/parseScanCode");

        // offline-code server (com.selsara.offline)
        s.route(r -> {
            for (JsonElement e : s.content("qrCodes").getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                if (UserCenterApi.str(q, "qrCodeNum").equals(r.p("qrCodeNum"))
                        && (r.p("appId").isEmpty() || UserCenterApi.str(q, "appId").equals(r.p("appId")))) {
                    return raw(st.map("code", 200, "msg", "操作成功", "data", q));
                }
            }
            return raw(st.map("code", 500, "msg", "二维码信息不存在"));
        }, "/codemanegement-admin/sdkManageUrl/selectCQrCodeInfoByQrCodeNum");
        s.route(r -> {
            if (r.p("qrCodeNum").isEmpty()) return raw(st.map("code", 500, "msg", "qrCodeNum不能为空"));
            Map<String, Object> log = new LinkedHashMap<>(r.params);
            log.put("id", st.newId());
            log.put("generateTime", st.now());
            st.codeLogs.add(log);
            return raw(st.map("code", 200, "msg", "操作成功", "data", log.get("id")));
        }, "/codemanegement-admin/sdkManageUrl/insertCGenerateCodeLog");
    }

    // ---- helpers ----

    /** A scan of a shown licence code: the shown user is asked (state 2) which licences to show. */
    private Map<String, Object> inspect(String code, String typeStr, String carCodeStr, String policeName, String licenceNo,
                                        String organization) {
        Integer id = licenceCodes.get(code);
        if (id == null) return s.fail("0607", "无效的二维码");
        Map<String, Object> old = inspections.get(id);
        if (old != null && "2".equals(old.get("state"))) return s.fail("0607", "该二维码已被扫描");
        inspections.put(id, st.map("state", "2", "typeStr", typeStr, "carCodeStr", carCodeStr, "policeName", policeName,
                "licenceNo", licenceNo, "organization", organization));
        return s.ok(null);
    }

    private static CityServer.Raw raw(Object o) {
        return new CityServer.Raw(200, "application/json; charset=utf-8", CityServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private List<Object> view(List<Object> messages) {
        List<Object> out = new ArrayList<>();
        for (Object o : messages) {
            CityState.Message m = (CityState.Message) o;
            out.add(st.map("msgId", m.id, "id", m.id, "msgType", m.msgType, "notice_module_code", m.msgType, "title", m.title,
                    "content", m.content, "gotoUrl", m.gotoUrl, "createTime", m.createTime, "isRead", m.read ? "1" : "0"));
        }
        return out;
    }

    private static List<String> idList(String v) {
        List<String> out = new ArrayList<>();
        String t = v.trim();
        if (t.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(t).getAsJsonArray()) {
                out.add(e.isJsonObject() ? ContentApi.str(e.getAsJsonObject(), e.getAsJsonObject().has("appId") ? "appId" : "id") : e.getAsString());
            }
        } else {
            for (String x : t.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    private List<CityState.Comment> comments(String newsId) {
        List<CityState.Comment> cs = st.comments.get(newsId);
        if (cs == null) return new ArrayList<>();
        synchronized (cs) {
            return new ArrayList<>(cs);
        }
    }

    private CityState.Comment comment(String id) {
        for (List<CityState.Comment> cs : st.comments.values()) {
            synchronized (cs) {
                for (CityState.Comment c : cs) if (Long.toString(c.id).equals(id)) return c;
            }
        }
        return null;
    }

    private Object addComment(Req r) {
        CityState.Account a = s.need(r);
        String text = r.p("comment");
        if (text.isEmpty()) return s.fail("0001", "评论内容不能为空");
        String newsId = r.p("objectId");
        if (content.news(newsId) == null) return s.fail("0001", "新闻不存在");
        CityState.Comment c = new CityState.Comment();
        c.id = st.ids.getAndIncrement();
        if (r.has("commentId")) {
            CityState.Comment parent = comment(r.p("commentId"));
            if (parent == null) return s.fail("0001", "评论不存在");
            c.rootId = parent.rootId == 0 ? parent.id : parent.rootId;
        }
        c.accountId = a.id;
        c.nick = a.nickName;
        c.text = text;
        c.createTime = st.now();
        List<CityState.Comment> cs = st.comments.computeIfAbsent(newsId, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
        cs.add(c);
        return s.ok(view(c, a, newsId));
    }

    private Map<String, Object> view(CityState.Comment c, CityState.Account me, String newsId) {
        int replies = 0;
        if (!newsId.isEmpty()) for (CityState.Comment x : comments(newsId)) if (x.rootId == c.id) replies++;
        synchronized (c.praisedBy) {
            return st.map("commentId", c.id, "id", c.id, "rootCommentId", c.rootId, "custId", c.accountId, "nickName", c.nick,
                    "comment", c.text, "createTime", c.createTime, "praiseCount", c.praisedBy.size(),
                    "isPraise", me != null && c.praisedBy.contains(me.id), "isMine", me != null && me.id == c.accountId,
                    "replyCount", replies);
        }
    }

    private CityState.Feedback newFeedback(CityState.Account a, String title, String text, String imgUrl, String source) {
        CityState.Feedback f = new CityState.Feedback();
        f.id = st.ids.getAndIncrement();
        f.accountId = a == null ? 0 : a.id;
        f.title = title;
        f.content = text;
        f.imgUrl = imgUrl;
        f.source = source;
        f.createTime = st.now();
        st.feedback.put(f.id, f);
        return f;
    }

    private CityState.Feedback feedbackOf(CityState.Account a, String id) {
        try {
            CityState.Feedback f = st.feedback.get(Long.parseLong(id));
            return f != null && f.accountId == a.id ? f : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject jsonField(Req r) {
        String j = r.p("json");
        if (j.startsWith("{")) return JsonParser.parseString(j).getAsJsonObject();
        return r.json != null ? r.json : new JsonObject();
    }

    private Object addFeedback(Req r) {
        CityState.Account a = s.need(r);
        JsonObject j = jsonField(r);
        String text = ContentApi.str(j, "requestContent");
        if (text.isEmpty()) return s.fail("0001", "请输入反馈内容");
        CityState.Feedback f = newFeedback(a, ContentApi.str(j, "title"), text, ContentApi.str(j, "imgUrl"), ContentApi.str(j, "source"));
        return s.ok(st.map("id", f.id, "applyId", f.id));
    }

    private Object appendFeedback(Req r) {
        CityState.Account a = s.need(r);
        JsonObject j = jsonField(r);
        CityState.Feedback f = feedbackOf(a, ContentApi.str(j, "applyId"));
        if (f == null) return s.fail("0001", "反馈不存在");
        if (ContentApi.str(j, "requestContent").isEmpty()) return s.fail("0001", "请输入补充内容");
        synchronized (f.appends) {
            f.appends.add(st.map("requestContent", ContentApi.str(j, "requestContent"), "imgUrl", ContentApi.str(j, "imgUrl"),
                    "createTime", st.now()));
        }
        return s.ok(null);
    }

    private Map<String, Object> view(CityState.Feedback f) {
        synchronized (f.appends) {
            return st.map("id", f.id, "applyId", f.id, "title", f.title, "requestContent", f.content, "imgUrl", f.imgUrl,
                    "source", f.source, "state", f.state, "createTime", f.createTime, "appendList", new ArrayList<>(f.appends));
        }
    }
}
