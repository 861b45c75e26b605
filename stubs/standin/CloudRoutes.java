/*
 * Part of the backend stand-in (see BackendServer): upload parameters for the object store, one
 * fresh path and sign for each file a signed-in user is to upload.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class CloudRoutes {

    static void register(BackendServer server) {
        server.route("requestCloudParams", request -> {
            if (server.sessions.get(String.valueOf(request.headers.get("token"))) == null) {
                return SessionRoutes.answer("1", "not signed in", null);
            }
            List<Map<String, String>> list = new ArrayList<>();
            for (int i = Integer.parseInt(request.param("signNum")); i > 0; i--) {
                Map<String, String> file = new LinkedHashMap<>();
                file.put("cosPath", "/" + request.param("cosStr") + "/" + UUID.randomUUID() + "." + request.param("type"));
                file.put("sign", UUID.randomUUID().toString().replace("-", ""));
                list.add(file);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("appid", "1250000000");
            info.put("region", "sh");
            info.put("bucket", "isales");
            info.put("list", list);
            return SessionRoutes.answer("0", "", info);
        });
    }
}
