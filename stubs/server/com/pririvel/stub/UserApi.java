/*
 * 碰头后台的替身 (stand-in) 的 /user/* 和客服消息接口: 验证码、注册登录、密码、资料、账号绑定、好友、新手礼包、反馈.
 */
package com.pririvel.stub;

import static com.pririvel.stub.StubServer.failIf;
import static com.pririvel.stub.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.stub.StubServer.Api;
import com.pririvel.stub.StubServer.ApiException;
import com.pririvel.stub.StubServer.Req;
import com.pririvel.stub.Store.Friend;
import com.pririvel.stub.Store.FriendRequest;
import com.pririvel.stub.Store.Msg;
import com.pririvel.stub.Store.User;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class UserApi
{
    /** 验证码有效期, 也是发送次数的统计窗口 */
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final long VERIFY_TOKEN_LIFE = 30 * 60 * 1000L;
    static final int MAX_SENDS = 3;
    static final int MAX_FAILS = 5;

    private static class Code
    {
        String code;
        long expires;
        int fails;
    }

    private static class VerifyToken
    {
        String account;
        long expires;
    }

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** 账号 -> 待验证的验证码 */
    private final Map<String, Code> codes = new HashMap<String, Code>();
    /** 账号 -> 发送时间 */
    private final Map<String, List<Long>> sends = new HashMap<String, List<Long>>();
    /** 账号 -> 最近一次发出的验证码 (短信内容) */
    final Map<String, String> sms = new HashMap<String, String>();
    private final Map<String, VerifyToken> verifyTokens = new HashMap<String, VerifyToken>();

    UserApi(Store store, Map<String, Api> apis)
    {
        this.store = store;
        apis.put("/user/queryUserByAccount", this::queryUserByAccount);
        apis.put("/user/sendVerifyCode", this::sendVerifyCode);
        apis.put("/user/checkVerifyCode", this::checkVerifyCode);
        apis.put("/user/login", this::login);
        apis.put("/user/threePartLogin", this::threePartLogin);
        apis.put("/user/setPassword", this::setPassword);
        apis.put("/user/modifyPassword", this::modifyPassword);
        apis.put("/user/queryUserPredefined", this::queryUserPredefined);
        apis.put("/user/queryUserById", r -> store.userJson(r.me, existing(r.id("userId"))));
        apis.put("/user/queryFriendById", this::queryFriendById);
        apis.put("/user/queryFriendByAccount", this::queryFriendByAccount);
        apis.put("/user/isFriend", r -> obj("isFriend", String.valueOf(store.friend(r.me, existing(r.id("userId")).id) != null)));
        apis.put("/user/modifyFriendType", this::modifyFriendType);
        apis.put("/user/modifyFriendMemo", this::modifyFriendMemo);
        apis.put("/user/queryFriend", this::queryFriend);
        apis.put("/user/countInviteFriend", this::countInviteFriend);
        apis.put("/user/queryApplyFriend", this::queryApplyFriend);
        apis.put("/user/applyFriend", this::applyFriend);
        apis.put("/user/acceptFriend", r -> answerFriend(r, "02"));
        apis.put("/user/refuseFriend", r -> answerFriend(r, "99"));
        apis.put("/user/loginUpdate", this::loginUpdate);
        apis.put("/user/modifyUserInfo", this::modifyUserInfo);
        apis.put("/user/bindAuthAccount", this::bindAuthAccount);
        apis.put("/user/setUserSessionCid", this::setCid);
        apis.put("/user/sendFeedback", this::sendFeedback);
        apis.put("/user/finishNewHand", this::finishNewHand);
        apis.put("/system/queryCustomerMsg", this::queryCustomerMsg);
        apis.put("/system/submitCustomerMsg", r -> msgJson(store.addMsg(r.me, r.need("msgContent"), false)));
    }

    private User existing(long id) throws ApiException
    {
        User u = store.user(id);
        failIf(u == null, "U05");
        return u;
    }

    // ---------------------------------------- 验证码 ----------------------------------------

    private Object queryUserByAccount(Req r) throws ApiException
    {
        User u = store.userByAccount(r.need("authType"), r.needEnc("authAccount"));
        failIf(u == null, "U05");
        return store.userJson(null, u);
    }

    /** 发送4位验证码 (记入 sms 并打印, 如同短信), 每个账号10分钟内最多3次 */
    private Object sendVerifyCode(Req r) throws ApiException
    {
        String type = r.need("authType");
        String account = r.needEnc("authAccount");
        failIf("MO".equals(type) && !account.matches("1\\d{10}"), "VC05");
        failIf("EM".equals(type) && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "VC06");
        long now = store.now();
        List<Long> times = sends.get(account);
        if (times == null)
        {
            times = new ArrayList<Long>();
            sends.put(account, times);
        }
        while (!times.isEmpty() && times.get(0) <= now - CODE_LIFE)
        {
            times.remove(0);
        }
        failIf(times.size() >= MAX_SENDS, "VC02");
        times.add(now);
        Code c = new Code();
        c.code = String.format("%04d", random.nextInt(10000));
        c.expires = now + CODE_LIFE;
        codes.put(account, c);
        sms.put(account, c.code);
        System.out.println("StubServer SMS to " + account + ": 验证码 " + c.code);
        return null;
    }

    /** 核对验证码, 正确时签发验证token (注册、找回密码、绑定时使用) */
    private Object checkVerifyCode(Req r) throws ApiException
    {
        String account = r.needEnc("authAccount");
        String input = r.need("verifyCode");
        Code c = codes.get(account);
        if (c == null || c.expires < store.now())
        {
            codes.remove(account);
            throw new ApiException("VC03", null);
        }
        if (!c.code.equals(input))
        {
            c.fails++;
            if (c.fails >= MAX_FAILS)
            {
                codes.remove(account);
            }
            throw new ApiException(c.fails >= MAX_FAILS ? "VC07" : "VC01", null);
        }
        codes.remove(account);
        VerifyToken t = new VerifyToken();
        t.account = account;
        t.expires = store.now() + VERIFY_TOKEN_LIFE;
        String token = UUID.randomUUID().toString().replace("-", "");
        verifyTokens.put(token, t);
        return obj("verifyToken", token);
    }

    /** 用掉一个验证token; 它须未过期, 且 (account 不为 null 时) 是为该账号签发的 */
    private boolean useVerifyToken(String token, String account)
    {
        VerifyToken t = token == null ? null : verifyTokens.get(token);
        if (t == null || t.expires < store.now() || (account != null && !t.account.equals(account)))
        {
            return false;
        }
        verifyTokens.remove(token);
        return true;
    }

    // ---------------------------------------- 登录和密码 ----------------------------------------

    /** 密码登录; 带验证token时为注册 (新账号) 或设置密码后登录 */
    private Object login(Req r) throws ApiException
    {
        String type = r.need("authType");
        String account = r.needEnc("authAccount");
        String password = r.needEnc("password");
        String verifyToken = r.s("verifyToken");
        User u = store.userByAccount(type, account);
        if (verifyToken != null)
        {
            failIf(!useVerifyToken(verifyToken, account), "U09");
            if (u == null)
            {
                u = store.createUser();
                store.bind(u, type, account, null);
            }
            u.password = password;
        }
        else
        {
            failIf(u == null, "U05");
            failIf(u.password == null || !u.password.equals(password), "U10");
        }
        return session(u);
    }

    /** 第三方登录, 新账号自动注册; 第三方 token 只要求非空 */
    private Object threePartLogin(Req r) throws ApiException
    {
        String type = r.need("authType");
        String account = r.needEnc("authAccount");
        String token = r.s("verifyToken");
        failIf(token == null || token.length() == 0, "U24");
        User u = store.userByAccount(type, account);
        if (u == null)
        {
            u = store.createUser();
            String nickName = r.s("nickName");
            if (nickName != null && nickName.length() > 0)
            {
                u.nickName = nickName;
            }
            u.wxOpenId = r.s("wxOpenId");
            store.bind(u, type, account, nickName);
        }
        return session(u);
    }

    /** 签发新 token, 该用户的旧 token 作废 (重复登录) */
    private JSONObject session(User u)
    {
        if (u.token != null)
        {
            store.tokens.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(u.token, u.id);
        return obj("token", u.token, "userBean", store.userJson(u.id, u));
    }

    /** 找回密码: 验证token须是为该用户的手机或邮箱签发的 */
    private Object setPassword(Req r) throws ApiException
    {
        User u = existing(r.id("userId"));
        String verifyToken = r.need("verifyToken");
        VerifyToken t = verifyTokens.get(verifyToken);
        failIf(t == null || !t.account.equals(u.accounts.get("MO")) && !t.account.equals(u.accounts.get("EM"))
                || !useVerifyToken(verifyToken, null), "U09");
        u.password = r.needEnc("password");
        return null;
    }

    private Object modifyPassword(Req r) throws ApiException
    {
        User u = store.user(r.me);
        String old = r.needEnc("oldPassword");
        failIf(u.password == null || !u.password.equals(old), "U16");
        u.password = r.needEnc("newPassword");
        return null;
    }

    private Object queryUserPredefined(Req r)
    {
        JSONArray list = new JSONArray();
        for (String[] p : store.predefined)
        {
            list.add(obj("iconId", p[0], "nickName", p[1]));
        }
        return list;
    }

    // ---------------------------------------- 资料和账号绑定 ----------------------------------------

    private Object loginUpdate(Req r) throws ApiException
    {
        User u = store.user(r.me);
        String nickName = r.s("nickName");
        failIf(nickName == null || nickName.trim().length() == 0 || nickName.length() > 16, "U13");
        u.nickName = nickName;
        if (r.s("iconFileId") != null)
        {
            u.iconFileId = r.s("iconFileId");
        }
        return store.userJson(u.id, u);
    }

    /** 只改传了的字段; 生日为 yyyyMMdd */
    private Object modifyUserInfo(Req r) throws ApiException
    {
        User u = store.user(r.me);
        String gender = r.s("gender");
        String nickName = r.s("nickName");
        failIf(gender != null && !"1".equals(gender) && !"2".equals(gender), "20", "性别错误");
        failIf(nickName != null && (nickName.trim().length() == 0 || nickName.length() > 16), "21");
        if (r.s("birthday") != null)
        {
            try
            {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                f.setLenient(false);
                u.birthday = f.parse(r.s("birthday")).getTime();
            }
            catch (ParseException e)
            {
                throw new ApiException("20", "生日格式错误");
            }
        }
        u.gender = gender == null ? u.gender : gender;
        u.nickName = nickName == null ? u.nickName : nickName;
        u.bgImgId = r.s("bgImgId") == null ? u.bgImgId : r.s("bgImgId");
        return store.userJson(u.id, u);
    }

    /** 绑定手机/邮箱 (验证码的验证token) 或第三方账号 (第三方 token), 并从原用户处解绑 */
    private Object bindAuthAccount(Req r) throws ApiException
    {
        User u = store.user(r.me);
        String type = r.need("authType");
        String account = r.needEnc("authAccount");
        String token = r.s("verifyToken");
        if ("MO".equals(type) || "EM".equals(type))
        {
            failIf(!useVerifyToken(token, account), "U25");
        }
        failIf(token == null || token.length() == 0, "U25");
        String nick = r.s("threePartNickName");
        store.bind(u, type, account, nick == null || nick.length() == 0 ? account : nick);
        if ("WX".equals(type) && r.s("wxOpenId") != null)
        {
            u.wxOpenId = r.s("wxOpenId");
        }
        return store.userJson(u.id, u);
    }

    private Object setCid(Req r) throws ApiException
    {
        store.user(r.me).cid = r.need("cid");
        return null;
    }

    private Object sendFeedback(Req r) throws ApiException
    {
        store.feedbacks.add(new String[] {String.valueOf(r.me), r.need("feedBackContent"), r.s("starLevel")});
        return null;
    }

    /** 完成新手引导: 礼包是每种收费卡片各一张, 只能领一次 */
    private Object finishNewHand(Req r) throws ApiException
    {
        User u = store.user(r.me);
        failIf("1".equals(u.newHandStatus), "U26");
        u.newHandStatus = r.need("newHandStatus");
        JSONArray list = new JSONArray();
        for (Store.Card c : store.cards.values())
        {
            if (!c.free)
            {
                store.giveCard(u.id, c.id, 1);
                list.add(obj("itemId", String.valueOf(c.id), "rewardType", "CARD", "itemName", c.name,
                        "itemDesc", c.desc, "imgId", c.imgId, "fontColor", c.fontColor));
            }
        }
        return list;
    }

    // ---------------------------------------- 好友 ----------------------------------------

    private Object queryFriendById(Req r) throws ApiException
    {
        User u = existing(r.id("userId"));
        return obj("isFriend", String.valueOf(store.friend(r.me, u.id) != null), "userBean", store.friendJson(r.me, u));
    }

    /** 按手机号、邮箱或碰头账号找人 (也找得到自己): 一个用户, 没有为 U05 */
    private Object queryFriendByAccount(Req r) throws ApiException
    {
        String account = r.need("authAccount").trim();
        for (User u : store.users.values())
        {
            if (account.equals(u.accounts.get("MO")) || account.equals(u.accounts.get("EM"))
                    || account.equals("pt" + u.id))
            {
                JSONObject o = store.friendJson(r.me, u);
                o.put("isFriend", store.friend(r.me, u.id) != null ? Store.Y : Store.N);
                return o;
            }
        }
        throw new ApiException("U05", null);
    }

    private Friend existingFriend(long owner, long other) throws ApiException
    {
        Friend f = store.friend(owner, other);
        failIf(f == null, "20", "对方还不是你的好友");
        return f;
    }

    private Object modifyFriendType(Req r) throws ApiException
    {
        User u = existing(r.id("friendId"));
        String type = r.need("friendType");
        failIf(!type.matches("01|02|10|90"), "20", "好友类型错误");
        existingFriend(r.me, u.id).type = type;
        return store.friendJson(r.me, u);
    }

    private Object modifyFriendMemo(Req r) throws ApiException
    {
        User u = existing(r.id("userId"));
        String memo = r.s("memo");
        failIf(memo != null && memo.length() > 16, "21");
        existingFriend(r.me, u.id).memo = memo;
        return store.friendJson(r.me, u);
    }

    /** friendType 为空时查全部 */
    private Object queryFriend(Req r)
    {
        String type = r.s("friendType");
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Friend> e : store.friendsOf(r.me).entrySet())
        {
            if (type == null || type.length() == 0 || type.equals(e.getValue().type))
            {
                list.add(store.friendJson(r.me, store.user(e.getKey())));
            }
        }
        return list;
    }

    private Object countInviteFriend(Req r)
    {
        int cnt = 0;
        for (FriendRequest q : store.requests)
        {
            cnt += q.to == r.me && "01".equals(q.status) ? 1 : 0;
        }
        return obj("cnt", cnt);
    }

    /** 别人发给我的好友申请, 新的在前 */
    private Object queryApplyFriend(Req r) throws ApiException
    {
        List<Object> all = new ArrayList<Object>();
        for (int i = store.requests.size() - 1; i >= 0; i--)
        {
            FriendRequest q = store.requests.get(i);
            if (q.to == r.me)
            {
                User from = store.user(q.from);
                all.add(obj("userId", String.valueOf(from.id), "nickName", from.nickName, "iconFileId", from.iconFileId,
                        "applyComment", q.comment, "status", q.status));
            }
        }
        return page(all, r);
    }

    /** 申请加好友; 已是好友为 U21, 同一人未处理的旧申请被新的替换 */
    private Object applyFriend(Req r) throws ApiException
    {
        User to = existing(r.id("friendId"));
        failIf(to.id == r.me, "20", "不能添加自己");
        failIf(store.friend(r.me, to.id) != null, "U21");
        for (FriendRequest q : store.requests)
        {
            if (q.from == r.me && q.to == to.id && "01".equals(q.status))
            {
                q.status = "99";
            }
        }
        FriendRequest q = new FriendRequest();
        q.from = r.me;
        q.to = to.id;
        q.comment = r.s("applyComment");
        q.time = store.now();
        store.requests.add(q);
        return null;
    }

    /** 处理 friendId 发来的申请: 02 接受 (互为好友), 99 拒绝 */
    private Object answerFriend(Req r, String status) throws ApiException
    {
        long from = r.id("friendId");
        boolean found = false;
        for (FriendRequest q : store.requests)
        {
            if ("01".equals(q.status) && (q.from == from && q.to == r.me || "02".equals(status) && q.from == r.me && q.to == from))
            {
                q.status = status;
                found = true;
            }
        }
        failIf(!found, "20", "没有待处理的好友申请");
        if ("02".equals(status))
        {
            store.makeFriends(r.me, from);
        }
        return null;
    }

    // ---------------------------------------- 客服消息 ----------------------------------------

    /** 新的在前, 从第 rowIndex 条 (1起) 取 rowSize 条; 没有更多时返回的 rowIndex 为 -1 */
    private Object queryCustomerMsg(Req r) throws ApiException
    {
        long rowIndex = r.id("rowIndex");
        long rowSize = r.id("rowSize");
        List<Msg> mine = new ArrayList<Msg>();
        for (int i = store.msgs.size() - 1; i >= 0; i--)
        {
            if (store.msgs.get(i).userId == r.me)
            {
                mine.add(store.msgs.get(i));
            }
        }
        int from = (int) Math.min(Math.max(rowIndex - 1, 0), mine.size());
        int to = (int) Math.min(from + rowSize, mine.size());
        JSONArray list = new JSONArray();
        for (Msg m : mine.subList(from, to))
        {
            list.add(msgJson(m));
        }
        return obj("rowIndex", to < mine.size() ? to + 1 : -1, "beanList", list);
    }

    private static JSONObject msgJson(Msg m)
    {
        return obj("id", String.valueOf(m.id), "msgType", "text", "msgValue", m.value, "isStaffResp", m.staff ? Store.Y : Store.N);
    }

    /** pageNo (1起) / pageSize 分页, 未传 pageSize 时全部返回 */
    static JSONArray page(List<?> all, Req r) throws ApiException
    {
        int from = 0;
        int to = all.size();
        if (r.s("pageSize") != null)
        {
            long size = r.id("pageSize");
            long no = r.s("pageNo") == null ? 1 : r.id("pageNo");
            from = (int) Math.min(Math.max(no - 1, 0) * size, all.size());
            to = (int) Math.min(from + size, all.size());
        }
        JSONArray list = new JSONArray();
        list.addAll(all.subList(from, to));
        return list;
    }
}
