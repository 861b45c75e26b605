/*
 * Part of the backend stand-in (see BackendServer): hot-product types and products (ten to a
 * page), the seed id of a plan book for a staff member (made once, then kept), and the hot search
 * words, counted from the searches the plan-book stand-in (PlanBookServer) answers. Each call
 * needs a signed-in token (rspCode -100 otherwise).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlanBookCalls {

    public static final List<PlanBookServer.Type> HOT_TYPES = new CopyOnWriteArrayList<>();
    public static final List<PlanBookServer.Book> HOT_PRODUCTS = new CopyOnWriteArrayList<>();
    public static final Map<String, String> SEED_IDS = new ConcurrentHashMap<>();
    public static final Map<String, Integer> SEARCHES = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        route(server, "getHotProductTypes", request -> SessionRoutes.answer("0", "", new ArrayList<>(HOT_TYPES)));
        route(server, "getHotProducts", request -> {
            List<PlanBookServer.Book> found = new ArrayList<>();
            for (PlanBookServer.Book book : HOT_PRODUCTS) {
                if (book.typeId.equals(request.param("typeId"))) {
                    found.add(book);
                }
            }
            int from = Math.min(found.size(), (Integer.parseInt(request.param("page")) - 1) * 10);
            Map<String, Object> answer = SessionRoutes.answer("0", "", Collections.singletonMap("info",
                    new ArrayList<>(found.subList(from, Math.min(found.size(), from + 10)))));
            answer.put("pageNums", String.valueOf((found.size() + 9) / 10));
            return answer;
        });
        route(server, "getSeedId", request -> {
            String riskCode = request.param("riskCode");
            if (riskCode == null || riskCode.isEmpty()) {
                return SessionRoutes.answer("1", "no risk code", null);
            }
            String seedId = SEED_IDS.computeIfAbsent(request.param("staffBuilder") + "/" + riskCode, k -> "seed" + (SEED_IDS.size() + 1));
            return SessionRoutes.answer("0", "", Collections.singletonMap("seedId", seedId));
        });
        route(server, "getHotSearch", request -> {
            List<Map.Entry<String, Integer>> words = new ArrayList<>(SEARCHES.entrySet());
            words.sort((a, b) -> b.getValue() - a.getValue());
            int size = Integer.parseInt(request.param("pageSize"));
            int from = Math.min(words.size(), (Integer.parseInt(request.param("pageNum")) - 1) * size);
            List<Object> info = new ArrayList<>();
            for (Map.Entry<String, Integer> word : words.subList(from, Math.min(words.size(), from + size))) {
                info.add(Collections.singletonMap("content", word.getKey()));
            }
            return SessionRoutes.answer("0", "", info);
        });
    }

    private static void route(BackendServer server, String path, BackendServer.Route route) {
        server.route(path, request -> server.sessions.containsKey(String.valueOf(request.headers.get("token")))
                ? route.handle(request) : SessionRoutes.answer("-100", "登录已失效，请重新登录", null));
    }

    /** Counts one search for the hot search words. */
    static void searched(String word) {
        SEARCHES.merge(word, 1, Integer::sum);
    }
}
