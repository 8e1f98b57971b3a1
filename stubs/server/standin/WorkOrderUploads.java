// Stand-in for the server script upload/uploadwo.php (work-order PDF upload, Fragment_Open_Wo):
// stores the part "pdf" as upload/workorder/<email>/<name>.pdf, the path the app builds for the
// row's pdf_url, so GET https://maintapp.example/upload/workorder/<email>/<name>.pdf serves it.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class WorkOrderUploads implements StandIn.Plugin {

    @Override
    public void register() {
        StandIn.upload("/upload/uploadwo.php", "upload/workorder/incoming", (fields, files) -> {
            String email = fields.get("email");
            String name = fields.get("name");
            if (files.isEmpty() || email == null || name == null
                    || !email.matches("[A-Za-z0-9_-]+") || !name.matches("[A-Za-z0-9.,_-]+")) {
                return StandIn.Reply.error(400, "missing or bad pdf, email or name");
            }
            File target = new File(StandIn.dir(), "files/upload/workorder/" + email + "/" + name + ".pdf");
            target.getParentFile().mkdirs();
            Files.move(files.get(0).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return StandIn.Reply.json("saved " + name + ".pdf");
        });
    }
}
