// Stand-in for the app servers' inspection endpoints (Step3 and InspectionPDF): the account's
// inspection report counter (hvimv01.asmx gethviindex / updateinspectionindex, kept per admin in
// the "hvi_index" rows that inserthvi_index creates at sign-up) and the inspection PDF upload
// (upload/uploadreport.php, stored and served back under /upload/report/).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class InspectEndpoints implements StandIn.Plugin {

    @Override
    public void register() {
        StandIn.form("/hvimv01.asmx/gethviindex", InspectEndpoints::getIndex);
        StandIn.form("/hvimv01.asmx/updateinspectionindex", InspectEndpoints::updateInspectionIndex);
        StandIn.upload("/upload/uploadreport.php", "upload/report", (fields, files) -> StandIn.Reply.json("saved " + files.get(0).getName()));
    }

    /** The account's counters row(s), as a JSON array (empty when the account has none). */
    private static Object getIndex(Map<String, String> f) {
        JsonArray reply = new JsonArray();
        StandIn.find("hvi_index", "email", f.get("email")).forEach(reply::add);
        return reply;
    }

    /** Sets the account's inspection counter; answers the updated rows. */
    private static Object updateInspectionIndex(Map<String, String> f) {
        JsonArray reply = new JsonArray();
        for (JsonObject row : StandIn.find("hvi_index", "email", f.get("email"))) {
            row.addProperty("inspection", f.get("inspection"));
            reply.add(StandIn.putRow("hvi_index", row));
        }
        return reply;
    }
}
