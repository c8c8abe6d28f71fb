/*
 * 碰头后台的替身 (stand-in) 的内存数据: 用户、账号、会话、好友、卡片、活动、客服消息.
 */
package com.pririvel.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 所有访问都在 StubServer 的锁内进行.
 */
class Store
{
    static final String Y = "Y";
    static final String N = "N";

    static class User
    {
        long id;
        /** 绑定的账号和第三方昵称: authType(MO/EM/WX/QQ) -> 值 */
        Map<String, String> accounts = new HashMap<String, String>();
        Map<String, String> nicks = new HashMap<String, String>();
        String password, nickName, iconFileId, bgImgId, cid, token, wxOpenId;
        String newHandStatus = "0";
        /** 未设置时为 "0": 客户端 (EditGenderActivity) 总是拿它作比较 */
        String gender = "0";
        Long birthday;
    }

    static class Friend
    {
        String type = "02";
        String memo;
    }

    static class FriendRequest
    {
        long from, to, time;
        String comment;
        String status = "01";
    }

    static class Card
    {
        long id;
        String name, desc, imgId, fontColor, bgColor, introBgColor, introFontColor, displayDesc, displayHead;
        int price;
        boolean free;
    }

    static class Holding
    {
        int num;
        long obtainDate;
    }

    static class CardUse
    {
        long userId, cardId, time;
    }

    static class Purchase
    {
        long userId, cardId, time;
        int num, amount;
    }

    static class Vote
    {
        long id, creatorId;
        String type, value;
        Set<Long> voters = new LinkedHashSet<Long>();
    }

    static class Member
    {
        long userId, time;
        String status, inviteStatus, rewardItemName;
        boolean invited, joined, signed;
        Long signTime, rewardTime;
    }

    static class Event
    {
        long id, cardId, creatorId, createdTime;
        String shortUUID, shortUrl, name, desc, type, payType, voiceId, videoId;
        String status = "01";
        Long eventTime, publishTime;
        String location, timeVoteMode, locationVoteMode, isCreateNewTime, isCreateNewLocation, needAudit, userLimit;
        Integer maxUser;
        List<Vote> votes = new ArrayList<Vote>();
        Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    }

    static class Msg
    {
        long id, userId;
        String value;
        boolean staff;
    }

    final StubServer server;
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** authType + ":" + 账号 -> 用户id */
    final Map<String, Long> accounts = new HashMap<String, Long>();
    /** 会话 token -> 用户id */
    final Map<String, Long> tokens = new HashMap<String, Long>();
    /** 用户id -> (朋友id -> 关系) */
    final Map<Long, Map<Long, Friend>> friends = new HashMap<Long, Map<Long, Friend>>();
    final List<FriendRequest> requests = new ArrayList<FriendRequest>();
    final Map<Long, Card> cards = new LinkedHashMap<Long, Card>();
    /** 用户id -> (卡片id -> 持有) */
    final Map<Long, Map<Long, Holding>> holdings = new HashMap<Long, Map<Long, Holding>>();
    final List<CardUse> cardUses = new ArrayList<CardUse>();
    final List<Purchase> purchases = new ArrayList<Purchase>();
    /** 订单号 -> 待付款的购买 */
    final Map<String, Purchase> orders = new HashMap<String, Purchase>();
    final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
    final List<Msg> msgs = new ArrayList<Msg>();
    final List<String[]> feedbacks = new ArrayList<String[]>();
    /** 预定义头像和昵称: {iconId, nickName} */
    final List<String[]> predefined = new ArrayList<String[]>();

    long userSeq = 10000;
    long eventSeq = 200;
    long voteSeq = 300;
    long msgSeq = 0;
    long orderSeq = 0;

    Store(StubServer server)
    {
        this.server = server;
        String[] nickNames = {"小碰", "大头", "阿呆", "豆豆", "泡泡", "乐乐"};
        for (int i = 0; i < nickNames.length; i++)
        {
            predefined.add(new String[] {"sys0" + (i + 1), nickNames[i]});
        }
        addCard(501, "简约白", "干净的白色卡片", 0, "#333333", "", "Y", "N");
        addCard(502, "周末聚会", "约上朋友过周末", 0, "#FFFFFF", "#FF8C42", "Y", "Y");
        addCard(503, "生日快乐", "一起来庆祝生日", 0, "#FFFFFF", "#E94B5B", "Y", "Y");
        addCard(504, "浪漫晚餐", "两个人的烛光晚餐", 600, "#FFFFFF", "#8E2C48", "Y", "Y");
        addCard(505, "户外徒步", "走进山野", 600, "#FFFFFF", "#3C8D40", "Y", "N");
        addCard(506, "电影之夜", "一起看场电影", 800, "#FFFFFF", "#2B2B52", "N", "Y");
        addCard(507, "KTV狂欢", "唱到天亮", 800, "#FFFFFF", "#6A1B9A", "Y", "Y");
        addCard(508, "年会派对", "公司年会专用", 1200, "#FFD700", "#B71C1C", "Y", "Y");
    }

    private void addCard(long id, String name, String desc, int price, String fontColor, String bgColor,
            String displayDesc, String displayHead)
    {
        Card c = new Card();
        c.id = id;
        c.name = name;
        c.desc = desc;
        c.imgId = "card" + id;
        c.price = price;
        c.free = price == 0;
        c.fontColor = fontColor;
        c.bgColor = bgColor;
        c.introBgColor = "#80000000";
        c.introFontColor = "#FFFFFF";
        c.displayDesc = displayDesc;
        c.displayHead = displayHead;
        cards.put(id, c);
    }

    long now()
    {
        return server.now();
    }

    // ---------------------------------------- 用户和账号 ----------------------------------------

    User user(Long id)
    {
        return id == null ? null : users.get(id);
    }

    User userByAccount(String authType, String account)
    {
        return user(accounts.get(authType + ":" + account));
    }

    User createUser()
    {
        User u = new User();
        u.id = ++userSeq;
        u.nickName = "碰友" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** 把账号绑定到用户, 原先绑定的用户失去它 */
    void bind(User u, String authType, String account, String nick)
    {
        User prev = userByAccount(authType, account);
        if (prev != null && prev != u)
        {
            prev.accounts.remove(authType);
            prev.nicks.remove(authType);
        }
        String old = u.accounts.put(authType, account);
        if (old != null)
        {
            accounts.remove(authType + ":" + old);
        }
        accounts.put(authType + ":" + account, u.id);
        u.nicks.put(authType, nick);
    }

    /** 用户信息 (UserResult), viewer 看到的显示名优先用其备注 */
    JSONObject userJson(Long viewer, User u)
    {
        int organize = 0;
        int join = 0;
        int peng = 0;
        for (Event e : events.values())
        {
            Member m = e.members.get(u.id);
            if (m == null || !m.joined || "96".equals(e.status))
            {
                continue;
            }
            if (e.creatorId == u.id)
            {
                organize++;
            }
            else
            {
                join++;
            }
            if (m.signed)
            {
                peng++;
            }
        }
        int exp = organize * 10 + join * 5 + peng * 5;
        int level = exp / 100 + 1;
        return StubServer.obj("id", String.valueOf(u.id), "nickName", u.nickName, "displayName", displayName(viewer, u),
                "iconFileId", u.iconFileId, "bgImgId", u.bgImgId, "gender", u.gender, "birthday", u.birthday,
                "mobileNo", hide(u.accounts.get("MO"), "(\\d{3})\\d{4}(\\d{4})", "$1****$2"),
                "email", hide(u.accounts.get("EM"), "^(.)[^@]*(@.*)$", "$1****$2"),
                "weixin", u.accounts.get("WX"), "qqid", u.accounts.get("QQ"),
                "weixinNickName", u.nicks.get("WX"), "qqNickName", u.nicks.get("QQ"),
                "pengAccount", "pt" + u.id, "hasPassword", u.password == null ? N : Y, "newHandStatus", u.newHandStatus,
                "currentLevelDesc", "LV" + level, "nextLevelDesc", "LV" + (level + 1),
                "currentExp", exp, "nextExp", level * 100, "organizeCnt", organize, "joinCnt", join,
                "evaluation", "碰头" + peng + "次");
    }

    /** 手机号和邮箱只以隐藏后的形式给出 */
    private static String hide(String account, String regex, String replacement)
    {
        return account == null ? null : account.replaceAll(regex, replacement);
    }

    /** 朋友信息 (FriendResult) */
    JSONObject friendJson(long owner, User u)
    {
        JSONObject o = userJson(owner, u);
        Friend f = friend(owner, u.id);
        if (f != null)
        {
            o.put("friendType", f.type);
            o.put("friendMemo", f.memo);
        }
        o.put("lastEventName", lastEventName(owner, u.id));
        return o;
    }

    String displayName(Long viewer, User u)
    {
        Friend f = viewer == null ? null : friend(viewer, u.id);
        return f != null && f.memo != null && f.memo.length() > 0 ? f.memo : u.nickName;
    }

    Friend friend(long owner, long other)
    {
        Map<Long, Friend> map = friends.get(owner);
        return map == null ? null : map.get(other);
    }

    void makeFriends(long a, long b)
    {
        if (friend(a, b) == null)
        {
            friendsOf(a).put(b, new Friend());
        }
        if (friend(b, a) == null)
        {
            friendsOf(b).put(a, new Friend());
        }
    }

    Map<Long, Friend> friendsOf(long owner)
    {
        Map<Long, Friend> map = friends.get(owner);
        if (map == null)
        {
            map = new LinkedHashMap<Long, Friend>();
            friends.put(owner, map);
        }
        return map;
    }

    /** 两人最近一起参加的活动名 */
    private String lastEventName(long a, long b)
    {
        Event last = null;
        for (Event e : events.values())
        {
            Member ma = e.members.get(a);
            Member mb = e.members.get(b);
            if (ma != null && mb != null && ma.joined && mb.joined
                    && (last == null || e.createdTime >= last.createdTime))
            {
                last = e;
            }
        }
        return last == null ? null : last.name;
    }

    Msg addMsg(long userId, String text, boolean staff)
    {
        Msg m = new Msg();
        m.id = ++msgSeq;
        m.userId = userId;
        m.value = text;
        m.staff = staff;
        msgs.add(m);
        return m;
    }

    // ---------------------------------------- 卡片 ----------------------------------------

    Holding holding(long userId, long cardId)
    {
        Map<Long, Holding> map = holdings.get(userId);
        if (map == null)
        {
            map = new HashMap<Long, Holding>();
            holdings.put(userId, map);
        }
        Holding h = map.get(cardId);
        if (h == null)
        {
            h = new Holding();
            map.put(cardId, h);
        }
        return h;
    }

    void giveCard(long userId, long cardId, int num)
    {
        Holding h = holding(userId, cardId);
        h.num += num;
        h.obtainDate = now();
    }

    /** 记一笔已付款的购买, 用户得到卡片 */
    void purchase(Purchase p)
    {
        p.time = now();
        purchases.add(p);
        giveCard(p.userId, p.cardId, p.num);
    }
}
