/*
 * Part of the backend stand-in (see BackendServer): binding a WeChat account to a signed-in user.
 * One WeChat account (unionId) binds to one user; binding again replaces the user's account.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class WxBindRoutes {

    static void register(BackendServer server) {
        server.route("bindWx", request -> {
            Map<String, String> body = BackendServer.GSON.fromJson(request.body, new TypeToken<Map<String, String>>() {
            }.getType());
            String user = server.sessions.get(String.valueOf(request.headers.get("token")));
            if (user == null || body == null || !user.equals(body.get("staffNumber"))) {
                return SessionRoutes.answer("1", "not signed in", null);
            }
            String unionId = body.get("unionId");
            if (unionId == null || unionId.isEmpty()) {
                return SessionRoutes.answer("2", "no WeChat account", null);
            }
            for (Map.Entry<String, Map<String, String>> bound : server.wxBindings.entrySet()) {
                if (!bound.getKey().equals(user) && unionId.equals(bound.getValue().get("unionId"))) {
                    return SessionRoutes.answer("3", "this WeChat account is bound to another user", null);
                }
            }
            body.remove("staffNumber");
            server.wxBindings.put(user, body);
            return SessionRoutes.answer("0", "bound", body);
        });
    }
}
