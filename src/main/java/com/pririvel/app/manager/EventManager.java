/*
 * Wraps the app's server endpoints for cards, card orders and events, and keeps a local store of
 * event drafts. Each network method fills a RequestParamMap and builds a CommonRequest from it,
 * the endpoint path, and the caller's Handler and message code, then hands it to RequestExecutor.
 * The caller gets the answer later through that Handler, not as a return value. Two requests
 * attach their own listener to update the local greenDAO database before passing the response on.
 * The draft methods keep at most one draft per user id, plus vote rows linked to it by the draft
 * id. A draft saved under the user id "-1" can be moved to a real user once one is known.
 */
package com.pririvel.app.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.pririvel.app.App;
import com.pririvel.app.bean.EventCreateReq;
import com.pririvel.app.bean.EventDetailLocationVo;
import com.pririvel.app.bean.EventDetailTimeVo;
import com.pririvel.app.bean.EventDraftVo;
import com.pririvel.app.bean.EventModifyReq;
import com.pririvel.app.bean.EventVoteManageVo;
import com.pririvel.app.bean.PayInfoVo;
import com.pririvel.app.enums.CardStatus;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.server.CommonRequest;
import com.pririvel.app.server.RequestExecutor;
import com.pririvel.app.server.RequestParamMap;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.dao.DaoSession;
import com.pririvel.dao.EventDraft;
import com.pririvel.dao.EventDraftDao;
import com.pririvel.dao.EventDraftVote;
import com.pririvel.dao.EventDraftVoteDao;
import com.pririvel.dao.UserCard;
import com.pririvel.dao.UserCardDao;
import com.pririvel.dao.UserInfo;
import com.pririvel.dao.UserInfoDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and never replaced. The class has no other fields, so all
     * shared state lives in the app's DaoSession or in the requests themselves.
     */
    private static EventManager instance = null;

    private EventManager() {
    }

    /**
     * synchronized ensures two threads calling this at the same moment cannot both see null and
     * create two managers.
     */
    public synchronized static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /***
     * 查询空闲名片列表
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     */
    public void queryFreeCard(Context context, Handler handler, int handlerMsgCode) {
        // The map stays empty, so the request to "/card/queryFreeCard" carries no parameters of
        // its own.
        RequestParamMap paramMap = new RequestParamMap();
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/queryFreeCard", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询用户名片列表
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     */
    public void queryUserCard(Context context, Handler handler, int handlerMsgCode, String userId, String queryType) {
        RequestParamMap paramMap = new RequestParamMap();
        // Both userId and queryType are put without a null check. Any filtering by queryType is
        // left entirely to the endpoint.
        paramMap.put("userId", userId);
        paramMap.put("queryType", queryType);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/queryUserCard", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询名片使用历史
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     */
    public void queryUserCardHistory(Context context, Handler handler, int handlerMsgCode, String userId, Integer pageNo, Integer pageSize) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        // Paging is optional. A null pageNo or pageSize leaves that key out of the request. A
        // value is sent as text, so pageNo 2 is sent as "2".
        if (pageNo != null) {
            paramMap.put("pageNo", "" + pageNo);
        }
        if (pageSize != null) {
            paramMap.put("pageSize", "" + pageSize);
        }
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/queryCardUseHistory", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询名片购买记录
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     */
    public void queryUserCardPurchaseHistory(Context context, Handler handler, int handlerMsgCode, String currUserId, Integer pageNo, Integer pageSize) {
        RequestParamMap paramMap = new RequestParamMap();
        // This endpoint takes the user under the key "currUserId", while the use-history query
        // above sends the same kind of value as "userId". Keep each key as it is when editing
        // either method.
        paramMap.put("currUserId", currUserId);
        if (pageNo != null) {
            paramMap.put("pageNo", "" + pageNo);
        }
        if (pageSize != null) {
            paramMap.put("pageSize", "" + pageSize);
        }
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/queryCardPurchaseRecord", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 购买下单: 服务器核对商品和金额, 返回订单号 orderId
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param payInfoVo
     * @param payType 支付渠道 (PayTypeEnum)
     */
    public void createOrder(Context context, Handler handler, int handlerMsgCode, String userId, PayInfoVo payInfoVo, String payType) {
        // payInfoVo must not be null, because its getters are called directly. The item id,
        // business type and price come from it, and the payment channel is the separate payType
        // argument.
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        paramMap.put("bizType", payInfoVo.getBizType());
        paramMap.put("itemId", payInfoVo.getItemId());
        // The price is turned into text by string concatenation, so it is sent exactly as its
        // toString form prints.
        paramMap.put("itemPrice", "" + payInfoVo.getItemPrice());
        paramMap.put("payType", payType);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/createOrder", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 订单已付款: 服务器记下购买
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param orderId
     */
    public void payOrder(Context context, Handler handler, int handlerMsgCode, String userId, String orderId) {
        // Only the user and the order id are sent. The order id is the one the order-creation
        // reply is documented to carry, so this call belongs after createOrder has succeeded.
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        paramMap.put("orderId", orderId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/payOrder", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询用户拥有的名片数量
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     */
    public void queryUserCardCount(Context context, Handler handler, int handlerMsgCode, final String userId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/card/queryUserOwnCardCnt", handler, handlerMsgCode);
        // This listener replaces the plain Handler delivery so the local UserInfo can be updated
        // before the caller hears about the result.
        commonRequest.setListener(new Response.Listener<ServerResponse>() {
            @Override
            public void onResponse(ServerResponse response) {
                // The local count is written only on success. A failed response leaves the stored
                // count as it was but is still passed to the handler.
                if (response.isSuccess()) {
                    JSONObject obj = response.getBody(JSONObject.class);
                    // fastjson's getIntValue yields 0 when "cardCnt" is absent, so a successful
                    // reply without the field stores a count of 0.
                    saveUserCardCount(userId, obj.getIntValue("cardCnt"));
                }
                // Runs for both success and failure, so the caller always receives the response
                // with its own message code.
                HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
            }
        });
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询邀请数量
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     */
    public void queryInviteCount(Context context, Handler handler, int handlerMsgCode, String userId) {
        // Only the user id is sent. The count itself arrives in the response delivered to the
        // handler.
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/countInviteEvent", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 创建活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param eventCreateReq
     */
    public void createEvent(Context context, Handler handler, int handlerMsgCode, final EventCreateReq eventCreateReq) {
        RequestParamMap paramMap = new RequestParamMap();
        // The creator id is read into a final local before the request is built, so the listener
        // below can still use it after this method has returned.
        final String creatorId = eventCreateReq.getCreatorId();
        // Card ids and event ids are added with putEncryptField throughout this class, while user
        // ids, vote ids and other values use put.
        paramMap.putEncryptField("cardId", eventCreateReq.getCardId());
        paramMap.put("eventName", eventCreateReq.getEventName());
        paramMap.put("eventDesc", eventCreateReq.getEventDesc());
        // eventType, timeVoteFlag and locationVoteFlag are dereferenced without a null check, so
        // each must be set on the request object. The other enum fields are optional and are
        // simply left out when null.
        paramMap.put("eventType", eventCreateReq.getEventType().getCode());
        if (eventCreateReq.getPayType() != null) {
            paramMap.put("payType", eventCreateReq.getPayType().getCode());
        }
        paramMap.put("timeVoteFlag", eventCreateReq.getTimeVoteFlag().getCode());
        if (eventCreateReq.getTimeVoteMode() != null) {
            paramMap.put("timeVoteMode", eventCreateReq.getTimeVoteMode().getCode());
        }
        // eventTime, location, maxUser and the media ids are put as they come, without null
        // checks. What an empty value does is up to RequestParamMap.
        paramMap.put("eventTime", eventCreateReq.getEventTime());
        if (eventCreateReq.getIsCreateNewTime() != null) {
            paramMap.put("isCreateNewTime", eventCreateReq.getIsCreateNewTime().getCode());
        }
        paramMap.put("locationVoteFlag", eventCreateReq.getLocationVoteFlag().getCode());
        if (eventCreateReq.getLocationVoteMode() != null) {
            paramMap.put("locationVoteMode", eventCreateReq.getLocationVoteMode().getCode());
        }
        paramMap.put("location", eventCreateReq.getLocation());
        if (eventCreateReq.getIsCreateNewLocation() != null) {
            paramMap.put("isCreateNewLocation", eventCreateReq.getIsCreateNewLocation().getCode());
        }
        if (eventCreateReq.getNeedAudit() != null) {
            paramMap.put("needAudit", eventCreateReq.getNeedAudit().getCode());
        }
        if (eventCreateReq.getUserLimit() != null) {
            paramMap.put("userLimit", eventCreateReq.getUserLimit().getCode());
        }
        paramMap.put("maxUser", eventCreateReq.getMaxUser());
        paramMap.put("creatorId", creatorId);
        paramMap.put("voiceId", eventCreateReq.getVoiceId());
        paramMap.put("videoId", eventCreateReq.getVideoId());
        // The two vote lists are put as list objects rather than flattened strings, using the same
        // put overload that invite uses for its id list.
        paramMap.put("timeVoteList", eventCreateReq.getTimeVoteList());
        paramMap.put("locationVoteList", eventCreateReq.getLocationVoteList());
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/create", handler, handlerMsgCode);
        // The listener exists only to clear the creator's local draft once the event really exists
        // on the server.
        commonRequest.setListener(new Response.Listener<ServerResponse>() {
            @Override
            public void onResponse(ServerResponse response) {
                if (response.isSuccess()) {
                    // Removing the draft only on success means a failed or rejected creation keeps
                    // the user's draft so it can be submitted again.
                    removeLocalEventDraft(creatorId);
                }
                // The response is forwarded whether or not it succeeded, after any draft cleanup
                // has run.
                HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
            }
        });
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 修改活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param eventModifyReq
     */
    public void updateEvent(Context context, Handler handler, int handlerMsgCode, final EventModifyReq eventModifyReq) {
        RequestParamMap paramMap = new RequestParamMap();
        // Besides the fields createEvent sends, this also sends the event id. A change to the
        // field mapping of one method usually needs the same change in the other.
        paramMap.putEncryptField("eventId", eventModifyReq.getEventId());
        paramMap.putEncryptField("cardId", eventModifyReq.getCardId());
        paramMap.put("eventName", eventModifyReq.getEventName());
        paramMap.put("eventDesc", eventModifyReq.getEventDesc());
        // As in createEvent, eventType, timeVoteFlag and locationVoteFlag must be non-null,
        // because their getCode calls run unguarded.
        paramMap.put("eventType", eventModifyReq.getEventType().getCode());
        if (eventModifyReq.getPayType() != null) {
            paramMap.put("payType", eventModifyReq.getPayType().getCode());
        }
        paramMap.put("timeVoteFlag", eventModifyReq.getTimeVoteFlag().getCode());
        if (eventModifyReq.getTimeVoteMode() != null) {
            paramMap.put("timeVoteMode", eventModifyReq.getTimeVoteMode().getCode());
        }
        paramMap.put("eventTime", eventModifyReq.getEventTime());
        if (eventModifyReq.getIsCreateNewTime() != null) {
            paramMap.put("isCreateNewTime", eventModifyReq.getIsCreateNewTime().getCode());
        }
        paramMap.put("locationVoteFlag", eventModifyReq.getLocationVoteFlag().getCode());
        if (eventModifyReq.getLocationVoteMode() != null) {
            paramMap.put("locationVoteMode", eventModifyReq.getLocationVoteMode().getCode());
        }
        paramMap.put("location", eventModifyReq.getLocation());
        if (eventModifyReq.getIsCreateNewLocation() != null) {
            paramMap.put("isCreateNewLocation", eventModifyReq.getIsCreateNewLocation().getCode());
        }
        if (eventModifyReq.getNeedAudit() != null) {
            paramMap.put("needAudit", eventModifyReq.getNeedAudit().getCode());
        }
        if (eventModifyReq.getUserLimit() != null) {
            paramMap.put("userLimit", eventModifyReq.getUserLimit().getCode());
        }
        paramMap.put("maxUser", eventModifyReq.getMaxUser());
        paramMap.put("creatorId", eventModifyReq.getCreatorId());
        paramMap.put("voiceId", eventModifyReq.getVoiceId());
        paramMap.put("videoId", eventModifyReq.getVideoId());
        paramMap.put("timeVoteList", eventModifyReq.getTimeVoteList());
        paramMap.put("locationVoteList", eventModifyReq.getLocationVoteList());
        // No listener is attached here, so a modify request never touches the local draft, unlike
        // createEvent.
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/modify", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询活动详情
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId 当前用户id
     * @param eventId 活动id
     */
    public void queryEventDetail(Context context, Handler handler, int handlerMsgCode, String userId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        // The method's userId argument is sent under the key "currUserId", while the event id goes
        // through putEncryptField.
        paramMap.put("currUserId", userId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryEventDetail", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询活动详情
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param shortUUID
     */
    public void queryEventDetailByShortUUID(Context context, Handler handler, int handlerMsgCode, String userId, String shortUUID) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", userId);
        // The short UUID is sent with plain put, unlike the event id in queryEventDetail. This is
        // the lookup to use when only the short form is known.
        paramMap.put("shortUUID", shortUUID);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryEventByShortUUID", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询用户的活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param pageNo
     * @param pageSize
     */
    public void queryEvent(Context context, Handler handler, int handlerMsgCode, String userId, Integer pageNo, Integer pageSize) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        // Same optional paging as the card history queries: a null page number or size is omitted,
        // and a set value is sent as its decimal text.
        if (pageNo != null) {
            paramMap.put("pageNo", "" + pageNo);
        }
        if (pageSize != null) {
            paramMap.put("pageSize", "" + pageSize);
        }
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryEvent", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询邀请的活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param queryType
     * @param pageNo
     * @param pageSize
     */
    public void queryEventInvite(Context context, Handler handler, int handlerMsgCode, String userId, String queryType, Integer pageNo, Integer pageSize) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        // queryType is always sent, even when null. The page keys are added only when given.
        paramMap.put("queryType", queryType);
        if (pageNo != null) {
            paramMap.put("pageNo", "" + pageNo);
        }
        if (pageSize != null) {
            paramMap.put("pageSize", "" + pageSize);
        }
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryInviteEvent", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 查询活动参与者
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     */
    public void queryEventUser(Context context, Handler handler, int handlerMsgCode, String userId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        // The viewer is identified as "currUserId", and the event id is added with
        // putEncryptField.
        paramMap.put("currUserId", userId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryEventUser", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 移除活动参与者
     * 
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     */
    public void removeEventUser(Context context, Handler handler, int handlerMsgCode, String userId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        // For the kick endpoint the user goes under "userId" instead of "currUserId", so this key
        // should not be aligned with the neighbouring methods.
        paramMap.put("userId", userId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/kickEventUser", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 加入活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     * @param locationVoList
     * @param timeVoList
     */
    public void join(Context context, Handler handler, int handlerMsgCode, String userId, String eventId, List<EventDetailLocationVo> locationVoList, List<EventDetailTimeVo> timeVoList) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        paramMap.putEncryptField("eventId", eventId);
        // Each option the caller holds is turned into a map of voteId, voteValue and
        // currentUserSelect. Every option is sent, selected or not, and the flag carries the
        // user's choice.
        List<Map<String, String>> locationVoteList = new ArrayList<Map<String, String>>();
        // Both lists must be non-null, since a for-each over null throws. Empty lists are allowed
        // and send empty vote lists.
        for (EventDetailLocationVo eventDetailLocationVo : locationVoList) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("voteId", eventDetailLocationVo.getVoteId());
            // For location votes the value sent is the location text itself.
            map.put("voteValue", eventDetailLocationVo.getLocation());
            map.put("currentUserSelect", eventDetailLocationVo.getIsVote());
            locationVoteList.add(map);
        }
        List<Map<String, String>> timeVoteList = new ArrayList<Map<String, String>>();
        for (EventDetailTimeVo eventDetailTimeVo : timeVoList) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("voteId", eventDetailTimeVo.getVoteId());
            // The time is turned into text by concatenation. A time value of 1500 becomes the
            // string "1500".
            map.put("voteValue", eventDetailTimeVo.getTime() + "");
            map.put("currentUserSelect", eventDetailTimeVo.getIsVote());
            timeVoteList.add(map);
        }
        // The keys match the ones createEvent and updateEvent use, so the server sees the same
        // list names in all three requests.
        paramMap.put("timeVoteList", timeVoteList);
        paramMap.put("locationVoteList", locationVoteList);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/join", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 参加活动投票
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     * @param voteId
     */
    public void vote(Context context, Handler handler, int handlerMsgCode, String userId, String eventId, String voteId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        // The vote id goes in plain, while the event id is added with putEncryptField. Only one
        // option is voted per call.
        paramMap.put("voteId", voteId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/vote", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 创建投票
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     * @param voteType
     * @param voteValue
     */
    public void createVote(Context context, Handler handler, int handlerMsgCode, String userId, String eventId, EventVoteType voteType, String voteValue) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("userId", userId);
        paramMap.putEncryptField("eventId", eventId);

        // voteType is dereferenced, so it must not be null. Its code tells the server whether
        // voteValue holds a time or a location.
        paramMap.put("voteType", voteType.getCode());
        paramMap.put("voteValue", voteValue);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/createVote", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 邀请参与者
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param userId
     * @param eventId
     * @param inviteUserIdList
     */
    public void invite(Context context, Handler handler, int handlerMsgCode, String userId, String eventId, List<String> inviteUserIdList) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", userId);
        paramMap.putEncryptField("eventId", eventId);
        // The whole id list is put as one list value. An empty list still makes the request.
        paramMap.put("inviteUserIdList", inviteUserIdList);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/invite", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 拒绝参与活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void refuse(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        // refuse, quit, dismiss, peng, reward and queryRewardRecord all send the same two fields,
        // currUserId and the event id. They differ only in the endpoint path.
        paramMap.put("currUserId", currUserId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/refuse", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 退出活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void quit(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/quit", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 解散活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void dismiss(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/dismiss", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 确认举行活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     * @param locationVoteId
     * @param timeVoteId
     */
    public void confirm(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId, String locationVoteId, String timeVoteId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        paramMap.putEncryptField("eventId", eventId);
        // The signature takes the location vote id before the time vote id, but each is mapped to
        // its own key here. Callers must pass them in signature order, or the two ids will be
        // swapped on the server.
        paramMap.put("confirmTimeVoteId", timeVoteId);
        paramMap.put("confirmLocationVoteId", locationVoteId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/confirm", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 碰一下
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void peng(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        // Same two-field shape as refuse and quit. Only the "/event/peng" path sets this request
        // apart.
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/peng", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 奖励活动
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void reward(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        // The event to reward is identified only by its id and the current user, with no amount or
        // target in this request.
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/reward", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 奖励记录查询
     *
     * @param context
     * @param handler
     * @param handlerMsgCode
     * @param currUserId
     * @param eventId
     */
    public void queryRewardRecord(Context context, Handler handler, int handlerMsgCode, String currUserId, String eventId) {
        RequestParamMap paramMap = new RequestParamMap();
        paramMap.put("currUserId", currUserId);
        // This is a read of records for one event, but it uses the same field pair as the reward
        // call itself.
        paramMap.putEncryptField("eventId", eventId);
        CommonRequest commonRequest = new CommonRequest(paramMap, "/event/queryRewardRecord", handler, handlerMsgCode);
        RequestExecutor.getInstance(context).execute(commonRequest);
    }

    /***
     * 本地查询可用的名片列表
     * 
     * @param userId
     * @return
     */
    public List<UserCard> queryLocalUserCard4Pick(String userId) {
        List<UserCard> result = new ArrayList<UserCard>();
        List<String> cardIdList = new ArrayList<String>();
        // Runs synchronously on the caller's thread against the local database, with no server
        // request.
        DaoSession session = App.getDaoSession();
        // 可用且免费或已拥有的名片
        String sql = "SELECT DISTINCT " + UserCardDao.Properties.CardId.columnName + " FROM USER_CARD where " + UserCardDao.Properties.UserId.columnName + "=? and "
                + UserCardDao.Properties.Status.columnName + "='" + CardStatus.可用.getCode() + "' and (" + UserCardDao.Properties.IsFree.columnName + "='Y' or " + UserCardDao.Properties.IsOwn.columnName + "='Y')";
        String[] selectionArgs = new String[] { userId };
        // Only userId is bound through a "?" argument. The status code and 'Y' literals are built
        // into the SQL text. DISTINCT collapses several rows of one card into a single card id.
        Cursor c = session.getDatabase().rawQuery(sql, selectionArgs);
        // moveToFirst returns false on an empty result, so no ids are collected and the method
        // returns an empty list.
        if (c.moveToFirst()) {
            do {
                cardIdList.add(c.getString(0));
            } while (c.moveToNext());
        }
        // The cursor is closed before the second round of queries, so only the id list is carried
        // forward.
        c.close();
        UserCardDao userCardDao = session.getUserCardDao();
        // Results follow the cursor's order. There is no ORDER BY, so that order is whatever
        // SQLite returns.
        for (String cardId : cardIdList) {
            WhereCondition wc1 = UserCardDao.Properties.UserId.eq(userId);
            WhereCondition wc2 = UserCardDao.Properties.CardId.eq(cardId);
            // This lookup filters only by user and card id, not by status or the free and owned
            // flags.
            List<UserCard> list = userCardDao.queryBuilder().where(wc1).where(wc2).list();
            if (!list.isEmpty()) {
                // Only the first row per card is kept, so each distinct card id adds at most one
                // UserCard to the result.
                UserCard userCard = list.get(0);
                result.add(userCard);
            }
        }
        return result;
    }

    /***
     * 保存用户的名片数量
     * 
     * @param userId
     * @param cardCount
     */
    private void saveUserCardCount(String userId, int cardCount) {
        UserInfoDao userInfoDao = App.getDaoSession().getUserInfoDao();
        // load looks the user up by primary key. No row is created when the user is absent, so the
        // count is only kept for users already stored locally.
        UserInfo userInfo = userInfoDao.load(userId);
        if (userInfo != null) {
            userInfo.setCardCount(cardCount);
            userInfoDao.update(userInfo);
        }
    }

    /***
     * 保存本地活动草稿
     * 
     * @param eventDraftVo
     */
    public void saveLocalEventDraft(EventDraftVo eventDraftVo) {
        EventDraftDao eventDraftDao = App.getDaoSession().getEventDraftDao();
        EventDraftVoteDao eventDraftVoteDao = App.getDaoSession().getEventDraftVoteDao();

        String userId = eventDraftVo.getUserId();
        // unique() returns null when the user has no draft and throws when more than one matches.
        // That is why saving and removing go through this same single-row lookup.
        EventDraft eventDraft = eventDraftDao.queryBuilder().where(EventDraftDao.Properties.UserId.eq(userId)).unique();
        if (eventDraft == null) {
            // Reusing an existing draft keeps its id, so insertOrReplace below updates the row in
            // place instead of adding a second draft for the user.
            eventDraft = new EventDraft();
        }

        eventDraft.setUserId(userId);
        eventDraft.setEventName(eventDraftVo.getEventName());
        eventDraft.setEventDesc(eventDraftVo.getEventDesc());
        eventDraft.setCardId(eventDraftVo.getCardId());
        eventDraft.setImgId(eventDraftVo.getImgId());
        eventDraft.setVideoId(eventDraftVo.getVideoId());
        eventDraft.setVoiceId(eventDraftVo.getVoiceId());

        // 时间投票
        eventDraft.setIsCreateNewTime(eventDraftVo.getIsCreateNewTime());
        eventDraft.setTimeVoteFlag(eventDraftVo.getTimeVoteFlag());
        eventDraft.setTimeVoteMode(eventDraftVo.getTimeVoteMode());
        // 地点投票
        eventDraft.setIsCreateLocation(eventDraftVo.getIsCreateNewLocation());
        eventDraft.setLocationVoteFlag(eventDraftVo.getLocationVoteFlag());
        eventDraft.setLocationVoteMode(eventDraftVo.getLocationVoteMode());
        // 是否需要审核、付费方式
        eventDraft.setNeedAudit(eventDraftVo.getNeedAudit());
        eventDraft.setPayType(eventDraftVo.getPayType());
        // 上限人数和用户限制
        eventDraft.setMaxUser(eventDraftVo.getMaxUser());
        eventDraft.setUserLimit(eventDraftVo.getUserLimit());

        // After this call the entity carries its database id, which a new draft did not have
        // before. That id is needed to link the vote rows.
        eventDraftDao.insertOrReplace(eventDraft);
        // The draft id is read only after the insert, because a new draft has no id before it.
        Long eventDraftId = eventDraft.getId();

        // 先删掉原有的
        List<EventDraftVote> list = eventDraftVoteDao.queryBuilder().where(EventDraftVoteDao.Properties.EventDraftId.eq(eventDraftId)).list();
        eventDraftVoteDao.deleteInTx(list);
        // 再插入新的投票
        List<EventDraftVote> entityList = new ArrayList<EventDraftVote>();
        List<EventVoteManageVo> timeVoteBeanList = eventDraftVo.getTimeVoteBeanList();
        if (timeVoteBeanList != null) {
            for (EventVoteManageVo vo : timeVoteBeanList) {
                EventDraftVote eventDraftVote = new EventDraftVote();
                // The link is stored as the id's decimal text, so draft id 7 is stored as "7".
                // queryLocalEventDraftVote must be given the id in that form.
                eventDraftVote.setEventDraftId("" + eventDraftId);
                // Time options are added first, tagged with the 活动时间 code. Location options follow
                // with the 活动地点 code, so the type, not the position, tells them apart when read
                // back.
                eventDraftVote.setVoteType(EventVoteType.活动时间.getCode());
                eventDraftVote.setVoteValue(vo.getVoteValue());
                entityList.add(eventDraftVote);
            }
        }
        List<EventVoteManageVo> locationVoteBeanList = eventDraftVo.getLocationVoteBeanList();
        if (locationVoteBeanList != null) {
            for (EventVoteManageVo vo : locationVoteBeanList) {
                EventDraftVote eventDraftVote = new EventDraftVote();
                eventDraftVote.setEventDraftId("" + eventDraftId);
                eventDraftVote.setVoteType(EventVoteType.活动地点.getCode());
                eventDraftVote.setVoteValue(vo.getVoteValue());
                entityList.add(eventDraftVote);
            }
        }
        // Both lists go in one batch. When both bean lists are null the batch is empty and the
        // draft is left with no votes.
        eventDraftVoteDao.insertOrReplaceInTx(entityList);
    }

    /***
     * 查询本地活动草稿
     * 
     * @param userId
     * @return
     */
    public EventDraft queryLocalEventDraft(String userId) {
        EventDraftDao eventDraftDao = App.getDaoSession().getEventDraftDao();
        // Returns null when the user has no draft. Like the save path, it throws if more than one
        // draft shares the user id.
        return eventDraftDao.queryBuilder().where(EventDraftDao.Properties.UserId.eq(userId)).unique();
    }

    /***
     * 查询本地活动草稿投票
     * 
     * @param eventDraftId
     * @return
     */
    public List<EventDraftVote> queryLocalEventDraftVote(String eventDraftId) {
        EventDraftVoteDao eventDraftVoteDao = App.getDaoSession().getEventDraftVoteDao();
        // Matches on the stored text of the draft id. An empty list means the draft has no vote
        // options, or the id did not match.
        return eventDraftVoteDao.queryBuilder().where(EventDraftVoteDao.Properties.EventDraftId.eq(eventDraftId)).list();
    }

    /***
     * 删除本地活动草稿
     *
     * @param userId
     */
    public void removeLocalEventDraft(String userId) {
        EventDraftDao eventDraftDao = App.getDaoSession().getEventDraftDao();
        EventDraftVoteDao eventDraftVoteDao = App.getDaoSession().getEventDraftVoteDao();
        // Nothing happens when the user has no draft.
        EventDraft eventDraft = eventDraftDao.queryBuilder().where(EventDraftDao.Properties.UserId.eq(userId)).unique();
        if (eventDraft != null) {
            List<EventDraftVote> list = eventDraftVoteDao.queryBuilder().where(EventDraftVoteDao.Properties.EventDraftId.eq(eventDraft.getId())).list();
            // The vote rows are removed first, while the draft id is still at hand, so no vote is
            // left pointing at a deleted draft.
            eventDraftVoteDao.deleteInTx(list);
            eventDraftDao.delete(eventDraft);
        }
    }

    /***
     * 将用户id为-1的草稿与指定用户关联
     * 
     * @param userId
     */
    public void relateEventDraft(String userId) {
        EventDraftDao eventDraftDao = App.getDaoSession().getEventDraftDao();
        // "-1" is the user id under which a draft is kept before a real user is known.
        EventDraft eventDraftPreLogin = eventDraftDao.queryBuilder().where(EventDraftDao.Properties.UserId.eq("-1")).unique();
        if (eventDraftPreLogin != null) {
            EventDraft eventDraftLogin = eventDraftDao.queryBuilder().where(EventDraftDao.Properties.UserId.eq(userId)).unique();
            // If the user already has a draft of their own, it is deleted together with its votes.
            // The pre-login draft then replaces it rather than sitting beside it, which keeps one
            // draft per user.
            if (eventDraftLogin != null) {
                removeLocalEventDraft(userId);
            }
            // Only the user id changes. The draft keeps its id, so its vote rows, linked by that
            // id, move with it. For example, draft 3 under "-1" becomes draft 3 under the new
            // user.
            eventDraftPreLogin.setUserId(userId);
            // If there was no pre-login draft, this branch is skipped and any draft the user
            // already had is left as it was.
            eventDraftDao.insertOrReplace(eventDraftPreLogin);
        }
    }
}
