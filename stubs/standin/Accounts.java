/*
 * Part of the backend stand-in (see BackendServer): the staff accounts and their sessions. An
 * account is signed in with signIn (what the login plugin's sign-in does on the real backend),
 * which gives a token; autoLogin trades a live token for a fresh one and answers with the user,
 * the functions the user may open and the bottom-bar entries.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    /** One staff member: the user fields the app reads, and what the user may open. */
    public static class Account {
        public final Map<String, Object> userInfo = new LinkedHashMap<>();
        public final List<Map<String, String>> functionList = new ArrayList<>();
        public final List<Object> indexInfoList = new ArrayList<>();
        public final List<String> codeList = new ArrayList<>();
        public String isBind = "0";
        /** The device of the latest auto-login. */
        public String imei;

        public Account(String channel, String orgCode, String staffNumber, String name, String... roles) {
            userInfo.put("id", staffNumber);
            userInfo.put("channel", channel);
            userInfo.put("orgCode", orgCode);
            userInfo.put("staffNumber", staffNumber);
            userInfo.put("name", name);
            userInfo.put("roles", java.util.Arrays.asList(roles));
        }

        public String key() {
            return userInfo.get("channel") + "_" + userInfo.get("orgCode") + "_" + userInfo.get("staffNumber");
        }

        /** Lets the user open a module: its path and the plugin screen that shows it. */
        public Account function(String name, String path, String plugin, String activity) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("functionName", name);
            f.put("path", path);
            f.put("pluginName", plugin);
            f.put("activityName", activity);
            functionList.add(f);
            return this;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The server's sessions: token -> account key. */
    private final Map<String, String> tokens;

    public Accounts(BackendServer server) {
        tokens = server.sessions;
        server.route("user/autoLogin", this::autoLogin);
    }

    /** Adds (or replaces) the account and opens a session for it; returns its token. */
    public synchronized String signIn(Account account) {
        accounts.put(account.key(), account);
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.key());
        return token;
    }

    /** The account whose session that token is, or null. */
    public synchronized Account accountOf(String token) {
        String key = token == null ? null : tokens.get(token);
        return key == null ? null : accounts.get(key);
    }

    private synchronized Object autoLogin(BackendServer.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String token = request.headers.get("token");
        Account account = accountOf(token);
        if (account == null) {
            answer.put("rspCode", "1001");
            answer.put("rspDesc", "Your sign-in has expired, please sign in again");
            return answer;
        }
        if (request.param("imei") == null || request.param("imei").isEmpty()) {
            answer.put("rspCode", "1002");
            answer.put("rspDesc", "Unknown device");
            return answer;
        }
        account.imei = request.param("imei");
        tokens.remove(token);
        String fresh = UUID.randomUUID().toString();
        tokens.put(fresh, account.key());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", fresh);
        info.put("isBind", account.isBind);
        info.put("codeList", account.codeList);
        info.put("indexInfoList", account.indexInfoList);
        info.put("functionList", account.functionList);
        info.put("userInfo", account.userInfo);
        answer.put("rspCode", "0");
        answer.put("rspDesc", "ok");
        answer.put("info", info);
        return answer;
    }
}
