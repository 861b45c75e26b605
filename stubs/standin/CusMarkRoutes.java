/*
 * Part of the backend stand-in (see BackendServer): call records of customers (saveCusMark). Each
 * record a signed-in user sends is kept, numbered, and sent back with its number.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

class CusMarkRoutes {

    static void register(BackendServer server) {
        server.route("saveCusMark", request -> {
            if (server.sessions.get(String.valueOf(request.headers.get("token"))) == null) {
                return SessionRoutes.answer("1", "not signed in", null);
            }
            Map<String, String> record = new LinkedHashMap<>(request.params);
            synchronized (server.cusMarks) {
                record.put("id", String.valueOf(server.cusMarks.size() + 1));
                server.cusMarks.add(record);
            }
            return SessionRoutes.answer("0", "saved", record);
        });
    }
}
