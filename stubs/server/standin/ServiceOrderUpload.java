// Stand-in for the app server's upload/uploadso.php (service-order PDFs sent by
// service_order.ServiceOrderPDF): stores the "pdf" part as upload/service_order/<email>/<name>.pdf,
// the path of the pdf_url the app stores with the order, so a GET of that URL serves it back.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ServiceOrderUpload implements StandIn.Plugin {

    @Override
    public void register() {
        StandIn.route("POST", "/upload/uploadso.php", request -> {
            Map<String, String> fields = new HashMap<>();
            byte[] pdf = null;
            for (StandIn.Part part : request.multipart()) {
                if (part.fileName == null) {
                    fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else if (part.name.equals("pdf")) {
                    pdf = part.data;
                }
            }
            String folder = fields.get("email");
            String name = fields.get("name");
            if (pdf == null || !plain(folder) || !plain(name)) {
                return StandIn.Reply.error(400, "needs a pdf file and plain email and name fields");
            }
            File file = new File(StandIn.dir(), "files/upload/service_order/" + folder + "/" + name + ".pdf");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pdf);
            return StandIn.Reply.json("saved " + name + ".pdf");
        });
    }

    /** A single path segment: letters, digits, '.', ',', '_' and '-', and not "." or "..". */
    private static boolean plain(String value) {
        return value != null && value.matches("[A-Za-z0-9.,_-]+") && !value.matches("\\.+");
    }
}
