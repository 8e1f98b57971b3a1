// Stand-in for the app's sign-up and sign-in services (api.example: Login.asmx insertAdminLogin,
// getTeamLogin, updateTeamLoginActivity, getAdminLogin; Subscription.asmx getSubscription;
// hvimv01.asmx inserthvi_index). Answers are computed from the stand-in's tables: the admins
// ("AdminLogin"), the team members the admin's app syncs ("HVI_AccessControl"), each member's
// session marker ("TeamLoginActivity"), subscriptions ("Subscription") and counters ("hvi_index").
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class LoginEndpoints implements StandIn.Plugin {

    @Override
    public void register() {
        StandIn.form("/AppV01/Login.asmx/insertAdminLogin", LoginEndpoints::insertAdminLogin);
        StandIn.form("/V01/Login.asmx/getTeamLogin", LoginEndpoints::getTeamLogin);
        StandIn.form("/V01/Login.asmx/updateTeamLoginActivity", LoginEndpoints::updateTeamLoginActivity);
        StandIn.form("/V01/Login.asmx/getAdminLogin", f -> withoutPassword(StandIn.find("AdminLogin", "email", f.get("email"))));
        // TeamLogin posts to /V01/, CurrentPlan to /ApiV01/: the same service.
        StandIn.form("/V01/Subscription.asmx/getSubscription", LoginEndpoints::getSubscription);
        StandIn.form("/ApiV01/Subscription.asmx/getSubscription", LoginEndpoints::getSubscription);
        StandIn.form("/hvimv01.asmx/inserthvi_index", LoginEndpoints::insertIndex);
    }

    /** Stores a new admin (id = email, not blocked); an email already signed up is left as it is. */
    private static Object insertAdminLogin(Map<String, String> f) {
        String email = f.get("email");
        if (email == null || email.isEmpty()) {
            return StandIn.Reply.error(400, "email missing");
        }
        if (!StandIn.find("AdminLogin", "email", email).isEmpty()) {
            return "exists";
        }
        JsonObject admin = new JsonObject();
        admin.addProperty("id", email);
        admin.addProperty("email", email);
        for (String key : new String[]{"password", "app_name", "sign_up_source", "demo_data", "login_activity"}) {
            admin.addProperty(key, f.getOrDefault(key, ""));
        }
        admin.addProperty("blocked", "No");
        StandIn.putRow("AdminLogin", admin);
        return "inserted";
    }

    /**
     * The team member whose email id and password match, among the rows admins keep in
     * HVI_AccessControl: id = the admin's email, and the member's session marker. Empty when none.
     */
    private static Object getTeamLogin(Map<String, String> f) {
        JsonArray reply = new JsonArray();
        for (JsonObject member : StandIn.find("HVI_AccessControl", "emailid", f.get("user_id"))) {
            if (!text(member, "password").equals(f.get("password"))) {
                continue;
            }
            String admin = text(member, "master_email");
            JsonObject row = new JsonObject();
            row.addProperty("id", admin);
            row.addProperty("emailid", text(member, "emailid"));
            row.addProperty("name", text(member, "name"));
            row.addProperty("user_block", text(member, "user_block"));
            row.addProperty("user_access", text(member, "user_access"));
            row.addProperty("assign_vehicle", text(member, "assign_vehicle"));
            List<JsonObject> activity = StandIn.find("TeamLoginActivity", "id", activityId(admin, text(member, "emailid")));
            row.addProperty("login_activity", activity.isEmpty() ? "" : text(activity.get(0), "login_activity"));
            reply.add(row);
            break;
        }
        return reply;
    }

    /** Records the member's session marker; an empty time_stamp frees the licence. */
    private static Object updateTeamLoginActivity(Map<String, String> f) {
        JsonObject row = new JsonObject();
        row.addProperty("id", activityId(f.get("master_email"), f.get("user_id")));
        row.addProperty("master_email", f.get("master_email"));
        row.addProperty("user_id", f.get("user_id"));
        row.addProperty("login_activity", f.getOrDefault("time_stamp", ""));
        StandIn.putRow("TeamLoginActivity", row);
        return "updated";
    }

    /** The account's stored subscription; none is stored unless paid, so the answer is empty. */
    private static Object getSubscription(Map<String, String> f) {
        JsonArray reply = new JsonArray();
        StandIn.find("Subscription", "master_email", f.get("master_email")).forEach(reply::add);
        return reply;
    }

    /** Creates the account's report and work-order counters. */
    private static Object insertIndex(Map<String, String> f) {
        JsonObject row = new JsonObject();
        row.addProperty("id", f.get("email"));
        for (Map.Entry<String, String> e : f.entrySet()) {
            row.addProperty(e.getKey(), e.getValue());
        }
        return StandIn.putRow("hvi_index", row);
    }

    private static JsonArray withoutPassword(List<JsonObject> rows) {
        JsonArray reply = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("password");
            reply.add(row);
        }
        return reply;
    }

    private static String activityId(String admin, String memberId) {
        return admin.toLowerCase() + "/" + memberId;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
