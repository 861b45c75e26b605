/*
 * Stand-in for WeChat's sign-in API (https://api.weixin.qq.com/sns/), a sign-in service that can't
 * be reached here: an HTTPS server on a loopback port answering oauth2/access_token and userinfo
 * from what it holds: the apps registered with it, its users, the sign-in codes it issued (each
 * good once, for one app) and the access tokens it gave out. The run or test that starts it maps
 * api.weixin.qq.com to 127.0.0.1 (jdk.net.hosts.file) and trusts its certificate
 * (javax.net.ssl.trustStore); the app's URL stays as it is.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class WeChatSignInServer extends BackendServer {

    /** A WeChat user's profile, as userinfo answers it. */
    public static class User {
        public String openid;
        public String unionid;
        public String nickname;
        public String headimgurl;
    }

    private final Map<String, String> appSecrets = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** code -> {appId, openId} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> openId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Serves HTTPS with that key on 127.0.0.1:port. */
    public WeChatSignInServer(SSLContext ssl, int port) throws IOException {
        super(https(ssl, port));
        route("sns/oauth2/access_token", request -> {
            String secret = appSecrets.get(String.valueOf(request.param("appid")));
            if (secret == null || !secret.equals(request.param("secret"))) {
                return error(40125, "invalid appsecret");
            }
            if (!"authorization_code".equals(request.param("grant_type"))) {
                return error(40002, "invalid grant_type");
            }
            String[] issued = codes.remove(String.valueOf(request.param("code")));
            if (issued == null || !issued[0].equals(request.param("appid"))) {
                return error(40029, "invalid code");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, issued[1]);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("access_token", token);
            answer.put("expires_in", 7200);
            answer.put("openid", issued[1]);
            answer.put("scope", "snsapi_userinfo");
            answer.put("unionid", users.get(issued[1]).unionid);
            return answer;
        });
        route("sns/userinfo", request -> {
            String openId = tokens.get(String.valueOf(request.param("access_token")));
            if (openId == null) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            if (!openId.equals(request.param("openid"))) {
                return error(40003, "invalid openid");
            }
            return users.get(openId);
        });
    }

    private static HttpsServer https(SSLContext ssl, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    public void registerApp(String appId, String secret) {
        appSecrets.put(appId, secret);
    }

    public void addUser(User user) {
        users.put(user.openid, user);
    }

    /** What WeChat does when the user agrees to sign in to the app: a one-time code for it. */
    public String issueCode(String appId, String openId) {
        if (!appSecrets.containsKey(appId) || !users.containsKey(openId)) {
            throw new IllegalArgumentException("unknown app or user");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{appId, openId});
        return code;
    }
}
