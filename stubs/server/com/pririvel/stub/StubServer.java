/*
 * 碰头(pririvel)后台的替身 (stand-in), 不是真正的后台.
 * 真正的后台无法获得; 这里按 app 客户端的调用方式(manager/*Manager, server/*Request)
 * 写了一个小型的可用替身, 状态全在内存中, 由请求计算得出. 供测试和本机运行 app 使用.
 * 仅依赖 JDK (com.sun.net.httpserver) 和 fastjson.
 */
package com.pririvel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * 后台替身: 在一个端口上同时提供 API、文件和下载服务 (app 的三个地址都指向它).
 * 测试用: new StubServer().start(18080) ... stop(); lastVerifyCode(account) 读验证码;
 * putStaffReply(userId, text) 客服回复; lastFeedback(userId) 意见反馈; setLatestVersion(version, apk) 最新版本;
 * setMinVersion(version) 最低版本; cid(userId) 推送 cid; purchaseCard(userId, cardId, num) 记一笔购买;
 * setCardPrice(cardId, price) 改卡片价格; 覆盖 now() 可移动时钟.
 */
public class StubServer
{
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** 签到密钥的有效期 (按真实时间, 不随 now()) */
    static final long KEY_LIFE = 24L * 3600 * 1000;
    static final int MAX_FILE = 20 * 1024 * 1024;

    /** 不需要登录的接口 */
    private static final Set<String> PUBLIC_PATHS = new HashSet<String>(Arrays.asList(
            "/system/sign", "/user/queryUserByAccount", "/user/sendVerifyCode", "/user/checkVerifyCode",
            "/user/login", "/user/threePartLogin", "/user/setPassword", "/card/queryFreeCard"));

    private static final Map<String, String> MESSAGES = new HashMap<String, String>();

    static
    {
        String[] table = {
            "00", "操作成功", "07", "登录已过期，请重新登录", "08", "数据验证错误", "09", "APP需要更新", "20", "参数异常",
            "21", "参数长度异常", "99", "服务器繁忙",
            "RSA01", "数据验证错误", "RSA02", "数据验证错误", "RSA03", "数据验证错误",
            "UP01", "上传参数异常", "UP02", "上传文件过大", "UP09", "上传未知异常",
            "VC01", "验证码错误", "VC02", "验证码发送次数过多, 每10分钟限3次", "VC03", "验证码过期，请重新发送",
            "VC05", "手机格式错误", "VC06", "邮箱格式错误", "VC07", "验证验错误次数超限，请重新发送",
            "U05", "用户不存在", "U09", "数据验证异常", "U10", "登录密码错误", "U13", "更新头像昵称失败",
            "U16", "旧密码错误", "U21", "你们已经是好友了", "U24", "微信账号数据验证异常",
            "U25", "绑定账号数据验证异常", "U26", "您已获得过该礼包",
            "E01", "抱歉，您未拥有该卡片", "E03", "活动投票项过多，无法创建", "E04", "活动投票项过多，无法创建",
            "E06", "无法取消最后一项投票", "E08", "您已参加过此活动", "E09", "投票项不可超过10个",
            "E10", "请选择至少一个投票项", "E11", "新增投票项不可超过3个", "E12", "抱歉，投票项为单选，不可多选",
            "E16", "退出活动状态异常", "E38", "请稍等，正在为您打开碰头服务", "E39", "抱歉，碰头时间已过期",
            "E41", "您选择的时间已过期，无法确认", "E49", "抱歉，活动已结束，无法抽奖",
            "BC01", "抱歉，卡片已下架", "BC02", "卡片已免费，可直接使用", "BC03", "商品金额变动，请重新购买", "P01", "购买失败，请重试"};
        for (int i = 0; i < table.length; i += 2)
        {
            MESSAGES.put(table[i], table[i + 1]);
        }
    }

    /** 接口处理, 返回响应的 body */
    interface Api
    {
        Object call(Req r) throws ApiException;
    }

    /** 业务错误, 以响应码返回 */
    @SuppressWarnings("serial")
    static class ApiException extends Exception
    {
        final String code;

        ApiException(String code, String msg)
        {
            super(msg == null ? MESSAGES.get(code) : msg);
            this.code = code;
        }
    }

    static void failIf(boolean failed, String code) throws ApiException
    {
        failIf(failed, code, null);
    }

    static void failIf(boolean failed, String code, String msg) throws ApiException
    {
        if (failed)
        {
            throw new ApiException(code, msg);
        }
    }

    /** 按顺序的 JSON 对象: obj(key1, value1, key2, value2, ...), null 值不输出 */
    static JSONObject obj(Object... kv)
    {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2)
        {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** 一次 JSON 接口请求: header/body, 签到私钥和登录用户 */
    static class Req
    {
        final JSONObject header;
        final JSONObject body;
        final String host;
        PrivateKey key;
        Long me;

        Req(JSONObject header, JSONObject body, String host)
        {
            this.header = header;
            this.body = body;
            this.host = host;
        }

        String s(String name)
        {
            return body.getString(name);
        }

        String need(String name) throws ApiException
        {
            String v = s(name);
            failIf(v == null || v.trim().length() == 0, "20", "缺少参数" + name);
            return v;
        }

        long id(String name) throws ApiException
        {
            return toLong(name, need(name));
        }

        /** 解密 putEncryptField 加密的字段 (RSA/ECB/PKCS1Padding, Base64) */
        String enc(String name) throws ApiException
        {
            String v = s(name);
            if (v == null)
            {
                return null;
            }
            try
            {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(v)), UTF8);
            }
            catch (Exception e)
            {
                throw new ApiException("RSA03", null);
            }
        }

        String needEnc(String name) throws ApiException
        {
            String v = enc(name);
            failIf(v == null || v.trim().length() == 0, "20", "缺少参数" + name);
            return v;
        }

        long encId(String name) throws ApiException
        {
            return toLong(name, needEnc(name));
        }

        private static long toLong(String name, String v) throws ApiException
        {
            try
            {
                return Long.parseLong(v.trim());
            }
            catch (NumberFormatException e)
            {
                throw new ApiException("20", "参数" + name + "格式错误");
            }
        }
    }

    private static class SignKey
    {
        KeyPair pair;
        long expires;
    }

    private HttpServer server;
    private ExecutorService executor;
    final Store store = new Store(this);
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, SignKey> keys = new HashMap<String, SignKey>();
    /** area + "|" + fileId -> 内容 */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final UserApi userApi;
    private String latestVersion;
    private byte[] latestApk;
    private String minVersion;

    public StubServer()
    {
        apis.put("/system/sign", r -> sign());
        userApi = new UserApi(store, apis);
        new EventApi(store, apis);
        for (String[] p : store.predefined)
        {
            files.put("pririvel-sys-icon|" + p[0], image(p[0].hashCode()));
        }
        for (Store.Card c : store.cards.values())
        {
            files.put("pririvel-card|" + c.imgId, image(c.imgId.hashCode()));
        }
    }

    /** 在 127.0.0.1:port 上启动 */
    public void start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop()
    {
        if (server != null)
        {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException
    {
        new StubServer().start(18080);
        System.out.println("pririvel stand-in server on http://127.0.0.1:18080");
    }

    /** 最近一次发给该手机号/邮箱的验证码 (相当于手机上收到的短信), 没有则为 null */
    public synchronized String lastVerifyCode(String account)
    {
        return userApi.sms.get(account);
    }

    /** 客服回复该用户一条消息, 返回消息id */
    public synchronized String putStaffReply(String userId, String text)
    {
        return String.valueOf(store.addMsg(Long.parseLong(userId), text, true).id);
    }

    /** 该用户最近提交的意见反馈, 没有则为 null */
    public synchronized String lastFeedback(String userId)
    {
        String text = null;
        for (String[] f : store.feedbacks)
        {
            text = f[0].equals(userId) ? f[1] : text;
        }
        return text;
    }

    /** 测试用: 记一笔已付款的卡片购买 (可一次多张), 用户得到卡片 */
    public synchronized void purchaseCard(String userId, String cardId, int num)
    {
        Store.Purchase p = new Store.Purchase();
        p.userId = Long.parseLong(userId);
        p.cardId = Long.parseLong(cardId);
        p.num = num;
        p.amount = store.cards.get(p.cardId).price * num;
        store.purchase(p);
    }

    /** 测试用: 改目录里卡片的价格 (分) */
    public synchronized void setCardPrice(String cardId, int price)
    {
        store.cards.get(Long.parseLong(cardId)).price = price;
    }

    /** 设置最新版本及其 APK 内容 (由 /download/pririvel.apk 提供) */
    public synchronized void setLatestVersion(String version, byte[] apk)
    {
        latestVersion = version;
        latestApk = apk;
    }

    /** 设置可运行的最低版本: 更旧的 app 的请求得到 09 */
    public synchronized void setMinVersion(String version)
    {
        minVersion = version;
    }

    /** 该用户登记的推送 cid (/user/setUserSessionCid), 没有则为 null */
    public synchronized String cid(String userId)
    {
        return store.user(Long.parseLong(userId)).cid;
    }

    /** 当前时间; 活动的碰头/抽奖时间窗按它计算 */
    protected long now()
    {
        return System.currentTimeMillis();
    }

    // ---------------------------------------- HTTP ----------------------------------------

    private void serve(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            JSONObject resp;
            if ("GET".equals(ex.getRequestMethod()))
            {
                download(ex, path, query(ex.getRequestURI().getRawQuery()));
                return;
            }
            else if ("/checkVersion".equals(path))
            {
                resp = checkVersion(query(new String(in, UTF8)));
            }
            else if (path.endsWith("/upload"))
            {
                resp = upload(path, ex.getRequestHeaders().getFirst("Content-Type"), in);
            }
            else if (apis.containsKey(path))
            {
                resp = api(path, in, ex.getRequestHeaders().getFirst("Host"));
            }
            else
            {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(resp).getBytes(UTF8));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(envelope("99", null)).getBytes(UTF8));
        }
        finally
        {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
        {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 解析 a=1&b=2 (查询串或表单) */
    private static Map<String, String> query(String text) throws IOException
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&"))
        {
            int i = pair.indexOf('=');
            if (i > 0)
            {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** 响应报文 {header:{respCode, respMsg}, body} */
    static JSONObject envelope(String code, Object body)
    {
        return obj("header", obj("respCode", code, "respMsg", MESSAGES.get(code)), "body", body);
    }

    // ---------------------------------------- JSON 接口 ----------------------------------------

    /** 报文体是 JSON (虽然 Volley 标为表单), 先验签到密钥, 再验登录态 */
    private synchronized JSONObject api(String path, byte[] in, String host)
    {
        JSONObject req = JSON.parseObject(new String(in, UTF8), Feature.OrderedField);
        JSONObject header = req == null ? null : req.getJSONObject("header");
        JSONObject body = req == null ? null : req.getJSONObject("body");
        Req r = new Req(header == null ? new JSONObject() : header, body == null ? new JSONObject() : body, host);
        try
        {
            failIf(minVersion != null && compareVersion(String.valueOf(r.header.getString("appVersion")), minVersion) < 0, "09");
            if (!"/system/sign".equals(path))
            {
                String keyId = r.header.getString("pKeyId");
                SignKey k = keys.get(keyId);
                failIf(k == null, "RSA01");
                if (k.expires < System.currentTimeMillis())
                {
                    keys.remove(keyId);
                    throw new ApiException("RSA02", null);
                }
                r.key = k.pair.getPrivate();
                checkMac(path, r.header, body);
            }
            if (!PUBLIC_PATHS.contains(path))
            {
                String token = r.header.getString("token");
                failIf(token == null || token.length() == 0, "07");
                Long userId = store.tokens.get(token);
                failIf(userId == null || !String.valueOf(userId).equals(r.header.getString("userId")), "08");
                r.me = userId;
            }
            return envelope("00", apis.get(path).call(r));
        }
        catch (ApiException e)
        {
            JSONObject o = envelope(e.code, null);
            o.getJSONObject("header").put("respMsg", e.getMessage());
            return o;
        }
    }

    /** 签到: 生成 RSA 密钥对, 返回 pKeyId 和 X.509 编码的公钥 (Base64) */
    private JSONObject sign() throws ApiException
    {
        try
        {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            SignKey k = new SignKey();
            k.pair = gen.generateKeyPair();
            k.expires = System.currentTimeMillis() + KEY_LIFE;
            String id = UUID.randomUUID().toString().replace("-", "");
            keys.put(id, k);
            return obj("pKeyId", id, "RSAPublicKey", Base64.getEncoder().encodeToString(k.pair.getPublic().getEncoded()));
        }
        catch (Exception e)
        {
            throw new ApiException("99", null);
        }
    }

    /** 按客户端 RequestParamHelper.calMac 的算法核对 macVerify, 不一致只记录不拒绝 */
    private static void checkMac(String path, JSONObject h, JSONObject body)
    {
        StringBuilder s = new StringBuilder();
        s.append(h.getString("appVersion")).append(h.getString("reqTime")).append(h.getString("mnet"))
                .append(h.getString("deviceModel")).append(h.getString("deviceUUID")).append(h.getString("osType"));
        String token = h.getString("token");
        if (token != null && token.trim().length() > 0)
        {
            s.append(token);
        }
        String text = JSON.toJSONString(body);
        if (!"null".equals(text))
        {
            s.append(digest("MD5", text));
        }
        if (!digest("SHA-1", s.toString()).equalsIgnoreCase(h.getString("macVerify")))
        {
            System.err.println("StubServer: macVerify mismatch on " + path);
        }
    }

    private static String digest(String algorithm, String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF8)))
            {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------- 版本 ----------------------------------------

    /** 表单 clientOs/currVersion/appChannel; 未设置最新版本时当前版本即最新 */
    private synchronized JSONObject checkVersion(Map<String, String> form)
    {
        String curr = form.get("currVersion");
        if (curr == null)
        {
            return envelope("20", null);
        }
        boolean last = latestVersion == null || compareVersion(curr, latestVersion) >= 0;
        return envelope("00", obj("isLastVersion", last ? Store.Y : Store.N,
                "lastVersion", latestVersion == null ? curr : latestVersion));
    }

    private static int compareVersion(String a, String b)
    {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q)
            {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s)
    {
        Matcher m = Pattern.compile("\\d+").matcher(s);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    // ---------------------------------------- 文件 ----------------------------------------

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern SIZE_SUFFIX = Pattern.compile("-\\d(-[a-z]+)?$");

    /** 上传 (multipart: file, uuid, 图片另有 area/isCompress), 按 area 和 uuid 保存 */
    private synchronized JSONObject upload(String path, String contentType, byte[] in)
    {
        Map<String, byte[]> parts = multipart(contentType, in);
        String area = "/voice/upload".equals(path) ? "pririvel-voice" : "/video/upload".equals(path) ? "pririvel-video" : null;
        if ("/img/upload".equals(path))
        {
            area = parts.containsKey("area") ? new String(parts.get("area"), UTF8) : null;
            if (area == null || !area.startsWith("pririvel-"))
            {
                return envelope("UP01", null);
            }
        }
        else if (area == null)
        {
            return envelope("UP09", null);
        }
        byte[] file = parts.get("file");
        String uuid = parts.containsKey("uuid") ? new String(parts.get("uuid"), UTF8) : "";
        if (file == null || file.length == 0 || uuid.length() == 0)
        {
            return envelope("UP01", null);
        }
        if (file.length > MAX_FILE)
        {
            return envelope("UP02", null);
        }
        files.put(area + "|" + uuid, file);
        return envelope("00", obj("fileId", uuid));
    }

    /** 解析 multipart/form-data: 字段名 -> 内容 */
    private static Map<String, byte[]> multipart(String contentType, byte[] in)
    {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0)
        {
            return parts;
        }
        String delim = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(in, LATIN1);
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length()))
        {
            int start = pos + delim.length();
            int next = all.indexOf("\r\n" + delim, start);
            int head = all.indexOf("\r\n\r\n", start);
            if (next < 0 || head < 0 || head > next)
            {
                break;
            }
            Matcher m = PART_NAME.matcher(all.substring(start, head));
            if (m.find())
            {
                parts.put(m.group(1), all.substring(head + 4, next).getBytes(LATIN1));
            }
            pos = next + 2;
        }
        return parts;
    }

    /** GET: /img/view (去掉 -1/-2/-2-bg 等尺寸后缀), /voice/view, /video/view, /download/pririvel.apk */
    private synchronized void download(HttpExchange ex, String path, Map<String, String> q) throws IOException
    {
        byte[] data = null;
        String type = "image/jpeg";
        if ("/img/view".equals(path))
        {
            String key = q.get("area") + "|" + q.get("fileId");
            data = files.containsKey(key) ? files.get(key) : files.get(SIZE_SUFFIX.matcher(key).replaceFirst(""));
        }
        else if ("/voice/view".equals(path) || "/video/view".equals(path))
        {
            data = files.get("pririvel-" + path.substring(1, 6) + "|" + q.get("fileId"));
            type = "application/octet-stream";
        }
        else if ("/download/pririvel.apk".equals(path))
        {
            data = latestApk;
            type = "application/vnd.android.package-archive";
        }
        send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
    }

    /** 系统头像和卡片图的占位图: 单色 JPEG */
    private static byte[] image(int seed)
    {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xBFBFBF);
        for (int x = 0; x < 120; x++)
        {
            for (int y = 0; y < 120; y++)
            {
                img.setRGB(x, y, rgb);
            }
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
