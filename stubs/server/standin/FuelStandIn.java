// Stand-in for the fuel parts of the app's servers (FuelEntry): the bunker list and bunker update
// form services (hvimv01.asmx), the receipt and signature uploads (upload/fuel.php,
// upload/fuel_sign.php), the low-fuel alert mail post (notification/send_alert_fuel_bunker.php)
// and the FCM legacy send the app posts its push to. Registered by StandIn.start().
package standin;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Bunkers (and fuel trucks, "source" "2") are rows of the stand-in table "HVI_Fuel_Bunker", kept
 * per admin under master_email, as the web portal would create them: id, tank_id, fuel_level,
 * unit_cost, unit, capacity, location, description, filling_date, source, fuel_cost.
 */
public class FuelStandIn implements StandIn.Plugin {

    public static final String BUNKERS = "HVI_Fuel_Bunker";
    public static final String ALERT = "/notification/send_alert_fuel_bunker.php";
    public static final String FCM = "fcm.googleapis.com/fcm/send";

    private static final String[] FIELDS = {"id", "tank_id", "fuel_level", "unit_cost", "unit", "capacity",
            "location", "description", "filling_date", "source"};
    private static final AtomicLong MESSAGE_IDS = new AtomicLong(System.currentTimeMillis());

    @Override
    public void register() {
        // The admin's bunkers and trucks, every field as a string.
        StandIn.form("/hvimv01.asmx/get_fuel_bunker_2", f -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonObject row : StandIn.find(BUNKERS, "master_email", f.get("master_email"))) {
                Map<String, String> out = new LinkedHashMap<>();
                for (String field : FIELDS) {
                    out.put(field, row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "");
                }
                list.add(out);
            }
            return list;
        });

        // The new level and total cost the app computed after issuing fuel from the bunker.
        StandIn.form("/hvimv01.asmx/updateFuelBunker2", f -> {
            for (JsonObject row : StandIn.find(BUNKERS, "id", f.get("id"))) {
                if (row.has("master_email") && row.get("master_email").getAsString().equals(f.get("master_email"))) {
                    row.addProperty("fuel_level", f.get("fuel_level"));
                    row.addProperty("fuel_cost", f.get("fuel_cost"));
                    StandIn.putRow(BUNKERS, row);
                    return "updated";
                }
            }
            return StandIn.Reply.error(404, "no bunker " + f.get("id") + " for " + f.get("master_email"));
        });

        // Stored where the app's saved URL points: upload/fuel/<email>/<name>.<ext>
        StandIn.upload("/upload/fuel.php", "upload/fuel", (fields, files) -> store("upload/fuel", fields, files));
        StandIn.upload("/upload/fuel_sign.php", "upload/fuel_sign", (fields, files) -> store("upload/fuel_sign", fields, files));

        StandIn.record(ALERT, r -> {
            Map<String, String> form = r.form();
            if (form.getOrDefault("email", "").isEmpty()) {
                return StandIn.Reply.error(400, "no email");
            }
            return StandIn.Reply.text("alert sent to " + form.get("email") + " for " + form.get("tank_id"));
        });

        StandIn.record(FCM, r -> {
            if (r.header("Authorization") == null || r.header("Authorization").isEmpty()) {
                return StandIn.Reply.error(401, "no server key");
            }
            JsonObject body = r.json().getAsJsonObject();
            if (!body.has("to") || !body.get("to").getAsString().startsWith("/topics/")) {
                return StandIn.Reply.error(400, "no topic");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("message_id", MESSAGE_IDS.incrementAndGet());
            return StandIn.Reply.json(reply);
        });
    }

    private static Object store(String dir, Map<String, String> fields, List<File> files) throws Exception {
        if (files.isEmpty() || fields.get("email") == null || fields.get("name") == null) {
            return StandIn.Reply.error(400, "file, email and name are needed");
        }
        File file = files.get(0);
        String name = file.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        File target = new File(StandIn.dir(), "files/" + dir + "/" + fields.get("email") + "/" + fields.get("name") + ext);
        target.getParentFile().mkdirs();
        Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return StandIn.Reply.json("saved " + target.getName());
    }
}
