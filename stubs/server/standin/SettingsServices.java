// Stand-in for the settings/help services: the logo upload script (upload/logo.php) and the logo
// URL it is served back at, the app's default logo, the sales alert post, and the query service
// behind Report_Activity.
// The query service is an outside AI service; this stand-in does no AI: it answers from the question
// and the user's rows it holds in its tables (counts per table the question names, broken down by
// status), so each reply is computed from stored data, not fixed.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class SettingsServices implements StandIn.Plugin {

    private static final String[] OWNER_FIELDS = {"master_email", "user_email", "email"};
    private static final String[] STATUS_FIELDS = {"wo_status", "status", "vehicle_status"};

    @Override
    public void register() {
        // Settings sends the file under its own name plus "name"; the app then loads
        // https://logo-host.example/upload/logo/<name>.<ext>, so the file is stored under that name.
        StandIn.upload("/upload/logo.php", "upload/logo", (fields, files) -> {
            List<String> saved = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
                File target = new File(file.getParentFile(), fields.get("name") + ext);
                Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                saved.add(target.getName());
            }
            // Settings reads the reply as a Retrofit Call<String> through Gson: a JSON string
            return StandIn.Reply.json("saved " + String.join(", ", saved));
        });

        // the default logo sign-up stores and the PDFs and Settings fall back to, on any host: the app's
        // own placeholder (R.drawable.heavylogo)
        StandIn.route("GET", "/upload/logo/heavylogo.png", r -> new StandIn.Reply(200, "image/png",
                Files.readAllBytes(new File("src/main/res/drawable/heavylogo.png").toPath())));

        StandIn.record("company.example/notification/sales_alert.php",
                r -> StandIn.Reply.text("sales alert sent for " + r.form().get("email")));

        StandIn.record("query-service.example/query", r -> {
            JsonObject body = r.json().getAsJsonObject();
            String question = body.has("query") ? body.get("query").getAsString() : "";
            String email = body.has("master_email") ? body.get("master_email").getAsString() : null;
            JsonObject response = new JsonObject();
            response.addProperty("input", question);
            response.addProperty("output", answer(question, email));
            JsonObject reply = new JsonObject();
            reply.add("response", response);
            return StandIn.Reply.json(reply);
        });
    }

    /** Counts the user's rows of every table the question names; lists all when it names none. */
    static String answer(String question, String email) {
        String q = question.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z]", "");
        Map<String, List<JsonObject>> mine = new TreeMap<>();
        File[] files = new File(StandIn.dir(), "tables").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                String table = f.getName().substring(0, f.getName().length() - 5);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : StandIn.rows(table)) {
                    if (owned(row, email)) {
                        rows.add(row);
                    }
                }
                mine.put(table, rows);
            }
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<JsonObject>> e : mine.entrySet()) {
            // the table's name and its first word ("HVI_VehiclesInv": "vehiclesinv", "vehicles"), singular
            String name = e.getKey().replaceFirst("^HVI_", "");
            for (String key : new String[]{name, name.split("(?<=[a-z])(?=[A-Z])|_")[0]}) {
                key = key.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z]", "");
                String stem = key.endsWith("s") ? key.substring(0, key.length() - 1) : key;
                if (stem.length() >= 4 && q.contains(stem)) {
                    out.append(describe(e.getKey(), e.getValue()));
                    break;
                }
            }
        }
        if (out.length() > 0) {
            return out.toString().trim();
        }
        out.append("I found nothing named in \"").append(question).append("\" among your data.");
        for (Map.Entry<String, List<JsonObject>> e : mine.entrySet()) {
            if (!e.getValue().isEmpty()) {
                out.append(' ').append(e.getKey()).append(": ").append(e.getValue().size()).append('.');
            }
        }
        return out.toString();
    }

    private static String describe(String table, List<JsonObject> rows) {
        StringBuilder s = new StringBuilder(table + ": " + rows.size() + " record" + (rows.size() == 1 ? "" : "s"));
        for (String field : STATUS_FIELDS) {
            Map<String, Integer> by = new TreeMap<>();
            for (JsonObject row : rows) {
                JsonElement v = row.get(field);
                if (v != null && !v.isJsonNull()) {
                    by.merge(v.getAsString(), 1, Integer::sum);
                }
            }
            if (!by.isEmpty()) {
                s.append(" (").append(field).append(' ');
                by.forEach((k, n) -> s.append(k).append(": ").append(n).append(", "));
                s.setLength(s.length() - 2);
                s.append(')');
                break;
            }
        }
        return s.append(". ").toString();
    }

    private static boolean owned(JsonObject row, String email) {
        for (String field : OWNER_FIELDS) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && email != null && v.getAsString().equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }
}
