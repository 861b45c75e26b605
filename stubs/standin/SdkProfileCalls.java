/*
 * Stand-in for the calling SDK servers' profile calls (part of standin.SdkServer, added to its
 * calls): the brand contact an app puts in its users' address books (ams/getVbContacts), user
 * profiles (ams/updateUserProperty, ams/queryUserProperty) and the CRM lookup (getCrm, the CRM
 * host of UsdkHttpApi.crmUrl). Each answers from the data held here and in the server's accounts.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkProfileCalls implements SdkServer.Calls {
    /** Each app's brand contact {"bizname","phones":[...],"avatarUri"}; none: the app has none. */
    public final Map<String, JSONObject> brandContacts = new ConcurrentHashMap<>();
    /** CRM records (HTML) by phone. */
    public final Map<String, String> crm = new ConcurrentHashMap<>();

    /** Adds these calls to the server. */
    public static SdkProfileCalls on(SdkServer server) {
        SdkProfileCalls calls = new SdkProfileCalls();
        server.calls.add(calls);
        return calls;
    }

    /** Sets the app's brand contact. */
    public void brandContact(String appId, String name, String avatarUri, String... phones) throws Exception {
        brandContacts.put(appId, new JSONObject().put("bizname", name).put("avatarUri", avatarUri)
                .put("phones", new JSONArray(phones)));
    }

    @Override
    public JSONObject answer(SdkServer server, String appId, String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "ams/getVbContacts": {
                JSONObject contact = brandContacts.get(appId);
                return contact == null ? SdkServer.result(1, "no brand contact")
                        : SdkServer.result(0, "ok").put("data", contact);
            }
            case "ams/updateUserProperty": {
                SdkServer.Account account = server.accounts.get(String.valueOf(p.get("accountId")));
                if (account == null) {
                    return SdkServer.result(1, "unknown account");
                }
                account.nickname = empty(p.get("nickName")) ? account.nickname : p.get("nickName");
                account.imgurl = empty(p.get("imgUrl")) ? account.imgurl : p.get("imgUrl");
                return SdkServer.result(0, "ok");
            }
            case "ams/queryUserProperty": {
                for (SdkServer.Account account : server.accounts.values()) {
                    if (String.valueOf(p.get("phone")).equals(account.phone) || String.valueOf(p.get("uid")).equals(account.uid)) {
                        return SdkServer.result(0, "ok").put("data", new JSONObject()
                                .put("showText", empty(account.nickname) ? account.phone : account.nickname)
                                .put("avatarUrl", account.imgurl == null ? "" : account.imgurl));
                    }
                }
                return SdkServer.result(1, "unknown user");
            }
            case "getCrm": {
                String record = crm.get(String.valueOf(p.get("id")));
                return record == null ? SdkServer.result(1, "no CRM record") : SdkServer.result(0, "ok").put("data", record);
            }
            default:
                return null;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
