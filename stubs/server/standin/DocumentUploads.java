// Stand-in for the server script upload/vehicle_attachment.php (the document upload of
// document.DocumentActivity, ApiInterface.documentUpload): stores the file part as
// upload/vehicle_attachment/<email>/<name><extension of the sent file>, so a GET of that path on
// any stand-in host serves it, and answers "saved <stored name>".
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DocumentUploads implements StandIn.Plugin {

    @Override
    public void register() {
        StandIn.upload("/upload/vehicle_attachment.php", "upload/vehicle_attachment/incoming", (fields, files) -> {
            String email = fields.get("email");
            String name = fields.get("name");
            if (files.isEmpty() || email == null || name == null
                    || !email.matches("[A-Za-z0-9_-]+") || !name.matches("[A-Za-z0-9.,_-]+")) {
                return StandIn.Reply.error(400, "missing or bad file, email or name");
            }
            String sent = files.get(0).getName();
            String ext = sent.contains(".") ? sent.substring(sent.lastIndexOf('.')) : "";
            File target = new File(StandIn.dir(), "files/upload/vehicle_attachment/" + email + "/" + name + ext);
            target.getParentFile().mkdirs();
            Files.move(files.get(0).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return StandIn.Reply.json("saved " + target.getName());
        });
    }
}
