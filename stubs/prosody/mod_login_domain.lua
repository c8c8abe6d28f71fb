-- 测试用聊天服务器 (prosody) 的小模块: ChatService 以 "用户ID@localhost" 作登录名 (SASL authcid),
-- prosody 默认拒绝带 "@" 的登录名; 这里像原聊天服务器那样, 去掉本域后缀后按用户名登录.
local nodeprep = require "util.encodings".stringprep.nodeprep;
local usermanager = require "core.usermanager";

local suffix = "@" .. module.host;

local function login_nodeprep(username)
    if username:sub(-#suffix) == suffix then
        username = username:sub(1, -#suffix - 1);
    end
    return nodeprep(username);
end

-- 先于 mod_saslauth 处理 <auth>, 给本次 SASL 处理器换上上面的用户名处理
module:hook("stanza/urn:ietf:params:xml:ns:xmpp-sasl:auth", function (event)
    local session = event.origin;
    if session.type ~= "c2s_unauthed" then return; end
    if not session.sasl_handler or session.sasl_handler.selected then
        session.sasl_handler = usermanager.get_sasl_handler(module.host, session);
    end
    session.sasl_handler.profile.nodeprep = login_nodeprep;
end, 1);
