/*
 * Part of the backend stand-in (see BackendServer): ending a session, and the push tags of a
 * signed-in user, derived from the user's key (channel_orgCode_staffNumber).
 */
package standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

class SessionRoutes {

    static void register(BackendServer server) {
        server.route("logout", request -> {
            String staff = server.sessions.get(String.valueOf(request.headers.get("token")));
            if (staff == null || !staff.equals(request.param("staffBuilder"))) {
                return answer("1", "not signed in", null);
            }
            server.sessions.remove(request.headers.get("token"));
            return answer("0", "signed out", "signed out " + staff);
        });
        server.route("getJPushTags", request -> {
            String staff = server.sessions.get(String.valueOf(request.headers.get("token")));
            if (staff == null) {
                return answer("1", "not signed in", null);
            }
            String[] key = staff.split("_");
            return answer("0", "", Collections.singletonMap("tagList",
                    Arrays.asList("channel_" + key[0], "org_" + key[1])));
        });
    }

    static Map<String, Object> answer(String code, String desc, Object info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rspCode", code);
        m.put("rspDesc", desc);
        m.put("info", info);
        return m;
    }
}
