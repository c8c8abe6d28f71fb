/*
 * 碰头后台的替身 (stand-in) 的 /card/* 和 /event/* 接口: 卡片、活动、投票、成员、确认、碰头签到和抽奖.
 */
package com.pririvel.stub;

import static com.pririvel.stub.StubServer.failIf;
import static com.pririvel.stub.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.stub.StubServer.Api;
import com.pririvel.stub.StubServer.ApiException;
import com.pririvel.stub.StubServer.Req;
import com.pririvel.stub.Store.Card;
import com.pririvel.stub.Store.CardUse;
import com.pririvel.stub.Store.Event;
import com.pririvel.stub.Store.Holding;
import com.pririvel.stub.Store.Member;
import com.pririvel.stub.Store.Purchase;
import com.pririvel.stub.Store.User;
import com.pririvel.stub.Store.Vote;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 活动确认后: 活动时间前30分钟到后2小时可碰头 (签到); 签到满2人后, 活动时间后24小时内可抽奖.
 */
class EventApi
{
    static final long PENG_BEFORE = 30 * 60 * 1000L;
    static final long PENG_AFTER = 2 * 3600 * 1000L;
    static final long REWARD_AFTER = 24 * 3600 * 1000L;
    static final int MIN_REWARD_USERS = 2;
    static final int MAX_VOTES = 10;
    static final int MAX_NEW_VOTES = 3;
    private static final String TIME = "01";
    private static final String LOCATION = "02";

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    EventApi(Store store, Map<String, Api> apis)
    {
        this.store = store;
        apis.put("/card/queryFreeCard", r -> cards(null, true));
        apis.put("/card/queryUserCard", r -> cards(r.me, !"all".equals(r.s("queryType"))));
        apis.put("/card/queryCardUseHistory", this::queryCardUseHistory);
        apis.put("/card/queryCardPurchaseRecord", this::queryCardPurchaseRecord);
        apis.put("/card/queryUserOwnCardCnt", this::queryUserOwnCardCnt);
        apis.put("/card/createOrder", this::createOrder);
        apis.put("/card/payOrder", this::payOrder);
        apis.put("/event/countInviteEvent", this::countInviteEvent);
        apis.put("/event/create", this::create);
        apis.put("/event/modify", this::modify);
        apis.put("/event/queryEventDetail", r -> eventJson(event(r), r.me));
        apis.put("/event/queryEventByShortUUID", this::queryEventByShortUUID);
        apis.put("/event/queryEvent", r -> events(r, false));
        apis.put("/event/queryInviteEvent", r -> events(r, true));
        apis.put("/event/queryEventUser", this::queryEventUser);
        apis.put("/event/kickEventUser", this::kick);
        apis.put("/event/join", this::join);
        apis.put("/event/vote", this::vote);
        apis.put("/event/createVote", this::createVote);
        apis.put("/event/invite", this::invite);
        apis.put("/event/refuse", this::refuse);
        apis.put("/event/quit", this::quit);
        apis.put("/event/dismiss", this::dismiss);
        apis.put("/event/confirm", this::confirm);
        apis.put("/event/peng", this::peng);
        apis.put("/event/reward", this::reward);
        apis.put("/event/queryRewardRecord", this::queryRewardRecord);
    }

    // ---------------------------------------- 卡片 ----------------------------------------

    /** 卡片目录及用户的持有情况; ownOnly 时只含免费或已拥有的 */
    private Object cards(Long userId, boolean ownOnly)
    {
        JSONArray list = new JSONArray();
        for (Card c : store.cards.values())
        {
            Holding h = userId == null ? null : store.holding(userId, c.id);
            boolean own = h != null && h.num > 0;
            if (!ownOnly || own || c.free)
            {
                list.add(obj("id", String.valueOf(c.id), "cardName", c.name, "cardDesc", c.desc, "imgId", c.imgId,
                        "status", "00", "isOwn", own ? Store.Y : Store.N, "isFree", c.free ? Store.Y : Store.N,
                        "obtainDate", own ? h.obtainDate : null, "cardNum", String.valueOf(h == null ? 0 : h.num),
                        "fontColor", c.fontColor, "bgColor", c.bgColor, "introBgColor", c.introBgColor,
                        "introFontColor", c.introFontColor, "isDisplayEventDesc", c.displayDesc,
                        "isDisplayHeadIcon", c.displayHead, "price", c.price));
            }
        }
        return list;
    }

    private Object queryCardUseHistory(Req r) throws ApiException
    {
        List<Object> all = new ArrayList<Object>();
        for (int i = store.cardUses.size() - 1; i >= 0; i--)
        {
            CardUse u = store.cardUses.get(i);
            Card c = store.cards.get(u.cardId);
            if (u.userId == r.me)
            {
                all.add(obj("cardId", String.valueOf(c.id), "cardName", c.name, "cardDesc", c.desc,
                        "cardImgId", c.imgId, "useTime", u.time));
            }
        }
        return UserApi.page(all, r);
    }

    private Object queryCardPurchaseRecord(Req r) throws ApiException
    {
        List<Object> all = new ArrayList<Object>();
        for (int i = store.purchases.size() - 1; i >= 0; i--)
        {
            Purchase p = store.purchases.get(i);
            Card c = store.cards.get(p.cardId);
            if (p.userId == r.me)
            {
                all.add(obj("cardId", String.valueOf(c.id), "cardName", c.name, "cardDesc", c.desc, "imgId", c.imgId,
                        "finishTime", p.time, "amount", p.amount, "userId", String.valueOf(p.userId),
                        "cardNum", String.valueOf(p.num)));
            }
        }
        return UserApi.page(all, r);
    }

    private Object queryUserOwnCardCnt(Req r)
    {
        int cnt = 0;
        Map<Long, Holding> map = store.holdings.get(r.me);
        for (Holding h : map == null ? Collections.<Holding>emptyList() : map.values())
        {
            cnt += h.num;
        }
        return obj("cardCnt", cnt);
    }

    /** 买一张卡 (bizType CARD_PURCHASE) 下单: 按目录核对卡片和金额, 记下待付款的订单 */
    private Object createOrder(Req r) throws ApiException
    {
        failIf(!"CARD_PURCHASE".equals(r.s("bizType")), "20", "不支持的业务类型");
        Card c = store.cards.get(r.id("itemId"));
        failIf(c == null, "BC01");
        failIf(c.free, "BC02");
        failIf(c.price != r.id("itemPrice"), "BC03");
        Purchase p = new Purchase();
        p.userId = r.me;
        p.cardId = c.id;
        p.num = 1;
        p.amount = c.price;
        String orderId = String.valueOf(++store.orderSeq);
        store.orders.put(orderId, p);
        return obj("orderId", orderId);
    }

    /** 订单已付款: 记入购买, 用户得到卡片 */
    private Object payOrder(Req r) throws ApiException
    {
        Purchase p = store.orders.get(r.s("orderId"));
        failIf(p == null || p.userId != r.me, "P01");
        store.orders.remove(r.s("orderId"));
        store.purchase(p);
        return null;
    }

    /** 用一张卡: 收费卡须持有 (否则 E01) 并用掉一张; 都记入使用记录 */
    private void useCard(long userId, long cardId) throws ApiException
    {
        Card c = store.cards.get(cardId);
        failIf(c == null, "20", "卡片不存在");
        if (!c.free)
        {
            Holding h = store.holding(userId, cardId);
            failIf(h.num <= 0, "E01");
            h.num--;
        }
        CardUse u = new CardUse();
        u.userId = userId;
        u.cardId = cardId;
        u.time = store.now();
        store.cardUses.add(u);
    }

    // ---------------------------------------- 创建和修改 ----------------------------------------

    /** 创建活动: 用掉卡片, 建投票项, 发起人即报名 */
    private Object create(Req r) throws ApiException
    {
        long cardId = r.encId("cardId");
        JSONArray times = voteList(r, "timeVoteList");
        JSONArray locations = voteList(r, "locationVoteList");
        Event e = new Event();
        fill(e, r);
        useCard(r.me, cardId);
        e.id = ++store.eventSeq;
        e.cardId = cardId;
        e.creatorId = r.me;
        e.createdTime = store.now();
        e.shortUUID = shortUuid();
        e.shortUrl = "http://" + r.host + "/e/" + e.shortUUID;
        for (int i = 0; i < times.size(); i++)
        {
            addVote(e, TIME, times.getString(i), r.me);
        }
        for (int i = 0; i < locations.size(); i++)
        {
            addVote(e, LOCATION, locations.getString(i), r.me);
        }
        Member m = member(e, r.me);
        m.status = "03";
        m.inviteStatus = "02";
        m.joined = true;
        store.events.put(e.id, e);
        return eventJson(e, r.me);
    }

    private static JSONArray voteList(Req r, String name) throws ApiException
    {
        JSONArray list = r.body.getJSONArray(name);
        failIf(list == null || list.isEmpty(), "20", "请添加活动时间和地点");
        failIf(list.size() > MAX_VOTES, "E03");
        return list;
    }

    /** 活动的基本属性 (创建和修改共用) */
    private static void fill(Event e, Req r) throws ApiException
    {
        String name = r.need("eventName");
        failIf(name.length() > 16, "21", "活动名不能超过16个字符");
        e.name = name;
        e.desc = r.s("eventDesc");
        e.type = r.s("eventType");
        e.payType = r.s("payType");
        e.voiceId = r.s("voiceId");
        e.videoId = r.s("videoId");
        e.timeVoteMode = "02".equals(r.s("timeVoteMode")) ? "02" : "01";
        e.locationVoteMode = "02".equals(r.s("locationVoteMode")) ? "02" : "01";
        e.isCreateNewTime = Store.Y.equals(r.s("isCreateNewTime")) ? Store.Y : Store.N;
        e.isCreateNewLocation = Store.Y.equals(r.s("isCreateNewLocation")) ? Store.Y : Store.N;
        e.needAudit = Store.Y.equals(r.s("needAudit")) ? Store.Y : Store.N;
        e.userLimit = Store.Y.equals(r.s("userLimit")) ? Store.Y : Store.N;
        e.maxUser = Store.Y.equals(e.userLimit) ? r.body.getInteger("maxUser") : null;
    }

    private Vote addVote(Event e, String type, String value, long creatorId) throws ApiException
    {
        failIf(value == null || value.trim().length() == 0, "20", "投票项不能为空");
        failIf(TIME.equals(type) && !value.matches("\\d+"), "20", "时间格式错误");
        Vote v = new Vote();
        v.id = ++store.voteSeq;
        v.type = type;
        v.value = value;
        v.creatorId = creatorId;
        e.votes.add(v);
        return v;
    }

    /** 修改活动 (发起人, 待确认时); 换卡时用掉新卡 */
    private Object modify(Req r) throws ApiException
    {
        Event e = openEvent(r, true);
        long cardId = r.encId("cardId");
        JSONArray times = voteList(r, "timeVoteList");
        JSONArray locations = voteList(r, "locationVoteList");
        fill(new Event(), r);
        if (cardId != e.cardId)
        {
            useCard(r.me, cardId);
            e.cardId = cardId;
        }
        fill(e, r);
        replaceVotes(e, TIME, times, r.me);
        replaceVotes(e, LOCATION, locations, r.me);
        return eventJson(e, r.me);
    }

    /** 修改时的投票项 [{voteId, voteType, voteValue}]: 列表中没有的删除, 没有 voteId 的新增 */
    private void replaceVotes(Event e, String type, JSONArray list, long me) throws ApiException
    {
        Set<String> keep = new HashSet<String>();
        for (int i = 0; i < list.size(); i++)
        {
            keep.add(list.getJSONObject(i).getString("voteId"));
        }
        for (Vote v : new ArrayList<Vote>(e.votes))
        {
            if (type.equals(v.type) && !keep.contains(String.valueOf(v.id)))
            {
                e.votes.remove(v);
            }
        }
        for (int i = 0; i < list.size(); i++)
        {
            JSONObject item = list.getJSONObject(i);
            if (item.getString("voteId") == null || item.getString("voteId").length() == 0)
            {
                addVote(e, type, item.getString("voteValue"), me);
            }
        }
    }

    // ---------------------------------------- 查询 ----------------------------------------

    private Event event(Req r) throws ApiException
    {
        Event e = store.events.get(r.encId("eventId"));
        failIf(e == null, "20", "活动不存在");
        return e;
    }

    /** 待确认的活动; creatorOnly 时只有发起人可操作 */
    private Event openEvent(Req r, boolean creatorOnly) throws ApiException
    {
        Event e = event(r);
        failIf(creatorOnly && e.creatorId != r.me, "20", "只有发起人可以操作");
        failIf(!"01".equals(e.status), "20", "96".equals(e.status) ? "活动已解散" : "活动已确认");
        return e;
    }

    private Member member(Event e, long userId)
    {
        Member m = e.members.get(userId);
        if (m == null)
        {
            m = new Member();
            m.userId = userId;
            e.members.put(userId, m);
        }
        m.time = store.now();
        return m;
    }

    /** 已报名的成员; 不是时为 20 */
    private static Member joined(Event e, long userId, String msg) throws ApiException
    {
        Member m = e.members.get(userId);
        failIf(m == null || !m.joined, "20", msg);
        return m;
    }

    private Object queryEventByShortUUID(Req r) throws ApiException
    {
        String shortUUID = r.need("shortUUID");
        for (Event e : store.events.values())
        {
            if (shortUUID.equals(e.shortUUID))
            {
                return eventJson(e, r.me);
            }
        }
        throw new ApiException("20", "活动不存在");
    }

    /** 待处理的邀请数 */
    private Object countInviteEvent(Req r)
    {
        int cnt = 0;
        for (Event e : store.events.values())
        {
            Member m = e.members.get(r.me);
            cnt += m != null && m.invited && "01".equals(m.status) && "01".equals(m.inviteStatus) ? 1 : 0;
        }
        return obj("cnt", cnt);
    }

    /** 新的在前: 我发起或报名的活动 (已解散的除外), 或我被邀请的活动 */
    private Object events(Req r, boolean invited) throws ApiException
    {
        List<Event> list = new ArrayList<Event>(store.events.values());
        Collections.reverse(list);
        List<Object> all = new ArrayList<Object>();
        for (Event e : list)
        {
            Member m = e.members.get(r.me);
            if (m != null && (invited ? m.invited : m.joined && !"96".equals(e.status)))
            {
                all.add(simpleJson(e, r.me));
            }
        }
        return UserApi.page(all, r);
    }

    private Object queryEventUser(Req r) throws ApiException
    {
        Event e = event(r);
        JSONArray list = new JSONArray();
        for (Member m : participants(e))
        {
            list.add(eventUserJson(e, m, r.me));
        }
        return list;
    }

    // ---------------------------------------- 成员 ----------------------------------------

    /** 报名的成员邀请朋友: 邀请中 01 / 未报名 01 */
    private Object invite(Req r) throws ApiException
    {
        Event e = openEvent(r, false);
        joined(e, r.me, "您未参加此活动");
        JSONArray ids = r.body.getJSONArray("inviteUserIdList");
        failIf(ids == null || ids.isEmpty(), "20", "请选择邀请的朋友");
        for (int i = 0; i < ids.size(); i++)
        {
            failIf(store.user(ids.getLong(i)) == null, "U05");
        }
        for (int i = 0; i < ids.size(); i++)
        {
            Member old = e.members.get(ids.getLong(i));
            if (old == null || !old.joined && !"01".equals(old.status))
            {
                Member m = member(e, ids.getLong(i));
                m.status = "01";
                m.inviteStatus = "01";
                m.invited = true;
            }
        }
        return null;
    }

    /** 报名, 同时提交时间和地点的选择 [{voteId, voteValue, currentUserSelect}], 可新增投票项 */
    private Object join(Req r) throws ApiException
    {
        Event e = openEvent(r, false);
        Member m = e.members.get(r.me);
        failIf(m != null && m.joined, "E08");
        failIf(Store.Y.equals(e.userLimit) && e.maxUser != null && participants(e).size() >= e.maxUser, "20", "报名人数已满");
        JSONArray times = r.body.getJSONArray("timeVoteList");
        JSONArray locations = r.body.getJSONArray("locationVoteList");
        checkJoinVotes(e, TIME, times, e.timeVoteMode, e.isCreateNewTime);
        checkJoinVotes(e, LOCATION, locations, e.locationVoteMode, e.isCreateNewLocation);
        applyJoinVotes(e, TIME, times, r.me);
        applyJoinVotes(e, LOCATION, locations, r.me);
        m = member(e, r.me);
        m.status = "03";
        m.inviteStatus = "02";
        m.joined = true;
        return eventJson(e, r.me);
    }

    private void checkJoinVotes(Event e, String type, JSONArray list, String mode, String canCreate) throws ApiException
    {
        int added = 0;
        int selected = 0;
        for (int i = 0; list != null && i < list.size(); i++)
        {
            JSONObject item = list.getJSONObject(i);
            String voteId = item.getString("voteId");
            added += voteId == null || voteId.length() == 0 ? 1 : 0;
            failIf(voteId != null && voteId.length() > 0 && vote(e, voteId, type) == null, "20", "投票项不存在");
            selected += Store.Y.equals(item.getString("currentUserSelect")) ? 1 : 0;
        }
        failIf(added > 0 && !Store.Y.equals(canCreate), "20", "此活动不允许新增投票项");
        failIf(added > MAX_NEW_VOTES, "E11");
        failIf(count(e, type) + added > MAX_VOTES, "E09");
        // 只有一项时界面不给投票按钮, 报名即选它
        failIf(selected == 0 && (list == null || list.size() != 1), "E10");
        failIf("01".equals(mode) && selected > 1, "E12");
    }

    private void applyJoinVotes(Event e, String type, JSONArray list, long me) throws ApiException
    {
        for (int i = 0; i < list.size(); i++)
        {
            JSONObject item = list.getJSONObject(i);
            String voteId = item.getString("voteId");
            Vote v = voteId == null || voteId.length() == 0 ? addVote(e, type, item.getString("voteValue"), me) : vote(e, voteId, type);
            if (Store.Y.equals(item.getString("currentUserSelect")) || list.size() == 1)
            {
                v.voters.add(me);
            }
            else
            {
                v.voters.remove(me);
            }
        }
    }

    private Object refuse(Req r) throws ApiException
    {
        Member m = event(r).members.get(r.me);
        failIf(m == null || !m.invited || !"01".equals(m.status), "20", "没有待处理的邀请");
        m.status = "99";
        m.inviteStatus = "99";
        return null;
    }

    /** 退出: 发起人不能退, 碰头开始后不能退 (E16) */
    private Object quit(Req r) throws ApiException
    {
        Event e = event(r);
        Member m = e.members.get(r.me);
        failIf(m == null || !m.joined || e.creatorId == r.me
                || !"03".equals(m.status) && !"04".equals(memberStatus(e, m)), "E16");
        leave(e, m);
        return null;
    }

    /** 发起人移除成员 (待确认时) */
    private Object kick(Req r) throws ApiException
    {
        Event e = openEvent(r, true);
        long userId = r.id("userId");
        failIf(userId == e.creatorId, "20", "不能移除发起人");
        leave(e, joined(e, userId, "该用户不在活动中"));
        return null;
    }

    /** 退出或被移除: 状态 97, 收回其投票 */
    private static void leave(Event e, Member m)
    {
        m.status = "97";
        m.joined = false;
        for (Vote v : e.votes)
        {
            v.voters.remove(m.userId);
        }
    }

    private Object dismiss(Req r) throws ApiException
    {
        Event e = openEvent(r, true);
        e.status = "96";
        for (Member m : e.members.values())
        {
            m.status = "96";
        }
        return null;
    }

    // ---------------------------------------- 投票 ----------------------------------------

    /** 报名者投票: 单选时改选, 多选时切换; 不能取消自己最后一项 (E06). 返回同类的全部投票项 */
    private Object vote(Req r) throws ApiException
    {
        Event e = openEvent(r, false);
        joined(e, r.me, "请先报名");
        Vote target = null;
        for (Vote v : e.votes)
        {
            target = String.valueOf(v.id).equals(r.need("voteId")) ? v : target;
        }
        failIf(target == null, "20", "投票项不存在");
        if (target.voters.contains(r.me))
        {
            int mine = 0;
            for (Vote v : e.votes)
            {
                mine += v.type.equals(target.type) && v.voters.contains(r.me) ? 1 : 0;
            }
            failIf(mine <= 1, "E06");
            target.voters.remove(r.me);
        }
        else
        {
            for (Vote v : e.votes)
            {
                if (v.type.equals(target.type) && "01".equals(TIME.equals(v.type) ? e.timeVoteMode : e.locationVoteMode))
                {
                    v.voters.remove(r.me);
                }
            }
            target.voters.add(r.me);
        }
        return votesJson(e, target.type, r.me);
    }

    /** 报名者新增投票项: 活动允许时; 每类最多10项 (E03), 非发起人每人最多3项 (E04) */
    private Object createVote(Req r) throws ApiException
    {
        Event e = openEvent(r, false);
        joined(e, r.me, "请先报名");
        String type = r.need("voteType");
        failIf(!TIME.equals(type) && !LOCATION.equals(type), "20", "投票类型错误");
        failIf(!Store.Y.equals(TIME.equals(type) ? e.isCreateNewTime : e.isCreateNewLocation), "20", "此活动不允许新增投票项");
        failIf(count(e, type) >= MAX_VOTES, "E03");
        int mine = 0;
        for (Vote v : e.votes)
        {
            mine += v.type.equals(type) && v.creatorId == r.me ? 1 : 0;
        }
        failIf(e.creatorId != r.me && mine >= MAX_NEW_VOTES, "E04");
        addVote(e, type, r.need("voteValue"), r.me);
        return votesJson(e, type, r.me);
    }

    private static Vote vote(Event e, String voteId, String type)
    {
        for (Vote v : e.votes)
        {
            if (String.valueOf(v.id).equals(voteId) && v.type.equals(type))
            {
                return v;
            }
        }
        return null;
    }

    private static int count(Event e, String type)
    {
        int n = 0;
        for (Vote v : e.votes)
        {
            n += v.type.equals(type) ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------- 确认、碰头、抽奖 ----------------------------------------

    /** 发起人确认时间和地点: 须有其他人报名, 时间须未过 (E41); 未报名的邀请过期 */
    private Object confirm(Req r) throws ApiException
    {
        Event e = openEvent(r, true);
        Vote time = vote(e, r.need("confirmTimeVoteId"), TIME);
        Vote location = vote(e, r.need("confirmLocationVoteId"), LOCATION);
        failIf(time == null || location == null, "20", "投票项不存在");
        failIf(participants(e).size() <= 1, "20", "还没有其他人报名");
        failIf(Long.parseLong(time.value) <= store.now(), "E41");
        e.status = "04";
        e.eventTime = Long.parseLong(time.value);
        e.location = location.value;
        e.publishTime = store.now();
        for (Member m : e.members.values())
        {
            m.status = m.joined ? "04" : m.status;
            m.inviteStatus = !m.joined && "01".equals(m.status) ? "98" : m.inviteStatus;
        }
        return null;
    }

    /** 碰头签到: 活动时间前30分钟 (否则 E38) 到后2小时 (否则 E39) */
    private Object peng(Req r) throws ApiException
    {
        Event e = event(r);
        Member m = joined(e, r.me, "您未参加此活动");
        failIf(!"04".equals(e.status), "20", "活动还未确认");
        long now = store.now();
        failIf(now < e.eventTime - PENG_BEFORE, "E38");
        failIf(now >= e.eventTime + PENG_AFTER, "E39");
        if (!m.signed)
        {
            m.signed = true;
            m.signTime = now;
        }
        return null;
    }

    /** 抽奖: 从卡片目录中随机抽一张放入用户的卡片; 过了抽奖时间为 E49 */
    private Object reward(Req r) throws ApiException
    {
        Event e = event(r);
        Member m = joined(e, r.me, "您未参加此活动");
        String status = rewardStatus(e, m);
        failIf(e.eventTime != null && store.now() >= e.eventTime + REWARD_AFTER && !"03".equals(status), "E49");
        failIf(!"02".equals(status), "20", "03".equals(status) ? "您已抽过奖" : "暂时无法抽奖");
        List<Card> all = new ArrayList<Card>(store.cards.values());
        Card c = all.get(random.nextInt(all.size()));
        store.giveCard(r.me, c.id, 1);
        m.rewardItemName = c.name;
        m.rewardTime = store.now();
        return rewardJson(e, m, r.me);
    }

    /** 每个报名成员一行, 自己在前 */
    private Object queryRewardRecord(Req r) throws ApiException
    {
        Event e = event(r);
        Member me = joined(e, r.me, "您未参加此活动");
        JSONArray list = new JSONArray();
        list.add(rewardJson(e, me, r.me));
        for (Member m : participants(e))
        {
            if (m != me)
            {
                list.add(rewardJson(e, m, r.me));
            }
        }
        return list;
    }

    // ---------------------------------------- 状态 ----------------------------------------

    /** 报名的成员, 发起人在前 */
    private static List<Member> participants(Event e)
    {
        List<Member> list = new ArrayList<Member>();
        list.add(e.members.get(e.creatorId));
        for (Member m : e.members.values())
        {
            if (m.joined && m.userId != e.creatorId)
            {
                list.add(m);
            }
        }
        return list;
    }

    private static int signedCount(Event e)
    {
        int n = 0;
        for (Member m : e.members.values())
        {
            n += m.joined && m.signed ? 1 : 0;
        }
        return n;
    }

    /** 活动状态: 确认 (04) 后按时间变为 可碰头 05 / 碰头中 06 / 活动完成 12 */
    private String eventStatus(Event e)
    {
        return "04".equals(e.status) ? phase(e, signedCount(e) > 0) : e.status;
    }

    /** 成员状态; 非成员 (如从分享链接进入) 看作邀请中 */
    private String memberStatus(Event e, Member m)
    {
        return m == null ? "01" : "04".equals(m.status) ? phase(e, m.signed) : m.status;
    }

    private String phase(Event e, boolean signed)
    {
        long now = store.now();
        return now < e.eventTime - PENG_BEFORE ? "04" : now < e.eventTime + PENG_AFTER ? (signed ? "06" : "05") : "12";
    }

    /** 抽奖状态: 已签到且签到人数够时 02 可抽奖, 已抽 03, 时间窗过了 09 无法抽奖, 否则 01 */
    private String rewardStatus(Event e, Member m)
    {
        if (m == null || m.rewardTime != null || !"04".equals(m.status))
        {
            return m != null && m.rewardTime != null ? "03" : "01";
        }
        long now = store.now();
        boolean enough = m.signed && signedCount(e) >= MIN_REWARD_USERS;
        if (now >= e.eventTime + REWARD_AFTER || !enough && now >= e.eventTime + PENG_AFTER)
        {
            return "09";
        }
        return enough ? "02" : "01";
    }

    // ---------------------------------------- 输出 ----------------------------------------

    /** 某类投票项 (EventVoteResult), currentUserSelect 是 viewer 的选择 */
    private static JSONArray votesJson(Event e, String type, long viewer)
    {
        JSONArray list = new JSONArray();
        for (Vote v : e.votes)
        {
            if (v.type.equals(type))
            {
                list.add(obj("id", String.valueOf(v.id), "eventId", String.valueOf(e.id), "voteValue", v.value,
                        "voteCount", v.voters.size(), "creatorId", String.valueOf(v.creatorId),
                        "currentUserSelect", v.voters.contains(viewer) ? Store.Y : Store.N));
            }
        }
        return list;
    }

    private static String choice(Event e, String type, long viewer)
    {
        StringBuilder s = new StringBuilder();
        for (Vote v : e.votes)
        {
            if (v.type.equals(type) && v.voters.contains(viewer))
            {
                s.append(s.length() == 0 ? "" : ",").append(v.value);
            }
        }
        return s.length() == 0 ? null : s.toString();
    }

    private JSONObject eventUserJson(Event e, Member m, long viewer)
    {
        JSONObject o = store.userJson(viewer, store.user(m.userId));
        o.put("eventUserStatus", memberStatus(e, m));
        o.put("signFlag", m.signed ? Store.Y : Store.N);
        o.put("rewardStatus", rewardStatus(e, m));
        return o;
    }

    private JSONObject rewardJson(Event e, Member m, long viewer)
    {
        User u = store.user(m.userId);
        return obj("eventName", e.name, "userId", String.valueOf(u.id), "userImgId", u.iconFileId,
                "userDisplayName", store.displayName(viewer, u), "signFlag", m.signed ? Store.Y : Store.N,
                "rewardStatus", rewardStatus(e, m), "rewardItemName", m.rewardItemName, "rewardTime", m.rewardTime);
    }

    /** 活动详情 (EventResult), 从 viewer 的角度 */
    private JSONObject eventJson(Event e, long viewer)
    {
        Card c = store.cards.get(e.cardId);
        User creator = store.user(e.creatorId);
        Member m = e.members.get(viewer);
        JSONArray users = new JSONArray();
        Long pengTime = null;
        for (Member p : participants(e))
        {
            users.add(eventUserJson(e, p, viewer));
            pengTime = p.signTime != null && (pengTime == null || p.signTime < pengTime) ? p.signTime : pengTime;
        }
        return obj("id", String.valueOf(e.id), "eventName", e.name, "eventDesc", e.desc, "eventType", e.type,
                "payType", e.payType, "voiceId", e.voiceId, "videoId", e.videoId, "cardId", String.valueOf(e.cardId),
                "shortUrl", e.shortUrl, "eventTime", e.eventTime, "location", e.location, "status", eventStatus(e),
                "timeVoteFlag", Store.Y, "timeVoteMode", e.timeVoteMode, "isCreateNewTime", e.isCreateNewTime,
                "locationVoteFlag", Store.Y, "locationVoteMode", e.locationVoteMode,
                "isCreateNewLocation", e.isCreateNewLocation, "needAudit", e.needAudit, "userLimit", e.userLimit,
                "maxUser", e.maxUser, "creatorId", String.valueOf(e.creatorId), "createdTime", e.createdTime,
                "publishTime", e.publishTime, "pengTime", pengTime, "userId", String.valueOf(viewer),
                "eventUserStatus", memberStatus(e, m), "timeVoteBeanList", votesJson(e, TIME, viewer),
                "locationVoteBeanList", votesJson(e, LOCATION, viewer), "userBeanList", users,
                "creatorNickName", creator.nickName, "isCreator", e.creatorId == viewer ? Store.Y : Store.N,
                "cardImgId", c.imgId, "cardFontColor", c.fontColor, "pengUserCount", signedCount(e),
                "confirmUserCount", users.size(), "minRewardUserCount", MIN_REWARD_USERS,
                "pengAvailTime", e.eventTime == null ? null : e.eventTime - PENG_BEFORE,
                "rewardStatus", rewardStatus(e, m), "signFlag", m != null && m.signed ? Store.Y : Store.N,
                "creatorDisplayName", store.displayName(viewer, creator), "creatorIconId", creator.iconFileId,
                "cardBgColor", c.bgColor, "cardIntroFontColor", c.introFontColor, "cardIntroBgColor", c.introBgColor,
                "isDisplayEventDesc", c.displayDesc, "isDisplayHeadIcon", c.displayHead);
    }

    /** 活动列表项 (EventSimpleResult) */
    private JSONObject simpleJson(Event e, long viewer)
    {
        Card c = store.cards.get(e.cardId);
        User creator = store.user(e.creatorId);
        Member m = e.members.get(viewer);
        return obj("eventId", e.id, "currUserId", String.valueOf(viewer), "inviteStatus", m == null ? null : m.inviteStatus,
                "eventName", e.name, "eventDesc", e.desc, "eventTime", e.eventTime, "location", e.location,
                "payType", e.payType, "voiceId", e.voiceId, "videoId", e.videoId, "cardId", e.cardId,
                "cardImgId", c.imgId, "rewardStatus", rewardStatus(e, m), "signFlag", m != null && m.signed ? Store.Y : Store.N,
                "shortUrl", e.shortUrl, "timeVoteFlag", Store.Y, "timeVoteBeanList", votesJson(e, TIME, viewer),
                "currentTimeChoice", choice(e, TIME, viewer), "locationVoteFlag", Store.Y,
                "locationVoteBeanList", votesJson(e, LOCATION, viewer), "currentLocationChoice", choice(e, LOCATION, viewer),
                "creatorId", String.valueOf(e.creatorId), "isCreator", e.creatorId == viewer ? Store.Y : Store.N,
                "status", eventStatus(e), "eventUserStatus", memberStatus(e, m), "creatorNickName", creator.nickName,
                "creatorDisplayName", store.displayName(viewer, creator), "cardFontColor", c.fontColor,
                "cardBgColor", c.bgColor, "cardFontBgColor", c.introBgColor, "creatorIconId", creator.iconFileId,
                "isDisplayHeadIcon", c.displayHead);
    }

    private String shortUuid()
    {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }
}
