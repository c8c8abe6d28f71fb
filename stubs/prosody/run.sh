#!/bin/bash
# 测试用聊天服务器 (Debian prosody, 配置 prosody.cfg.lua) 的启停脚本: run.sh start|stop
# 数据、pid、日志和 TLS 证书放在 $PRIRIVEL_PROSODY_DIR (默认 /tmp/pririvel-prosody); start 每次从空数据开始.
# 证书是自签的 localhost 证书, 测试和启动时 Java 用 truststore.p12 信任它 (见 stubs/server Start).
export PRIRIVEL_PROSODY_DIR=${PRIRIVEL_PROSODY_DIR:-/tmp/pririvel-prosody}
dir=$PRIRIVEL_PROSODY_DIR
cfg=$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua

running() { [ -f "$dir/prosody.pid" ] && kill -0 "$(cat "$dir/prosody.pid")" 2>/dev/null; }

case "$1" in
start)
    running && { echo "prosody already running (pid $(cat "$dir/prosody.pid"))"; exit 0; }
    rm -rf "$dir/data" && mkdir -p "$dir/data" && : >"$dir/prosody.log"
    if [ ! -f "$dir/truststore.p12" ]; then
        openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
            -keyout "$dir/localhost.key" -out "$dir/localhost.crt" 2>/dev/null &&
        keytool -importcert -noprompt -alias localhost -file "$dir/localhost.crt" -keystore "$dir/truststore.p12" \
            -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || { echo "no TLS certificate" >&2; exit 1; }
    fi
    nohup prosody -F --config "$cfg" >"$dir/console.log" 2>&1 </dev/null &
    pid=$!
    for i in $(seq 1 100); do
        if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
            echo "prosody started (pid $pid) on 127.0.0.1:5222"
            exit 0
        fi
        kill -0 $pid 2>/dev/null || break
        sleep 0.2
    done
    echo "prosody failed to start:" >&2
    cat "$dir/console.log" "$dir/prosody.log" >&2 2>/dev/null
    kill $pid 2>/dev/null
    exit 1
    ;;
stop)
    running || { echo "prosody not running"; exit 0; }
    pid=$(cat "$dir/prosody.pid")
    kill "$pid"
    for i in $(seq 1 50); do
        kill -0 "$pid" 2>/dev/null || { echo "prosody stopped"; exit 0; }
        sleep 0.2
    done
    kill -9 "$pid" 2>/dev/null
    echo "prosody killed"
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
