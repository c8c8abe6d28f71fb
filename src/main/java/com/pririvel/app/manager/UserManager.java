/*
 * Client-side user and friend operations, built on a common pattern: most remote methods pack
 * their arguments into a RequestParamMap, wrap it in a CommonRequest with a server path and the
 * caller's Handler and message code, and run it through RequestExecutor. Methods that change user
 * or friend data attach a listener. On success that listener writes the returned data into local
 * greenDAO tables through the private save helpers, then passes the ServerResponse to the caller's
 * Handler with HandlerUtil.delivery2Handler. The two login paths also record the login user and
 * refresh the predefined icon and nickname list before reporting back. The local methods at the
 * end read and write UserInfo, FriendInfo, UserPredefined and UserProperty rows through App's
 * shared DaoSession.
 */
package com.pririvel.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.pririvel.app.App;
import com.pririvel.app.bean.ThirdPartyAuthResult;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.server.CommonRequest;
import com.pririvel.app.server.RequestExecutor;
import com.pririvel.app.server.RequestParamMap;
import com.pririvel.app.server.bean.FriendResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.dao.FriendInfo;
import com.pririvel.dao.FriendInfoDao;
import com.pririvel.dao.LoginUser;
import com.pririvel.dao.UserInfo;
import com.pririvel.dao.UserInfoDao;
import com.pririvel.dao.UserPredefined;
import com.pririvel.dao.UserPredefinedDao;
import com.pririvel.dao.UserProperty;
import com.pririvel.dao.UserPropertyDao;
import com.tencent.mm.sdk.openapi.IWXAPI;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state of its own: all persistence goes through App.getDaoSession(), and each remote
 * call carries its own Handler and message code, so calls do not affect each other through fields.
 */
public class UserManager {
	private static final String TAG = UserManager.class.getSimpleName();
	
	/**
	 * 单例
	 */
	private static UserManager instance = null;
	
	private UserManager() {

	}

	/**
	 * Lazily creates the single instance. The method is synchronized on the class, so two threads
	 * calling at once cannot both see null and build two managers.
	 */
	public synchronized static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		} 
		
		return instance;
	}
	
	/**
	 * 微信认证，在handler获取ThirdPartyAuthResult
	 * 
	 * @param context 
	 */
	public void weixinAuth(Context context, Handler handler, int handlerMsgCode) {
		IWXAPI wxApi = App.getWxapi();
		// When WeChat is not installed, the third-party flow is skipped. The caller still gets a
		// ThirdPartyAuthResult on the same message code, carrying the WEIXIN_NOT_INSTALL code, so
		// the handler must check the response code rather than assume an auth attempt happened.
		if(wxApi.isWXAppInstalled()) {
			ThirdPartyAuthManager thirdPartyManager = new ThirdPartyAuthManager(PlatformEnum.WEIXIN, handler, handlerMsgCode);
			thirdPartyManager.doAuth();
		} else {
			ThirdPartyAuthResult resp = new ThirdPartyAuthResult();
			resp.setRespCode(ResponseCode.WEIXIN_NOT_INSTALL.getCode());
			
			HandlerUtil.delivery2Handler(handler, handlerMsgCode, resp);
		}
	}
	
	/**
	 * 第三方认证，在handler获取ThirdPartyAuthResult
	 * 
	 * @param context 
	 */
	public void thirdPartyAuth(Context context, Handler handler, int handlerMsgCode, PlatformEnum platform) {
		// Unlike weixinAuth, this makes no installed-app check for any platform.
		// ThirdPartyAuthManager receives the handler and message code and does the reporting
		// itself.
		ThirdPartyAuthManager thirdPartyManager = new ThirdPartyAuthManager(platform, handler, handlerMsgCode);
		thirdPartyManager.doAuth();
	}
	
	/**
	 * 更新推送的cid
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void setCid(Context context, Handler handler, int handlerMsgCode, String userId, String cid) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("cid", cid); 
		
		// No listener is set here, so no local table changes; the outcome reaches the caller only
		// through what CommonRequest does with the handler and code it is given.
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/setUserSessionCid",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 查询朋友
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void queryFriend(final Context context, final Handler handler, final int handlerMsgCode, 
				final String userId, String friendType) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("friendType", friendType); 
		
		// friendType is passed through to the server as given and filters what comes back; the
		// local rows are written with each result's own friend type.
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryFriend",
				handler, handlerMsgCode);
		// On success the body must be a JSON array of friend objects. Each element is cached
		// twice: its profile as a UserInfo row keyed by the friend's id, and its link to userId as
		// a FriendInfo row. For example, three elements give three UserInfo saves and three
		// FriendInfo saves for the same userId.
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					JSONArray array = response.getBody(JSONArray.class);
					
					for(int i = 0; i < array.size(); i++ ) {
						JSONObject jsonObject = array.getJSONObject(i);
						// FriendResult is passed to saveLocalUserInfo(UserResult), so it is a
						// UserResult subtype and carries the full profile fields as well as the
						// friend fields read below.
						FriendResult entity = JSON.toJavaObject(jsonObject, FriendResult.class);
						
						saveLocalUserInfo(entity);
						saveLocalFriendInfo(userId, 
								entity.getId(), entity.getFriendType(), 
								entity.getLastEventName(), entity.getFriendMemo(),
								entity.getRelationship());
					}
				}
				
				// The caller is told only after every row is written, and is told on failure too,
				// with nothing stored.
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 根据Account查询
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param authType			验证类型
	 * @param authAccount		账号
	 */
	public void queryUserByAccount(final Context context, final Handler handler, 
			final int handlerMsgCode, String authType, String authAccount) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("authType", authType);
		// The account goes through putEncryptField, while authType is added with plain put.
		paramMap.putEncryptField("authAccount", authAccount);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryUserByAccount",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				// The returned user replaces the whole local profile row for that id; see
				// saveLocalUserInfo for what is kept.
				if(response.isSuccess()) {
					UserResult result = response.getBody(UserResult.class);
					
					saveLocalUserInfo(result);
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
			
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 根据用户Id查用户信息
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void queryUserById(final Context context, final Handler handler, 
			final int handlerMsgCode, String userId) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryUserById",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					UserResult result = response.getBody(UserResult.class);
					
					saveLocalUserInfo(result);
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 根据用户Id查询用户相关信息
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void queryUserById(final Context context, final Handler handler, 
			final int handlerMsgCode, final String ownId, final String userId) {
		// This overload, with ownId, calls /user/queryFriendById. That endpoint also reports
		// whether userId is ownId's friend; the two-id form is the one that keeps the FriendInfo
		// table in step.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("ownId", ownId); 
		paramMap.put("userId", userId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryFriendById",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					JSONObject jsonObject = response.getBody(JSONObject.class);
					String  isFriend = (String) jsonObject.get("isFriend");
					
					// The profile sits under "userBean" and is cached as UserInfo whatever the
					// friendship state.
					FriendResult entity = jsonObject.getObject("userBean", FriendResult.class);
					
					saveLocalUserInfo(entity);
					
					// isFriend arrives as a string, and only the exact text "true" counts. Any
					// other value deletes the local FriendInfo row for ownId and this user, so the
					// local friend table follows the server's answer in both directions.
					if(isFriend.equals("true")) {
						saveLocalFriendInfo(ownId, 
								entity.getId(), entity.getFriendType(), 
								entity.getLastEventName(), entity.getFriendMemo(),
								entity.getRelationship());
					} else {
						removeLocalFriendInfo(ownId, entity.getId());
					}
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 根据Account查询
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param currUserId
	 * @param authAccount
	 */
	public void queryUserByAccount4Friend(final Context context, final Handler handler, 
			final int handlerMsgCode, String currUserId, String authAccount) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("currUserId", currUserId); 
		paramMap.put("authAccount", authAccount); 

		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryFriendByAccount",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {

				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
			
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 是否为朋友
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void isFriend(Context context, Handler handler, int handlerMsgCode, String ownId, String userId) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("ownId", ownId); 
		paramMap.put("userId", userId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/isFriend",
				handler, handlerMsgCode);
		// A query only: no listener, no local write.
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 修改朋友类型
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param ownId				本地用户ID
	 * @param friendId
	 * @param friendType
	 */
	public void modifyFriendType(Context context, Handler handler, int handlerMsgCode, final String ownId, String friendId, String friendType) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("ownId", ownId); 
		paramMap.put("friendId", friendId); 
		paramMap.put("friendType", friendType); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/modifyFriendType",
				handler, handlerMsgCode);
		// The FriendResult returned by the server, not the requested friendType, is written
		// locally under ownId, so the local row matches what the server stored.
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					FriendResult result = response.getBody(FriendResult.class);
					
					saveLocalFriendInfo(ownId, 
							result.getId(), result.getFriendType(), 
							result.getLastEventName(), result.getFriendMemo(),
							result.getRelationship());
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 发送验证码
	 * 
	 * @param context		
	 * @param handler
	 * @param handlerMsgCode
	 * @param authType			验证类型
	 * @param authAccount		账号
	 */
	public void sendVerifyCode(Context context, Handler handler, int handlerMsgCode, String authType, String authAccount) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("authType", authType); 
		paramMap.putEncryptField("authAccount", authAccount); 
		
		// Both send and check use putEncryptField for the account, so the server sees the account
		// in the same form in both calls.
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/sendVerifyCode",
				handler, handlerMsgCode);
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 检查验证码的有效性
	 * 
	 * @param context		
	 * @param handler
	 * @param handlerMsgCode
	 * @param authAccount 		账号
	 * @param verifyCode		验证码
	 */
	public void checkVerifyCode(Context context, Handler handler, int handlerMsgCode, 
								String authAccount, String verifyCode) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.putEncryptField("authAccount", authAccount); 
		paramMap.put("verifyCode", verifyCode);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/checkVerifyCode", 
				handler, handlerMsgCode);
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 登录接口
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param authType			验证类型
	 * @param authAccount		账号
	 * @param password			密码
	 * @param verifyToken		验证Token
	 */
	public void login(final Context context, final Handler handler, final int handlerMsgCode, 
			final String authType, final String authAccount, 
			String password, String verifyToken) {
		// Account and password are added through putEncryptField; authType and verifyToken go in
		// as plain fields.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("authType", authType); 
		paramMap.putEncryptField("authAccount", authAccount); 
		paramMap.putEncryptField("password", password); 
		paramMap.put("verifyToken", verifyToken);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/login",
				handler, handlerMsgCode);
		
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				// On success the body holds a "token" string and the user object under "userBean".
				// Both are stored by handleLoginResult before the caller hears anything.
				if(response.isSuccess()) {
					JSONObject jsonObject = response.getBody(JSONObject.class);
					String token = jsonObject.getString("token");
					
					UserResult result = jsonObject.getObject("userBean", UserResult.class);
					
					handleLoginResult(authType, authAccount, token, result);
					
					// The caller's reply is held back until the predefined-data request reports to
					// this inner Handler. The inner message itself is ignored and the original
					// login response is delivered instead, so the predefined table has been
					// refreshed, or tried, before the caller proceeds. Message code 0 is seen only
					// by this inner Handler. The no-argument Handler constructor binds to the
					// Looper of the thread running onResponse.
					queryUserPredefined(context, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
						}
						
					}, 0);
				} else {
					// On failure nothing is stored and no predefined refresh is made; the response
					// goes straight to the caller.
					HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
				}
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	public void loginThirdParty(final Context context, final Handler handler, final int handlerMsgCode, 
			final String authType, final String authAccount, String verifyToken, 
			String imgUrl, String nickname, String wxOpenId) {
		// Same flow as login, but against /user/threePartLogin and with no password. The
		// third-party image URL, nickname and WeChat open id are sent as plain fields, and success
		// runs the same handleLoginResult and predefined refresh.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("authType", authType); 
		paramMap.putEncryptField("authAccount", authAccount); 
		paramMap.put("verifyToken", verifyToken);
		paramMap.put("imgUrl", imgUrl);
		paramMap.put("nickName", nickname);
		paramMap.put("wxOpenId", wxOpenId);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/threePartLogin",
				handler, handlerMsgCode);
		
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					JSONObject jsonObject = response.getBody(JSONObject.class);
					String token = jsonObject.getString("token");
					
					UserResult result = jsonObject.getObject("userBean", UserResult.class);
					
					handleLoginResult(authType, authAccount, token, result);
					
					queryUserPredefined(context, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
						}
						
					}, 0);
				} else {
					HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
				}
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * Builds a fresh LoginUser marked as not logged out (isLogout 0), stamped with the current
	 * time and holding the token, and hands it to AccessControlManager. The profile is cached
	 * next, so queryLoginInfo, which joins the login user id to the local UserInfo table, can find
	 * it. Last, event drafts are linked to the new user id.
	 */
	private void handleLoginResult(String authType, String authAccount, String token, UserResult result) {
		LoginUser user = new LoginUser();
		user.setUserId(result.getId());
		user.setLastLoginTime(DateUtil.getCurrentDate());
		user.setUserAuthType(authType);
		user.setUserAuthAccount(authAccount);
		user.setIsLogout(0);
		user.setToken(token);
		
		AccessControlManager.getInstance().saveLoginUser(user);
		
		saveLocalUserInfo(result);
		
		EventManager.getInstance().relateEventDraft(user.getUserId());
	}
	
	/**
	 * 密码重设
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 * @param password
	 * @param verifyToken
	 */
	public void resetPassword(final Context context, final Handler handler, final int handlerMsgCode, 
			String userId, String password, String verifyToken) {
		// Only the password goes through putEncryptField; userId and verifyToken are plain. No
		// local data changes.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("verifyToken", verifyToken);
		paramMap.putEncryptField("password", password); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/setPassword",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 */
	public void modifyPassword(final Context context, final Handler handler, final int handlerMsgCode, 
			String userId, String oldPassword, String newPassword) {
		// Both passwords go through putEncryptField; the local profile is not touched, since no
		// listener is set.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.putEncryptField("oldPassword", oldPassword); 
		paramMap.putEncryptField("newPassword", newPassword); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/modifyPassword",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}	
	
	/**
	 * 修改昵称同时修改头像
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 * @param userIconId
	 * @param nickname
	 */
	public void updateIconNickname(final Context context, final Handler handler, 
			final int handlerMsgCode, String userId, String userIconId, String nickname) {
		// The icon id is sent as iconFileId. The user the server returns then replaces the whole
		// local UserInfo row through saveLocalUserInfo.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("iconFileId", userIconId); 
		paramMap.put("nickName", nickname); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/loginUpdate",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					UserResult result = response.getBody(UserResult.class);
					
					saveLocalUserInfo(result);
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
			
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}

	/**
	 * 修改用户资料
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 * @param gender				性别
	 * @param birthday			生日
	 * @param nickname			昵称
	 * @param coverFileId
	 */
	public void modifyUserInfo(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, String gender, String birthday, String nickname, String coverFileId) {
		// coverFileId is sent as bgImgId, the same server field that saveLocalUserInfo(UserResult)
		// maps back into the local cover file id.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("gender", gender); 
		paramMap.put("birthday", birthday); 
		paramMap.put("nickName", nickname); 
		paramMap.put("bgImgId", coverFileId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/modifyUserInfo",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					UserResult result = response.getBody(UserResult.class);
					
					saveLocalUserInfo(result);
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
			
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 绑定第三方账号
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 * @param authType
	 * @param authAccount
	 * @param verifyToken
	 * @param thirdPartyNickname
	 * @param wxOpenId
	 */
	public void bindAuthAccount(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, String authType, String authAccount, String verifyToken,
			String thirdPartyNickname, String wxOpenId) {
		// Only authAccount uses putEncryptField here. The returned user, including its weixin and
		// QQ account and nickname fields, replaces the local profile.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("authType", authType); 
		paramMap.put("verifyToken", verifyToken); 
		paramMap.put("threePartNickName", thirdPartyNickname); 
		paramMap.putEncryptField("authAccount", authAccount);
		paramMap.put("wxOpenId", wxOpenId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/bindAuthAccount",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					UserResult result = response.getBody(UserResult.class);
					
					saveLocalUserInfo(result);
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
			
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/*
	 * 申请添加朋友
	 */
	public void addFriend(final Context context, final Handler handler, final int handlerMsgCode,
			String currUserId, String friendId, String applyComment) {
		// Only sends the application; no local FriendInfo row is written by this method.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("currUserId", currUserId); 
		paramMap.put("friendId", friendId);
		paramMap.put("applyComment", applyComment);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/applyFriend",
				handler, handlerMsgCode);

		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 查看朋友邀请数
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 */
	public void queryFriendRequestCount(final Context context, final Handler handler, final int handlerMsgCode, String userId) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/countInviteFriend",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 查看朋友邀请
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param pageNo			页号，为null时不传
	 * @param pageSize			每页条记录数，为null时不传
	 */
	public void queryFriendRequest(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, Integer pageNo, Integer pageSize) {
		// pageNo and pageSize are optional. A null leaves the key out of the request; otherwise
		// the number is sent as text, so pageNo 2 becomes "2".
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		if(pageNo != null) {
			paramMap.put("pageNo", "" + pageNo);
		}
		
		if(pageSize != null) {
			paramMap.put("pageSize", "" + pageSize);
		}
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryApplyFriend",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 接受朋友申请
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param currUserId
	 * @param friendId
	 */
	public void acceptFriend(final Context context, final Handler handler, 
			final int handlerMsgCode, String currUserId, String friendId) {
		// Accepting changes no local FriendInfo row here. Local friend rows change only through
		// saveLocalFriendInfo and removeLocalFriendInfo.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("currUserId", currUserId); 
		paramMap.put("friendId", friendId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/acceptFriend",
				handler, handlerMsgCode);
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 拒绝添加朋友
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param currUserId
	 * @param friendId
	 */
	public void refuseFriend(final Context context, final Handler handler, 
			final int handlerMsgCode, String currUserId, String friendId) {
		// As with acceptFriend, the local friend table is left as it is.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("currUserId", currUserId); 
		paramMap.put("friendId", friendId); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/refuseFriend",
				handler, handlerMsgCode);
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 修改朋友备注
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param ownId
	 * @param userId
	 * @param remark
	 */
	public void modifyFriendRemark(final Context context, final Handler handler, 
			final int handlerMsgCode, final String ownId, String userId, String remark) {
		// The remark is sent as memo. The returned friendMemo is saved into the local remark
		// column under ownId, together with the other returned friend fields.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("ownId", ownId); 
		paramMap.put("userId", userId); 
		paramMap.put("memo", remark); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/modifyFriendMemo",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					FriendResult result = response.getBody(FriendResult.class);
					saveLocalFriendInfo(ownId, 
							result.getId(), result.getFriendType(), 
							result.getLastEventName(), result.getFriendMemo(),
							result.getRelationship());
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}

	/**
	 * 用户反馈
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param userId
	 * @param content
	 */
	public void sendFeedback(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, String content) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("feedBackContent", content); 
		// starLevel is always sent as "1"; callers cannot set it.
		paramMap.put("starLevel", "1"); 
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/sendFeedback",
				handler, handlerMsgCode);
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 查询用户预定义数据
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 */
	public void queryUserPredefined(final Context context, final Handler handler, final int handlerMsgCode) {
		RequestParamMap paramMap = new RequestParamMap();
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/queryUserPredefined",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				// This branch runs only on success, so a failed request keeps the previous list.
				// The table is cleared, then rebuilt from the array, with each element giving
				// iconId and nickName; an empty array leaves it empty. insertInTx writes all the
				// new rows in one transaction.
				if(response.isSuccess()) {
					JSONArray array = response.getBody(JSONArray.class);
					
					UserPredefinedDao userPredefineDao = App.getDaoSession().getUserPredefinedDao();
			        userPredefineDao.deleteAll();
			        
			        List<UserPredefined> list = new ArrayList<UserPredefined>();
			        
					for(int i = 0; i < array.size(); i++ ) {
						JSONObject jsonObject = array.getJSONObject(i);
						String iconId = jsonObject.getString("iconId");
						String nickname = jsonObject.getString("nickName");
						
						UserPredefined entity = new UserPredefined();
						entity.setUserIcon(iconId);
						entity.setNickname(nickname);
						
						list.add(entity);
					}
					
					userPredefineDao.insertInTx(list);
				}
				
				// The caller is notified in both cases. The login paths rely on this to release
				// their held reply.
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 完成新手引导状态设置
	 * 
	 * @param context 
	 * @param handler 
	 * @param handlerMsgCode 
	 * @param userId 
	 * @param stage 阶段
	 */
	public void completeBeginnerGuide(final Context context, final Handler handler, final int handlerMsgCode, 
			final String userId, final String stage) {
		// The stage is sent as newHandStatus, the same server field that saveLocalUserInfo stores
		// as beginnerGuideStatus.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("currUserId", userId); 
		paramMap.put("newHandStatus", stage);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/user/finishNewHand",
				handler, handlerMsgCode);
		commonRequest.setListener(new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				if(response.isSuccess()) {
					// Only the guide status of an existing local row is changed. If the user has
					// no cached profile, nothing is written locally, and the change shows up only
					// when the profile is next saved.
					UserInfo userInfo = queryLocalUserInfo(userId);
					if(userInfo != null) {
						userInfo.setBeginnerGuideStatus(stage);
						
						UserInfoDao dao = App.getDaoSession().getUserInfoDao();
						dao.update(userInfo);
					}
				}
				
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		});
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 客服消息记录查询
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param rowIndex          分页起始行
	 * @param rowSize           分页容量
	 * @param userId
	 */
	public void queryCustomerServiceMsg(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, Integer rowIndex, Integer rowSize) {
		// Unlike queryFriendRequest, rowIndex and rowSize are required here: toString on a null
		// Integer throws NullPointerException before any request is built.
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("rowIndex", rowIndex.toString());
		paramMap.put("rowSize", rowSize.toString());
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/system/queryCustomerMsg",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	/**
	 * 提交客服消息
	 * 
	 * @param context
	 * @param handler
	 * @param handlerMsgCode
	 * @param content
	 * @param userId
	 */
	public void submitCustomerServiceMsg(final Context context, final Handler handler, final int handlerMsgCode,
			String userId, String content) {
		RequestParamMap paramMap = new RequestParamMap();
		paramMap.put("userId", userId); 
		paramMap.put("msgContent", content);
		
		CommonRequest commonRequest = new CommonRequest(paramMap, "/system/submitCustomerMsg",
				handler, handlerMsgCode);
		
		RequestExecutor.getInstance(context).execute(commonRequest);
	}
	
	//----------------------------------本地方法------------------------------------------------

	/**
	 * 查询客服最后消息的用户属性
	 * 
	 * @param userId 
	 * @param propertyKey
	 */
	private UserProperty queryUserProperty(String userId, String propertyKey) {
		// Matches the UserProperty row for this user id under the customer-service last-message
		// key. unique() returns null when nothing matches and throws if more than one row does, so
		// each user must have at most one such row.
		UserPropertyDao dao = App.getDaoSession().getUserPropertyDao();
		
		WhereCondition wc1 = UserPropertyDao.Properties.PropertyKey.eq("CUSTOMER_SERVICE_LAST_MSG_ID");
		WhereCondition wc2 = UserPropertyDao.Properties.UserId.eq(userId);
		UserProperty userProperty = dao.queryBuilder().where(wc1).where(wc2).unique();
		
		return userProperty;
	}

	public void saveCustomerServiceLastMsg(String userId, String lastMsgId) {
		UserPropertyDao dao = App.getDaoSession().getUserPropertyDao();
		
		// Reusing the found row keeps its identity, so insertOrReplace overwrites it; otherwise a
		// new row is inserted. This keeps a single row per user for this key.
		UserProperty userProperty = queryUserProperty(userId, "CUSTOMER_SERVICE_LAST_MSG_ID");
		if(userProperty == null) {
			userProperty = new UserProperty();
		}
		
		userProperty.setPropertyKey("CUSTOMER_SERVICE_LAST_MSG_ID");
		userProperty.setPropertyValue(lastMsgId);
		userProperty.setUserId(userId);
		
		dao.insertOrReplace(userProperty);
    }
	
	/**
	 * 获取最后一条消息ID
	 * 
	 * @param userId
	 * @return
	 */
	public String queryCustomerServiceLastMsg(String userId) {
		// Returns null until a last message id has been saved for this user.
		UserProperty userProperty = queryUserProperty(userId, "CUSTOMER_SERVICE_LAST_MSG_ID");
		
		return userProperty == null ? null : userProperty.getPropertyValue();
	}
	
	
	private void saveLocalUserInfo(UserResult result) {
		// Unpacks every profile field of the server result into the long overload. Names differ on
		// the way: iconFileId becomes the user icon, bgImgId the cover file id, newHandStatus the
		// beginner guide status, and qqid the qq field.
		saveLocalUserInfo(result.getId(), 
				result.getMobileNo(), result.getEmail(), result.getWeixin(), result.getQqid(), 
				result.getGender(), result.getBirthday(), 
				result.getIconFileId(), result.getNickName(),
				result.getCurrentLevelDesc(), result.getNextLevelDesc(),
				result.getCurrentExp(), result.getNextExp(), 
				result.getOrganizeCnt(), result.getJoinCnt(),
				result.getEvaluation(), result.getBgImgId(), result.getPengAccount(), 
				result.getWeixinNickName(), result.getQqNickName(),
				result.getHasPassword(),  result.getNewHandStatus());
	}
	
	/**
	 * 保存用户信息到本地
	 * 
	 * @param userId
	 * @param mobileNo
	 * @param email
	 * @param weixin
	 * @param qq
	 * @param gender
	 * @param birthday
	 * @param userIconId
	 * @param nickname
	 * @param currentLevelDesc
	 * @param nextLevelDesc
	 * @param currentExp
	 * @param nextExp
	 * @param organizeCount
	 * @param joinCount
	 * @param evaluation
	 * @param coverFileId
	 * @param pengAccount
	 * @param weixinNickname
	 * @param qqNickname
	 * @param hasPassword
	 * @param beginnerGuideStatus
	 */
	private void saveLocalUserInfo(
			String userId, String mobileNo, String email, String weixin, String qq, 
			String gender, Date birthday, 
			String userIconId, String nickname,
			String currentLevelDesc, String nextLevelDesc,
			Integer currentExp, Integer nextExp, 
			Integer organizeCount, Integer joinCount,
			String evaluation, String coverFileId, String pengAccount, 
			String weixinNickname, String qqNickname,
			String hasPassword, String beginnerGuideStatus) {
		UserInfoDao dao = App.getDaoSession().getUserInfoDao();
		
		// A new entity is built on each call, so insertOrReplace resets any UserInfo column not
		// set below. Card count is the one value carried over from the stored row.
		UserInfo entity = new UserInfo();
		entity.setUserId(userId);
		entity.setMobileNo(mobileNo);
		entity.setEmail(email);
		entity.setWeixin(weixin);
		entity.setQq(qq);
		
		entity.setGender(gender);
		entity.setBirthday(birthday);
		
		entity.setUserIcon(userIconId);
		entity.setNickname(nickname);
		entity.setCurrentLevelDesc(currentLevelDesc);
		entity.setNextLevelDesc(nextLevelDesc);
		entity.setCurrentExp(currentExp);
		entity.setNextExp(nextExp);
		entity.setOrganizeCount(organizeCount);
		entity.setJoinCount(joinCount);
		
		entity.setEvaluation(evaluation);
		entity.setCoverFileId(coverFileId);
		
		entity.setPengAccount(pengAccount);
		entity.setWeixinNickname(weixinNickname);
		entity.setQqNickname(qqNickname);
		
		entity.setHasPassword(hasPassword);
		
		entity.setBeginnerGuideStatus(beginnerGuideStatus);
		
		// 保留本地已有的卡片数
		UserInfo userInfo = dao.load(userId);
		// A user seen for the first time starts with a card count of 0; for example, a stored
		// count of 5 stays 5 after any profile refresh.
		if(userInfo == null) {
			entity.setCardCount(0);
		} else {
			entity.setCardCount(userInfo.getCardCount());
		}
		
		// dao.load(userId) shows that userId is the key, so this replaces the row for that user,
		// or inserts it.
		dao.insertOrReplace(entity);
    }
	
	public UserInfo queryLoginInfo() {
		// Returns null when no user is logged in, or when the logged-in user has no cached
		// profile.
		String loginUserId = AccessControlManager.getInstance().getLoginUserId();
		return loginUserId == null ? null : queryLocalUserInfo(loginUserId);
	}
	
	public UserInfo queryLocalUserInfo(String userId) {
		UserInfoDao dao = App.getDaoSession().getUserInfoDao();
		// dao.load returns null when the id has no row.
		return dao.load(userId);
	}
	
	/**
	 * 查询FriendInfo
	 * 
	 * @param userId
	 * @param friendId
	 */
	public FriendInfo queryLocalFriendInfo(String userId, String friendId) {
		FriendInfoDao friendInfoDao = App.getDaoSession().getFriendInfoDao();
		
		WhereCondition wc1 = FriendInfoDao.Properties.FriendId.eq(friendId);
		WhereCondition wc2 = FriendInfoDao.Properties.UserId.eq(userId);
		// unique() returns null when the pair is absent and throws if the pair occurs more than
		// once.
		FriendInfo friendInfo = friendInfoDao.queryBuilder().where(wc1).where(wc2).unique();
		
		return friendInfo;
	}	
	
	/**
	 * 保存朋友到本地
	 * 
	 * @param userId
	 * @param friendId
	 * @param type
	 * @param lastEventName
	 * @param remark
	 * @param relationship
	 */
	public void saveLocalFriendInfo(
		String userId, String friendId, String type, String lastEventName, String remark, String relationship) {
		WhereCondition wc1 = FriendInfoDao.Properties.UserId.eq(userId);
		WhereCondition wc2 = FriendInfoDao.Properties.FriendId.eq(friendId);
		
		FriendInfoDao dao = App.getDaoSession().getFriendInfoDao();
		// Finds any existing row for this user and friend pair, so the save below updates it
		// instead of adding another.
		FriendInfo friendInfo = dao.queryBuilder().where(wc1).where(wc2).unique();
		
		FriendInfo entity = new FriendInfo();
		// Copying the stored primary key makes insertOrReplace overwrite that row; a new pair
		// keeps a null id and is inserted. This keeps the pair unique, which the unique() lookups
		// here require.
		if(friendInfo != null) {
			entity.setId(friendInfo.getId());
		}
		
		entity.setUserId(userId);
		entity.setFriendId(friendId);
		entity.setType(type);
		entity.setLastEventName(lastEventName);
		entity.setRemark(remark);
		entity.setRelationship(relationship);
		
		dao.insertOrReplace(entity);
	}

	/**
	 * 移除朋友
	 * 
	 * @param userId
	 * @param friendId
	 */
	public void removeLocalFriendInfo(String userId, String friendId) {
		WhereCondition wc1 = FriendInfoDao.Properties.UserId.eq(userId);
		WhereCondition wc2 = FriendInfoDao.Properties.FriendId.eq(friendId);
		
		FriendInfoDao dao = App.getDaoSession().getFriendInfoDao();
		FriendInfo friendInfo = dao.queryBuilder().where(wc1).where(wc2).unique();
		
		// Removing a pair that is not stored does nothing.
		if(friendInfo != null) {
			dao.delete(friendInfo);
		}
	}
	
	/*
	 * 查询UserPredefine
	 */
	public List<UserPredefined> queryLocalUserPredefined() {
		UserPredefinedDao userPredefineDao = App.getDaoSession().getUserPredefinedDao();
		// Returns every row stored by the last successful queryUserPredefined refresh; the list is
		// empty if the table is empty.
		return userPredefineDao.loadAll();
	}
}
