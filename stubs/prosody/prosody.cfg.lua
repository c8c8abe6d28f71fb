-- 测试用聊天服务器 (Debian prosody) 的配置, 仅供测试: 本机 127.0.0.1:5222, 带内注册, 必须 TLS 加密 (run.sh 生成的自签证书), MUC conference.localhost. 由 run.sh 启动.
local dir = os.getenv("PRIRIVEL_PROSODY_DIR") or "/tmp/pririvel-prosody"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir -- run.sh 生成的 localhost.crt 和 localhost.key
run_as_root = true -- 以当前用户运行 (CI 中为 root)
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
plugin_paths = { prosody.paths.config } -- mod_login_domain.lua
modules_enabled = { "tls", "saslauth", "login_domain", "roster", "disco", "register", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs" }
authentication = "internal_hashed"
allow_registration = true
c2s_require_encryption = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
    muc_room_default_persistent = true
