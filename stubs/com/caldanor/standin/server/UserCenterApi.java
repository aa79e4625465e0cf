/*
 * Stand-in for the city app's backend: the user centre (usercenter/*), the wallet and Alipay
 * binding (finance/*), the foreigner check and the operation-side personal data and addresses.
 * Accounts, sessions and issued codes live in CityState. Secrets arrive already hashed or encrypted
 * by the app; they are stored and compared exactly as sent. /standin/mail/open plays the user opening a mailed binding link.
 */
package com.caldanor.standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class UserCenterApi {
    private final CityServer s;
    private final CityState st;

    UserCenterApi(CityServer s) {
        this.s = s;
        this.st = s.state;
    }

    void register() {
        s.route(this::checkToken, "/usercenter/access/checkToken.v.2.0");
        s.route(r -> {
            CityState.Account a = st.account(r.token());
            st.pushTokens.put(r.p("deviceToken"), r.p("pushToken"));
            if (a != null) a.pushToken = r.p("pushToken");
            return s.ok(null);
        }, "/usercenter/access/updatePushTokenByDeviceToken.v.2.0");
        s.route(this::sendCode, "/usercenter/dazhou/sendVerificationCode", "/usercenter/city/sendVerificationCode",
                "/usercenter/user/sendVerifyCodeForModifyPhoneNo.v.2.0");
        s.route(r -> {
            String phone = phone(r.any("newPhoneNo"));
            if (st.byPhone(phone) != null) return s.fail("2210", "手机已注册");
            return st.issue(phone, "updatePhone", "sms") == null ? s.fail("2204", "短信重发间隔少于60s") : s.ok(null);
        }, "/usercenter/user/getMsgCodeForCheckNewPhoneNo");
        s.route(r -> st.codeMatches(phone(r.p("mobilePhone")), r.p("verifyCode")) ? s.ok(null)
                : s.fail("2205", "验证码验证失败"), "/usercenter/dazhou/validPhoneMsgCode");
        s.route(r -> s.ok(exists(phone(r.any("mobilePhone", "mobile"))) ? 1 : 0),
                "/usercenter/dazhou/checkUserExist", "/usercenter/city/checkUserExist");
        s.route(this::custLogin, "/usercenter/dazhou/custLogin", "/usercenter/region/custLogin",
                "/usercenter/thirdLogin/custAlipayLogin");
        s.route(this::register, "/usercenter/dazhou/userRegister");
        s.route(this::corporateRegister, "/usercenter/dazhou/corporateRegister");
        s.route(this::corporateLogin, "/usercenter/dazhou/corporatelogin");
        s.route(r -> {
            CityState.Account a = byCorporate(plain(r.p("corporateCode")));
            return a == null ? s.fail("2000", "用户信息不存在") : s.ok(st.map("legalPhone", a.phone));
        }, "/usercenter/dazhou/getCorporateMobilePhone");
        s.route(this::resetPassword, "/usercenter/dazhou/updatePassword", "/usercenter/dazhou/corporateUpdatePassword",
                "/usercenter/city/updatePassword", "/usercenter/city/corporateUpdatePassword", "/usercenter/user/reSetPassword.v.2.0");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String old = r.p("oldPassWord");
            if (!a.password.isEmpty() && !a.password.equals(old)) return s.fail("2401", "原密码错误");
            a.password = r.p("newPassWord");
            return s.ok(null);
        }, "/usercenter/user/changePassword.v.2.0");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (!st.useCode(a.phone, r.any("msgCode", "verifyCode"))) return s.fail("2205", "验证码验证失败");
            a.password = r.any("password", "passWord");
            return s.ok(null);
        }, "/usercenter/user/setPwd");
        s.route(r -> {
            CityState.Account a = s.need(r);
            Map<String, Object> m = s.ok(a.password.equals(r.any("password", "passWord")));
            // the callers show the message when data is false
            if (Boolean.FALSE.equals(m.get("data"))) m.put("message", "密码错误");
            return m;
        }, "/usercenter/dazhou/checkPassword", "/usercenter/checkPassword",
                "/usercenter/user/checkPwdForLogout", "/usercenter/user/checkPwdForModifyPhoneNo.v.2.0");
        // AccountPresenter.verifyPwd (change phone) takes any 0000 as a pass and reads a wrong password as 2403
        s.route(r -> s.need(r).password.equals(r.any("password", "passWord")) ? s.ok(true) : s.fail("2403", "密码错误"),
                "/usercenter/city/checkPassword");
        s.route(this::checkPwdForBindEmail, "/usercenter/user/checkPwdForBindEmail.v.2.0");
        s.route(this::updatePhone, "/usercenter/dazhou/updatePhone", "/usercenter/city/updatePhone",
                "/usercenter/user/resetPhoneNoAndPwd");
        s.route(this::thirdBind, "/usercenter/dazhou/appThirdUserBind", "/usercenter/city/appThirdUserBind");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String id = r.any("unionId", "openId");
            CityState.Account other = st.byThirdId(id, "");
            if (other != null && other != a) return s.fail("2001", "该微信已绑定其他账号");
            a.weixinId = id;
            a.unionId = r.p("unionId");
            if (r.has("vxHeadImgUrl") && a.imgUrl.isEmpty()) a.imgUrl = r.p("vxHeadImgUrl");
            return s.ok(null);
        }, "/usercenter/wechat/bindForLoginStatus", "/usercenter/wechat/oneClickBind");
        s.route(r -> s.ok(!s.need(r).weixinId.isEmpty()), "/usercenter/wechat/isBinded");
        s.route(r -> {
            CityState.Account a = s.need(r);
            a.weixinId = "";
            a.unionId = "";
            return s.ok(null);
        }, "/usercenter/wechat/unBindForLoginStatus");
        s.route(r -> s.ok(st.map("isNeedBind", st.byThirdId(r.p("openId"), "") == null)), "/usercenter/wechat/isNeedBind");
        // Carrier one-tap login needs the carrier's authentication server, which cannot be had.
        s.route(r -> s.fail("2402", "本机号码认证不可用"), "/usercenter/oneClickLogin/oneClickLogin");
        s.route(this::fingerprint, "/usercenter/dazhou/fingerprintBinding", "/usercenter/region/fingerprintBinding",
                "/usercenter/dazhou/fingerprintLogin");
        s.route(this::faceToken, "/usercenter/user/getTokenForFaceCheck");
        s.route(this::faceLogin, "/usercenter/dazhou/faceLogin");
        s.route(this::realNameAuth, "/usercenter/dazhou/realNameAuth");
        // After a duplicate-ID refusal the user releases the ID from the account that holds it.
        s.route(r -> {
            CityState.Account a = s.need(r);
            CityState.Account holder = null;
            for (CityState.Account o : st.accounts.values()) {
                if (!o.cancelled && !o.idCard.isEmpty() && plain(o.idCard).equals(plain(r.p("idCard"))) && (holder == null || o != a)) holder = o;
            }
            if (holder == null) return s.fail("2603", "认证失败，未找到身份证信息");
            holder.idCard = "";
            holder.realName = "";
            holder.faceVerified = false;
            return s.ok(null);
        }, "/usercenter/dazhou/untieIdCard");
        s.route(r -> faceMatches(r) ? s.ok(true) : s.fail("2605", "人脸核验未通过"),
                "/usercenter/user/faceCheckForApp");
        s.route(r -> {
            if (st.byPhone(phone(r.p("mobilePhone"))) == null) s.need(r);
            return faceMatches(r) ? s.ok(st.newToken()) : s.fail("2605", "人脸核验未通过");
        }, "/usercenter/user/faceCheckForPwd");
        s.route(this::personal, "/usercenter/dazhou/getPersonalData.V.2.0", "/usercenter/city/getPersonalData.V.2.0",
                "/usercenter/region/getPersonalData.V.2.0");
        s.route(this::changeInfo, "/usercenter/userV21/changeNickName");
        s.route(r -> {
            CityState.Account a = s.need(r);
            byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (img == null || img.length == 0) return s.fail("0001", "请选择头像图片");
            a.imgUrl = s.keepUpload("head" + a.id + ".png", img);
            return s.ok(st.map("imageUrl", a.imgUrl));
        }, "/usercenter/userV21/changeUserHeadPortrait");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String acc = r.any("cityAccount");
            for (CityState.Account o : st.accounts.values()) {
                if (o != a && acc.equals(o.cityAccount)) return s.fail("0001", "该城市号已被使用");
            }
            if (!a.cityAccount.isEmpty()) return s.fail("0001", "城市号只能设置一次");
            a.cityAccount = acc;
            return s.ok(null);
        }, "/usercenter/user/setCityAccount.v.2.0");
        s.route(r -> {
            for (CityState.Account o : st.accounts.values()) {
                if (!o.cityAccount.isEmpty() && o.cityAccount.equals(r.p("cityAccount"))) return s.ok(o.phone);
            }
            return s.fail("2000", "用户信息不存在");
        }, "/usercenter/user/getMobilePhoneByCityAccount");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return s.ok(st.map("findPwByMsg", a.findPwByMsg, "loginByMsg", a.loginByMsg));
        }, "/usercenter/user/getSecurity.v.2.0");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (r.has("loginByMsg")) a.loginByMsg = r.p("loginByMsg");
            if (r.has("findPwByMsg")) a.findPwByMsg = r.p("findPwByMsg");
            return s.ok(null);
        }, "/usercenter/user/setSecurity.v.2.0");
        s.route(r -> s.ok(!s.need(r).walletPassword.isEmpty()), "/usercenter/user/isPwdSet");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return s.ok(st.map("hasEmail", a.email.isEmpty() ? "0" : "1", "email", a.email));
        }, "/usercenter/user/getEmailBindInfo.v.2.0");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return s.ok(st.map("isRealName", !a.idCard.isEmpty(), "isBindingEmail", !a.email.isEmpty()));
        }, "/usercenter/user/isUserRealNameAndBindingEmail");
        s.route(this::sendMailCode, "/usercenter/user/sendEmailVerificationCode.v.2.0");
        s.route(this::openMailLink, "/standin/mail/open");
        s.route(r -> {
            s.need(r).cityCode = r.p("cityCode");
            return s.ok(null);
        }, "/usercenter/user/updateCurrentCityCode");
        s.route(r -> {
            st.footprints.add(st.map("custId", r.p("custId"), "cityCode", r.p("cityCode"), "time", st.now()));
            return s.ok(null);
        }, "/usercenter/burialPoint/addCustFootPrint");
        s.route(r -> {
            CityState.Account a = s.need(r);
            boolean verified = !a.idCard.isEmpty();
            return s.ok(st.map("isNeed", verified ? "1" : "0", "isNeedPassword", a.walletPassword.isEmpty() ? "0" : "1",
                    "url", str(s.content("licence"), "url")));
        }, "/usercenter/burialPoint/getMyQRCodeIfPwd");
        s.route(r -> s.ok(st.map("gotoUrl", str(s.content("licence"), "url"))), "/usercenter/burialPoint/getIsShowQRCode");
        s.route(r -> {
            st.footprints.add(st.map("uniqueId", r.p("uniqueId"), "custId", r.p("custId"), "type", r.p("type")));
            return s.ok(null);
        }, "/usercenter/uniqueDevice/create");
        s.route(r -> {
            String phone = phone(r.p("mobile"));
            if (!st.codeMatches(phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
            return s.ok(st.map("isNew", !exists(phone)));
        }, "/usercenter/user/checkUserIsNew.v.2.0");
        s.route(this::cancelByPassword, "/usercenter/dazhou/cancellationByPassword");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (!st.useCode(a.phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
            return cancel(a);
        }, "/usercenter/cancellation/cancellationByVerifyCode");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (a.idCard.isEmpty() || !plain(a.idCard).equals(plain(r.p("idCard"))) || !a.realName.equals(r.any("name", "realName"))) {
                return s.fail("2603", "姓名或身份证号不一致");
            }
            return cancel(a);
        }, "/usercenter/cancellation/cancellationByIdCard");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (!faceMatches(r) || !plain(a.idCard).equals(plain(r.p("idCard")))) return s.fail("2605", "人脸核验未通过");
            return cancel(a);
        }, "/usercenter/cancellation/cancellationByFaceCheck");
        s.route(r -> {
            for (CityState.Account o : st.accounts.values()) {
                if (!o.cancelled && !o.idCard.isEmpty() && plain(o.idCard).equals(plain(r.p("idCard")))) {
                    return s.ok(st.map("isExist", true, "mobilePhone", mask(o.phone), "imgUrl", o.imgUrl));
                }
            }
            return s.ok(st.map("isExist", false));
        }, "/usercenter/userV21/getCustInfoByIdCard");
        s.route(r -> {
            CityState.Account a = s.need(r);
            String phone = phone(r.p("mobile"));
            if (!phone.equals(a.phone)) return s.fail("0001", "手机号与账号不一致");
            a.realName = r.p("realName");
            a.idCard = plain(r.p("idCard"));
            // NormalAccountVerifyPresenter reads markInfo and AccountSecurityInfo (JSON texts, its VerifyBean) from data
            return s.ok(st.map("markInfo", CityServer.GSON.toJson(st.map("mark", 0, "isPop", false)),
                    "AccountSecurityInfo", CityServer.GSON.toJson(st.map("custName", a.realName, "idCard", a.idCard,
                            "checkPhone", a.phone, "isRealName", "1", "phoneRealNameCheck", true, "faceRealNameCheck", a.faceVerified))));
        }, "/usercenter/userV21/phoneCheck");
        s.route(r -> {
            s.need(r);
            return r.has("bankCard") || r.has("cardNo") ? s.ok(true) : s.fail("0001", "银行卡信息不完整");
        }, "/usercenter/user/bankCardCheck.v.2.0");
        s.route(r -> s.ok(st.map("tagId", r.any("tagId", "uid"), "chain", s.content("nfc"))), "/usercenter/nfc/getNfcInduceCloudChain");
        s.route(r -> {
            String name = r.p("name");
            String id = plain(r.p("idCard"));
            if (name.isEmpty() || id.isEmpty()) return s.fail("0001", "请填写姓名和证件号");
            // A foreigner's permanent residence ID: three letters and twelve digits, or (since 2023)
            // eighteen characters opening with 9, which no resident ID's province code does.
            boolean foreigner = id.matches("[A-Za-z]{3}\\d{12}") || id.matches("9\\d{16}[0-9Xx]");
            // The codes as the two callers read them: 0000 not a foreigner; 0009 a foreigner with no
            // foreigner authentication on record (AccountHomePresenterImpl: yes; MinePresenter: status 3).
            // 0007, an authenticated foreigner (MinePresenter's yes), needs that authentication, which
            // no caller here performs.
            return foreigner ? s.fail("0009", "外籍人士，未完成外籍人士认证") : s.ok(false);
        }, "/foreignersauthentication/foreignerAuthentic/judgeForeigner");

        // wallet
        s.route(r -> s.ok(wallet(s.need(r))), "/finance/wallet/getMyWallet");
        s.route(this::setWalletPassword, "/finance/wallet/setWalletPassword", "/finance/wallet/setWalletPasswordV1");
        s.route(r -> {
            CityState.Account a = s.need(r);
            // A reset follows a code mailed for it (findWalletPassword) or texted by /finance/wallet/getVerifyCode;
            // the app checks the code on its own screen first, so here the code need only be live (or match, if sent).
            String to = null;
            for (String[] c : new String[][]{{a.email, "findWalletPassword"}, {a.phone, "wallet"}}) {
                CityState.IssuedCode code = c[0].isEmpty() ? null : st.codes.get(c[0]);
                if (code != null && c[1].equals(code.type) && st.now() - code.sentAt <= CityState.CODE_TTL_MS
                        && (!r.has("verifyCode") || code.code.equals(r.p("verifyCode")))) {
                    to = c[0];
                }
            }
            if (to == null) return s.fail("2205", "验证码验证失败");
            if (r.p("newPassword").isEmpty()) return s.fail("0001", "请输入新密码");
            st.codes.remove(to);
            a.walletPassword = r.p("newPassword");
            a.payFailures = 0;
            return s.ok(null);
        }, "/finance/wallet/resetWalletPassword");
        s.route(r -> {
            CityState.Account a = s.need(r);
            if (!a.alipayBound) return s.fail("0601", "未绑定支付宝");
            if (r.p("inputPassword").isEmpty()) return s.fail("0601", "请输入密码");
            a.alipayBound = false;
            a.alipayId = "";
            return s.ok(null);
        }, "/finance/wallet/unbound");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return st.issue(a.phone, "wallet", "sms") == null ? s.fail("2204", "短信重发间隔少于60s") : s.ok(null);
        }, "/finance/wallet/getVerifyCode");
        s.route(r -> {
            CityState.Account a = s.need(r);
            return st.codeMatches(a.phone, r.p("verifyCode")) ? s.ok(null) : s.fail("2205", "验证码验证失败");
        }, "/finance/wallet/checkVerifyCode");
        s.route(r -> s.ok(s.content("alipayAuth")), "/finance/alipayAuth/getAlipayAuthInfo", "/usercenter/alipayAuth/getAlipayAuthInfo");
        // The auth code comes from the Alipay app; the stand-in takes it as the Alipay user id.
        s.route(r -> {
            CityState.Account a = s.need(r);
            String code = r.p("authCode");
            if (code.isEmpty()) return s.fail("0609", "支付宝授权失败");
            CityState.Account other = st.byThirdId("", code);
            if (other != null && other != a) return s.fail("0611", "该支付宝已绑定其他账号");
            a.alipayId = code;
            a.alipayBound = true;
            return s.ok(wallet(a));
        }, "/finance/alipayAuth/authUser");

        // operation side of the account
        s.route(r -> {
            CityState.Account a = s.need(r);
            Map<String, Object> m = new LinkedHashMap<>();
            // AppPersonalBean: whether the user has an address / has opened the invoice assistant (the
            // stand-in keeps no invoice titles), and where the assistant opens
            m.put("consigneeAddress", !a.addresses.isEmpty());
            m.put("invoiceAssistant", false);
            m.put("invoiceUrl", str(s.content("invoice"), "url"));
            return s.ok(m);
        }, "/operation/app/getPersonalData.V.2.0");
        s.route(r -> s.ok(st.map("isAdvertUser", false, "uniqueId", r.p("uniqueId"))), "/operation/app/isAdvertUser");
        s.route(r -> {
            CityState.Account a = s.need(r);
            synchronized (a.addresses) {
                return s.ok(new ArrayList<>(a.addresses));
            }
        }, "/operation/consigneeAddress/getAddressesByCustId");
        s.route(this::editAddress, "/operation/consigneeAddress/edit");
        s.route(r -> {
            CityState.Account a = s.need(r);
            synchronized (a.addresses) {
                boolean removed = a.addresses.removeIf(m -> String.valueOf(m.get("id")).equals(r.p("id")));
                return removed ? s.ok(null) : s.fail("0001", "地址不存在");
            }
        }, "/operation/consigneeAddress/remove");
    }

    // ---- helpers ----

    private boolean exists(String phone) {
        CityState.Account a = st.byPhone(phone);
        return a != null && !a.cancelled;
    }

    /**
     * A phone number as sent: in clear, or encrypted by the app. The stand-in decrypts with the keys the
     * app is built with (AESUtils' local key; LoginCheckPresenter's for fingerprint and face login) and any further keys the operator gives it
     * (-Dicity.standin.aesKey=K1[,K2...]); AES/ECB/PKCS5Padding, key bytes UTF-8, zero-padded to 16, value Base64.
     */
    String phone(String value) {
        return plain(value);
    }

    static String plain(String value) {
        if (value == null) return "";
        String v = value.trim();
        if (v.matches("\\+?\\d{5,15}")) return v;
        for (String key : (appKey("com.caldanor.icity.base.util.AESUtils", "LOCAL_KEY") + ","
                + appKey("com.caldanor.comp_user_center.loginregister.presenter.LoginCheckPresenter", "PHONE_KEY") + ","
                + System.getProperty("icity.standin.aesKey", "")).split(",")) {
            if (key.isEmpty()) continue;
            try {
                byte[] k = new byte[16];
                byte[] kb = key.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
                return new String(c.doFinal(Base64.getMimeDecoder().decode(v)), StandardCharsets.UTF_8).trim();
            } catch (Exception e) {
                // not this key: try the next
            }
        }
        return v;
    }

    /** One of the app's own keys, read where the app keeps it; empty when the app's classes are not on the class path. */
    private static String appKey(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return "";
        }
    }

    private CityState.Account byCorporate(String code) {
        if (code.isEmpty()) return null;
        for (CityState.Account a : st.accounts.values()) {
            if (code.equals(a.corporateCode)) return a;
        }
        return null;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static String str(com.google.gson.JsonElement e, String key) {
        if (e == null || !e.isJsonObject()) return "";
        com.google.gson.JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** The LoginBean the app stores on login. */
    Map<String, Object> loginData(CityState.Account a, CityState.Session ses) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessToken", st.map("accessToken", ses.token, "deviceId", Math.abs(ses.deviceId.hashCode() % 100000), "scope", ses.scope));
        m.put("customer", customer(a));
        m.put("isBindingWx", !a.weixinId.isEmpty());
        m.put("isBindingZfb", a.alipayBound || !a.alipayId.isEmpty());
        m.put("faceRealNameCheck", a.faceVerified);
        m.put("phoneRealNameCheck", !a.idCard.isEmpty());
        m.put("check", st.map("idCard", a.idCard, "custName", a.realName));
        if (!a.corporateCode.isEmpty()) {
            m.put("corporate", st.map("corporateCode", a.corporateCode, "corporateName", a.corporateName, "custId", a.id,
                    "mobilePhone", a.phone, "loginName", a.corporateCode, "id", a.id, "isRealName", "0"));
        }
        return m;
    }

    private Map<String, Object> customer(CityState.Account a) {
        return st.map("id", a.id, "mobilePhone", a.phone, "unionId", a.unionId, "isLegalPerson", !a.corporateCode.isEmpty(),
                "isGovUser", false, "imgUrl", a.imgUrl, "cityAccount", a.cityAccount, "idCard", a.idCard,
                "custName", a.realName, "nickName", a.nickName);
    }

    private Map<String, Object> personal(Req r) {
        CityState.Account a = s.need(r);
        Map<String, Object> m = customer(a);
        m.put("custId", a.id);
        m.put("countId", a.id);
        m.put("realName", a.realName);
        m.put("sex", a.gender);
        m.put("gender", a.gender);
        m.put("birthday", a.birthday);
        m.put("email", a.email);
        m.put("canModify", a.cityAccount.isEmpty());
        m.put("isBindingWx", !a.weixinId.isEmpty());
        m.put("isBindingZfb", a.alipayBound);
        m.put("authLevel", a.faceVerified ? "4" : a.idCard.isEmpty() ? "0" : "2");
        CityState.Session last = lastLogins.get(a.id);
        if (last != null) {
            m.put("custRecentlyLoginInfo", st.map("lastLoginTime",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date(last.created)),
                    "lastLoginLocation", cityName(last.cityCode), "lastLoginModel", last.os));
        }
        return s.ok(m);
    }

    /** Each account's latest login. */
    private final Map<Integer, CityState.Session> lastLogins = new java.util.concurrent.ConcurrentHashMap<>();

    /** The city's name from the stand-in's city list, or its code when the list has no such city. */
    private String cityName(String code) {
        for (com.google.gson.JsonElement e : s.content("cities").getAsJsonArray()) {
            if (code.equals(str(e.getAsJsonObject(), "cityCode"))) return str(e.getAsJsonObject(), "cityName");
        }
        return code;
    }

    private Map<String, Object> wallet(CityState.Account a) {
        return st.map("hasWalletPassword", !a.walletPassword.isEmpty(), "alipayBinding", a.alipayBound,
                "alipayId", a.alipayId, "balance", "0.00");
    }

    private Map<String, Object> login(CityState.Account a, Req r) {
        if (a.cancelled) return s.fail("2008", "用户注销中");
        CityState.Session old = st.sessions.get(r.token());
        if (old != null && old.accountId == null) st.sessions.remove(old.token);
        CityState.Session ses = st.newSession(a.id, r.any("deviceToken", "deviceId"));
        ses.os = r.headers.getOrDefault("os", "");
        ses.cityCode = r.headers.getOrDefault("citycode", "");
        lastLogins.put(a.id, ses);
        return s.ok(loginData(a, ses));
    }

    // ---- handlers ----

    private Object checkToken(Req r) {
        String token = r.token();
        boolean off = false;
        for (String k : new String[]{"status", "type", "flag", "state", "operate", "loginStatus"}) {
            if ("off".equalsIgnoreCase(r.p(k))) off = true;
        }
        CityState.Session ses = token.isEmpty() ? null : st.sessions.get(token);
        if (off && ses != null) st.sessions.remove(token);
        if (off || ses == null || (ses.accountId != null && st.account(token) == null)) {
            if (ses != null) st.sessions.remove(token);
            ses = st.newSession(null, r.any("deviceToken", "deviceId"));
        }
        return s.ok(st.map("access_token", ses.token, "scope", ses.scope, "isSwitch", str(s.content("settings"), "isSwitch")));
    }

    private Object sendCode(Req r) {
        String phone = phone(r.any("mobilePhone", "mobile", "phone"));
        if (!phone.matches("\\+?\\d{5,15}")) return s.fail("2201", "手机号码格式不正确");
        String type = r.p("type");
        CityState.Account a = st.byPhone(phone);
        boolean known = a != null && !a.cancelled;
        if (r.path.startsWith("/usercenter/city/") || type.equals("register") || type.equals("bindMobilePhone")
                || type.equals("updatePhone") && r.path.contains("ModifyPhone")) {
            // a new number: it must not belong to an account yet
            if (known && (r.path.startsWith("/usercenter/city/") || type.equals("register"))) return s.fail("2210", "手机已注册");
        } else if (!known && !type.equals("bindMobilePhone")) {
            return s.fail("2401", "该手机号尚未注册");
        }
        if (known && "login".equals(type) && "0".equals(a.loginByMsg)) return s.fail("2608", "该账户关闭了短信登录功能");
        if (known && "findPassword".equals(type) && "0".equals(a.findPwByMsg)) return s.fail("2609", "该账户关闭了短信找回密码功能");
        return st.issue(phone, type, "sms") == null ? s.fail("2204", "短信重发间隔少于60s") : s.ok(null);
    }

    /** Addresses mailed a binding link that the user has not opened yet, by account id. */
    private final Map<Integer, String> pendingMail = new java.util.concurrent.ConcurrentHashMap<>();

    private Object sendMailCode(Req r) {
        CityState.Account a = s.need(r);
        String email = r.p("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return s.fail("2208", "电子邮箱格式不正确");
        if ("findWalletPassword".equals(r.p("type")) && !email.equals(a.email)) return s.fail("2603", "邮箱与绑定邮箱不一致");
        if (st.issue(email, r.p("type"), "mail") == null) return s.fail("2209", "邮件发送过于频繁");
        // binding and rebinding mail a link; the address is bound once the user opens it (/standin/mail/open)
        if (r.p("type").endsWith("inding")) pendingMail.put(a.id, email);
        return s.ok(null);
    }

    /** The user opens the binding link from the mail: the code it carries binds the address. */
    private Object openMailLink(Req r) {
        String email = r.p("email");
        for (Map.Entry<Integer, String> e : pendingMail.entrySet()) {
            if (e.getValue().equals(email) && st.useCode(email, r.p("code"))) {
                st.accounts.get(e.getKey()).email = email;
                pendingMail.remove(e.getKey());
                return s.ok(null);
            }
        }
        return s.fail("2205", "链接已失效");
    }

    private Object custLogin(Req r) {
        String weixinId = r.p("weixinId");
        String alipayId = r.p("alipayId");
        String phoneSent = r.any("mobilePhone", "mobile");
        if (phoneSent.isEmpty()) {
            if (weixinId.isEmpty() && alipayId.isEmpty()) return s.fail("2201", "请输入手机号");
            CityState.Account a = st.byThirdId(weixinId, alipayId);
            if (a == null) return weixinId.isEmpty() ? s.fail("2001", "支付宝未绑定手机号") : s.fail("2002", "微信未绑定手机号");
            return login(a, r);
        }
        String phone = phone(phoneSent);
        CityState.Account a = st.byPhone(phone);
        if (a == null) return s.fail("2000", "用户信息不存在");
        if (a.cancelled) return s.fail("2008", "用户注销中");
        String code = r.p("verifyCode");
        if (!code.isEmpty()) {
            if ("0".equals(a.loginByMsg)) return s.fail("2608", "该账户关闭了短信登录功能");
            if (!st.useCode(phone, code)) return s.fail("2205", "验证码验证失败");
        } else if (a.password.isEmpty() || !a.password.equals(r.p("password"))) {
            return s.fail("2401", "用户名或密码错误");
        }
        if (!weixinId.isEmpty()) a.weixinId = weixinId;
        if (!alipayId.isEmpty()) {
            a.alipayId = alipayId;
            a.alipayBound = true;
        }
        return login(a, r);
    }

    private Object register(Req r) {
        String phone = phone(r.p("mobilePhone"));
        if (exists(phone)) return s.fail("2215", "注册失败，手机已经注册");
        if (!st.useCode(phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
        if (r.p("password").isEmpty()) return s.fail("2003", "请设置您的新密码");
        CityState.Account old = st.byPhone(phone);
        if (old != null) st.accounts.remove(old.id);
        CityState.Account a = st.createAccount(phone, r.p("password"));
        a.unionId = r.p("unionId");
        if (!r.p("weixinId").isEmpty() || !a.unionId.isEmpty()) a.weixinId = r.any("weixinId", "unionId");
        if (r.has("alipayId")) {
            a.alipayId = r.p("alipayId");
            a.alipayBound = true;
        }
        ServiceApi.welcome(s, a);
        return login(a, r);
    }

    private Object corporateRegister(Req r) {
        String phone = phone(r.p("mobilePhone"));
        String corp = plain(r.p("corporateCode"));
        if (corp.isEmpty() || r.p("corporateName").isEmpty()) return s.fail("0001", "请填写企业信息");
        if (byCorporate(corp) != null) return s.fail("2215", "注册失败，该企业已经注册");
        if (!st.useCode(phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
        CityState.Account a = st.createAccount(phone, r.p("password"));
        a.corporateCode = corp;
        a.corporateName = r.p("corporateName");
        a.realName = r.p("representativeName");
        a.idCard = r.p("representativeCardNo");
        ServiceApi.welcome(s, a);
        return login(a, r);
    }

    private Object corporateLogin(Req r) {
        CityState.Account a = byCorporate(plain(r.p("corporateCode")));
        if (a == null) return s.fail("2000", "用户信息不存在");
        if (a.cancelled) return s.fail("2008", "用户注销中");
        if (!a.password.equals(r.p("password"))) return s.fail("2401", "用户名或密码错误");
        return login(a, r);
    }

    private Object resetPassword(Req r) {
        CityState.Account a;
        if (r.path.contains("corporate") && r.has("corporateCode")) {
            a = byCorporate(plain(r.p("corporateCode")));
        } else {
            String phone = phone(r.any("mobilePhone", "mobile"));
            a = phone.isEmpty() ? st.account(r.token()) : st.byPhone(phone);
        }
        if (a == null || a.cancelled) return s.fail("2000", "用户信息不存在");
        if (r.path.startsWith("/usercenter/dazhou/") && "0".equals(a.findPwByMsg) && "findPassword".equals(r.p("type"))) {
            return s.fail("2609", "该账户关闭了短信找回密码功能");
        }
        String code = r.p("verifyCode");
        if (!code.isEmpty() || !r.path.endsWith("reSetPassword.v.2.0")) {
            if (!st.useCode(a.phone, code)) return s.fail("2205", "验证码验证失败");
        } else if (st.account(r.token()) != a) {
            throw new CityServer.NotLoggedIn();
        }
        String pwd = r.any("password", "passWord", "newPassword");
        if (pwd.isEmpty()) return s.fail("2003", "请设置您的新密码");
        if (pwd.equals(a.password)) return s.fail("2004", "重置密码失败，同一密码不能连续使用");
        a.password = pwd;
        // Other devices are signed out; the caller gets a login session (the app logs in again when
        // data.accessToken.scope is "login"), keeping its own when it was already logged in.
        CityState.Session mine = st.account(r.token()) == a ? st.sessions.get(r.token()) : null;
        st.endSessionsOf(a.id);
        if (mine != null) {
            st.sessions.put(mine.token, mine);
        } else {
            mine = st.newSession(a.id, r.p("deviceToken"));
        }
        return s.ok(loginData(a, mine));
    }

    private Object checkPwdForBindEmail(Req r) {
        CityState.Account a = s.need(r);
        boolean okPwd = a.password.equals(r.p("passWord")) || a.password.equals(r.p("password"));
        // both callers (e-mail binding, licence code) read checkPWD as 1/0 and isBinding as a string:
        // 0 none, 1 link mailed and not opened, 2 bound, 3 bound with a new address's link not opened
        String pending = pendingMail.getOrDefault(a.id, "");
        String binding = a.email.isEmpty() ? (pending.isEmpty() ? "0" : "1") : (pending.isEmpty() ? "2" : "3");
        return s.ok(st.map("checkPWD", okPwd ? 1 : 0, "email", a.email.isEmpty() ? pending : a.email, "isBinding", binding,
                "newEmail", a.email.isEmpty() ? "" : pending));
    }

    private Object updatePhone(Req r) {
        CityState.Account a = s.need(r);
        String phone = phone(r.any("mobilePhone", "newPhoneNo", "mobile"));
        if (exists(phone)) return s.fail("2210", "手机已注册");
        if (!st.useCode(phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
        a.phone = phone;
        if (r.has("password")) a.password = r.p("password");
        return s.ok(customer(a));
    }

    private Object thirdBind(Req r) {
        String phone = phone(r.p("mobilePhone"));
        CityState.Account a = st.account(r.token());
        if (a == null || !phone.equals(a.phone)) {
            // binding from the login side: the phone's owner proves it with a code
            a = st.byPhone(phone);
            if (a == null || a.cancelled) return s.fail("2000", "用户信息不存在");
            if (r.has("verifyCode") && !st.useCode(phone, r.p("verifyCode"))) return s.fail("2205", "验证码验证失败");
            if (!r.has("verifyCode") && st.account(r.token()) == null) throw new CityServer.NotLoggedIn();
        }
        String wx = r.any("weixinId", "unionId", "openId");
        String ali = r.p("alipayId");
        CityState.Account other = st.byThirdId(wx, ali);
        if (other == null && r.has("openId")) other = st.byThirdId(r.p("openId"), "");
        if (other != null && other != a) return s.fail("2001", "该第三方账号已绑定其他手机号");
        if (!wx.isEmpty()) a.weixinId = r.has("openId") ? r.p("openId") : wx;
        if (r.has("unionId")) a.unionId = r.p("unionId");
        if (r.has("vxHeadImgUrl") && a.imgUrl.isEmpty()) a.imgUrl = r.p("vxHeadImgUrl");
        if (!ali.isEmpty()) {
            a.alipayId = ali;
            a.alipayBound = true;
        }
        return st.account(r.token()) == a ? s.ok(null) : login(a, r);
    }

    /** Devices on which each account has switched fingerprint login on. */
    private final Map<Integer, java.util.Set<String>> fingerDevices = new java.util.concurrent.ConcurrentHashMap<>();

    private Object fingerprint(Req r) {
        if (r.path.endsWith("fingerprintLogin")) {
            // The device's sensor has matched; the account must have switched fingerprint login on for this device.
            CityState.Account a = st.byPhone(phone(r.p("mobilePhone")));
            if (a == null) return s.fail("2000", "用户信息不存在");
            java.util.Set<String> devices = fingerDevices.get(a.id);
            if (devices == null || !devices.contains(r.p("deviceToken"))) return s.fail("2401", "该设备未开通指纹登录");
            return login(a, r);
        }
        CityState.Account a = s.need(r);
        CityState.Session ses = st.sessions.get(r.token());
        String device = r.any("deviceToken").isEmpty() ? ses.deviceId : r.p("deviceToken");
        java.util.Set<String> devices = fingerDevices.computeIfAbsent(a.id, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if ("1".equals(r.p("type")) || "true".equals(r.p("type"))) {
            if (device.isEmpty()) return s.fail("2413", "设备标识缺失");
            devices.add(device);
        } else {
            devices.remove(device);
        }
        return s.ok(null);
    }

    private Object faceToken(Req r) {
        if (r.p("idCard").isEmpty() || r.any("realName", "name").isEmpty()) {
            // face login: the account comes from the session or the phone
            CityState.Account a = st.account(r.token());
            if (a == null) a = st.byPhone(phone(r.p("mobilePhone")));
            if (a == null || a.idCard.isEmpty()) return s.fail("2603", "认证失败，未找到身份证信息");
            String t = st.newToken();
            st.faceTokens.put(t, a.realName + "|" + a.idCard);
            return s.ok(st.map("biz_token", t));
        }
        String t = st.newToken();
        st.faceTokens.put(t, r.any("realName", "name") + "|" + r.p("idCard"));
        return s.ok(st.map("biz_token", t));
    }

    /** The liveness result itself comes from the face vendor's SDK: the stand-in checks the token it issued. */
    private boolean faceMatches(Req r) {
        String who = st.faceTokens.get(r.p("biz_token"));
        if (who == null || r.p("meglive_data").isEmpty()) return false;
        String idCard = r.p("idCard");
        return idCard.isEmpty() || who.endsWith("|" + idCard);
    }

    private Object faceLogin(Req r) {
        String who = st.faceTokens.remove(r.p("biz_token"));
        if (who == null || r.p("meglive_data").isEmpty()) return s.fail("2605", "人脸核验未通过");
        for (CityState.Account a : st.accounts.values()) {
            if (!a.cancelled && (a.realName + "|" + a.idCard).equals(who)) return login(a, r);
        }
        return s.fail("2000", "用户信息不存在");
    }

    private Object realNameAuth(Req r) {
        CityState.Account a = s.need(r);
        String name = r.any("realName", "name");
        String who = st.faceTokens.get(r.p("biz_token"));
        if (who == null || r.p("meglive_data").isEmpty() || !who.equals(name + "|" + r.p("idCard"))) {
            return s.fail("2605", "认证失败，人脸核验未通过");
        }
        for (CityState.Account o : st.accounts.values()) {
            // FaceAccountVerifyActivity offers the unbinding for a message naming 证件号码 and 不能重复
            if (o != a && !o.cancelled && plain(r.p("idCard")).equals(plain(o.idCard))) return s.fail("2602", "证件号码已被其他账号认证，不能重复认证");
        }
        st.faceTokens.remove(r.p("biz_token"));
        a.realName = name;
        a.idCard = r.p("idCard");
        a.faceVerified = true;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("isGovUser", false);
        d.put("govUser", "");
        d.put("markInfo", CityServer.GSON.toJson(st.map("mark", 0, "isPop", false)));
        d.put("AccountSecurityInfo", CityServer.GSON.toJson(st.map("realName", a.realName, "authLevel", "4")));
        return s.ok(d);
    }

    private Object changeInfo(Req r) {
        CityState.Account a = s.need(r);
        if (r.has("nickerName") || r.has("nickName")) {
            String nick = r.any("nickerName", "nickName");
            if (nick.length() > 20) return s.fail("0001", "昵称过长");
            a.nickName = nick;
        }
        if (r.has("gender")) a.gender = r.p("gender");
        if (r.has("birthday")) a.birthday = r.p("birthday");
        return s.ok(st.map("markInfo", st.map("mark", 0, "isPop", false)));
    }

    private Object cancelByPassword(Req r) {
        CityState.Account a = s.need(r);
        if (!a.password.equals(r.p("password"))) return s.fail("2401", "密码错误");
        return cancel(a);
    }

    private Object cancel(CityState.Account a) {
        a.cancelled = true;
        st.endSessionsOf(a.id);
        return s.ok(null);
    }

    private Object setWalletPassword(Req r) {
        CityState.Account a = s.need(r);
        String newPwd = r.p("newPassword");
        if (newPwd.isEmpty()) return s.fail("0001", "请输入新密码");
        if (r.has("oldPassword")) {
            if (!a.walletPassword.equals(r.p("oldPassword"))) return s.fail("0612", "原支付密码错误");
        } else if (!a.walletPassword.isEmpty() && !r.path.endsWith("V1")) {
            // Setting anew over an existing password needs the login password; the app hashes it with a
            // scheme other than the login form (see report), so only its presence can be checked.
            if (r.p("loginPassword").isEmpty()) return s.fail("2403", "请输入登录密码");
        } else if (!a.walletPassword.isEmpty()) {
            // V1 over an existing password follows the phone check: a live wallet code for the phone
            CityState.IssuedCode c = st.codes.get(a.phone);
            if (c == null || !"wallet".equals(c.type) || st.now() - c.sentAt > CityState.CODE_TTL_MS) {
                return s.fail("0612", "支付密码已设置");
            }
            st.codes.remove(a.phone);
        }
        a.walletPassword = newPwd;
        a.payFailures = 0;
        return s.ok(null);
    }

    private Object editAddress(Req r) {
        CityState.Account a = s.need(r);
        if (r.p("consigneeName").isEmpty() || r.p("consigneePhone").isEmpty() || r.p("detailAddress").isEmpty()) {
            return s.fail("0001", "请填写完整的收货信息");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"consigneeName", "consigneePhone", "province", "city", "zone", "detailAddress", "label", "isDefault"}) {
            m.put(k, r.p(k));
        }
        synchronized (a.addresses) {
            boolean isDefault = "1".equals(r.p("isDefault")) || "true".equals(r.p("isDefault"));
            if (isDefault) for (Map<String, Object> x : a.addresses) x.put("isDefault", "0");
            String id = r.p("id");
            if (!id.isEmpty()) {
                for (Map<String, Object> x : a.addresses) {
                    if (String.valueOf(x.get("id")).equals(id)) {
                        x.putAll(m);
                        return s.ok(x);
                    }
                }
                return s.fail("0001", "地址不存在");
            }
            m.put("id", st.newId());
            m.put("custId", a.id);
            a.addresses.add(m);
            return s.ok(m);
        }
    }

    static List<Object> list(Object... xs) {
        List<Object> l = new ArrayList<>();
        java.util.Collections.addAll(l, xs);
        return l;
    }
}
