/*
 * Turns a finished inspection into an A4 PDF with iText, records it and reports back, all from the
 * constructor. Header rows, a checklist table and signatures are written to a timestamped file;
 * then save inserts an HVI_Dashboard row and openPDF shows the result dialog. Input comes from
 * Step1's static fields, DraftDB's answers for Step1.INSPECTION_ID and the constructor arguments,
 * so those must be in place first. The static upload posts any row's stored file as multipart and
 * is shared with Dashboard.
 */
package com.sylanex.oxmaint.inspection.new_inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.database.UserDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.inspection.HVI_Dashboard;
import com.sylanex.oxmaint.inspection.draft_inspection.DraftDB;
import com.sylanex.oxmaint.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the inspection report in one pass from the constructor (Step3 calls it on a worker
 * thread): a PDF of the vehicle, the Step1 statics, the answers stored in DraftDB, Step3's
 * result and the signatures, then a result dialog whose buttons finish the hosting Activity
 * (the way service_order.ServiceOrderPDF does). The inspection is stored in InspectionDB and,
 * online (flag 2; 1 = offline), its PDF uploaded.
 */
public class InspectionPDF {

    /** Where upload/uploadreport.php serves a report, <pdf_name>.pdf. */
    public static final String REPORT_URL = "https://fleet-service.example/upload/report/";
    /**
     * Must be an Activity: openPDF casts it for runOnUiThread and finish.
     */
    private final Context mcontext;
    /**
     * Set once in the constructor; save stores it as android_path and getPdfFilePath returns it.
     */
    private String pdfFilePath;
    /**
     * Built in the constructor before any row() or signature() call, which use them.
     */
    private Font headFont, boldFont, subFont;

    /**
     * Any failure creating the file, font or document propagates to the caller before save or the
     * dialog run.
     */
    public InspectionPDF(Context context, Bitmap signature, String overallCondition, String safe,
                         String note, String status, String priority, String maintenance,
                         String signFlag1, String signFlag2, String signName1, String signName2,
                         Bitmap sign1, Bitmap sign2, String inspectorName, int flag) throws Exception {
        this.mcontext = context;
        File dir = new MakeDirectory().getDirectory(context, "InspectionPDF");
        // Epoch seconds name the file: currentTimeMillis 1234567 gives "OX_Inspection_1234.pdf".
        pdfFilePath = new File(dir, "OX_Inspection_" + (System.currentTimeMillis() / 1000) + ".pdf").getAbsolutePath();

        // May be null; the vehicle and meter header rows check for that.
        HVI_VehiclesInv vehicle = new VehicleDB(context).getVehicleData(Step1.vehicleId);
        // Empty when no answers are stored, which leaves the checklist table with just its heading
        // row.
        ArrayList<InspectionChkModel> items = new DraftDB(context).getInspectionAll(Step1.INSPECTION_ID);

        Document document = new Document(PageSize.A4, 36, 36, 36, 36);
        PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
        document.open();
        // Loaded from the packaged asset with Identity-H encoding, so Unicode text in labels and
        // answers can be drawn.
        BaseFont bf = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        headFont = new Font(bf, 14, Font.BOLD);
        boldFont = new Font(bf, 10, Font.BOLD);
        subFont = new Font(bf, 10, Font.NORMAL);

        document.add(new Paragraph(context.getString(R.string.inspection_report), headFont));
        // Two columns, bold label then normal value, filled pairwise by row().
        PdfPTable head = new PdfPTable(2);
        head.setWidthPercentage(100);
        row(head, context.getString(R.string.report_number), Step1.REPORT_NUMBER);
        // The current time from SharedValue, not a Step1 value.
        row(head, context.getString(R.string.inspection_date), new SharedValue(context).getTime());
        row(head, context.getString(R.string.inspection_vehicle),
                vehicle == null ? "" : vehicle.getVehicleSerial() + " - " + vehicle.getVehicleName());
        // Meter "1520" with unit "km" prints "1520 km"; with no vehicle or no unit it prints just
        // "1520".
        row(head, context.getString(R.string.inspection_meter_reading), Step1.meter_reading
                + (vehicle == null || vehicle.getOdometer_unit() == null ? "" : " " + vehicle.getOdometer_unit()));
        row(head, context.getString(R.string.overall_condition), overallCondition);
        row(head, context.getString(R.string.vehicle_safe_to_use), safe);
        row(head, context.getString(R.string.maintenance_required), maintenance);
        // Compared with the localized "yes"; maintenance must be non-null here.
        if (maintenance.equals(context.getString(R.string.yes))) {
            row(head, context.getString(R.string.priority), priority);
        }
        row(head, context.getString(R.string.status), status);
        row(head, context.getString(R.string.note), note);
        document.add(head);

        // Indexed by condition code minus one: "1" picks the first label, "3" the third.
        String[] conditions = context.getResources().getStringArray(R.array.item_condition);
        PdfPTable list = new PdfPTable(2);
        list.setWidthPercentage(100);
        list.setSpacingBefore(12);
        list.addCell(new PdfPCell(new Phrase(context.getString(R.string.checklist_item), boldFont)));
        list.addCell(new PdfPCell(new Phrase(context.getString(R.string.condition), boldFont)));
        for (InspectionChkModel item : items) {
            String answer = item.getCondition();
            // Type "4" is a reading: condition "42" with range "10-50" prints "42 (10-50)".
            if ("4".equals(item.getType())) {
                answer = answer + " (" + item.getRange() + ")";
            } else {
                // A non-numeric code, or one outside the array, throws, and the catch keeps the
                // raw condition text.
                try {
                    answer = conditions[Integer.parseInt(answer) - 1];
                } catch (RuntimeException ignored) {
                }
            }
            list.addCell(new PdfPCell(new Phrase(item.getItem(), subFont)));
            list.addCell(new PdfPCell(new Phrase(answer, subFont)));
        }
        document.add(list);

        // The inspector's heading always appears; each extra signer appears only when its flag is
        // exactly "1", so both flags must be non-null.
        signature(document, inspectorName, signature);
        if (signFlag1.equals("1")) signature(document, signName1, sign1);
        if (signFlag2.equals("1")) signature(document, signName2, sign2);
        // Closing completes the file before save uploads it or the viewer opens it.
        document.close();

        save(vehicle, overallCondition, safe, status, maintenance, priority, note, flag);
        openPDF();
    }

    /**
     * Stores the inspection in InspectionDB (the Dashboard list; KPI reads its safe and status
     * labels). Online (flag 2) the PDF is uploaded and the row counts as uploaded; offline it
     * stays "0" (listed by SyncData as not uploaded, uploaded from Dashboard's sync_data list).
     */
    private void save(HVI_VehiclesInv vehicle, String overallCondition, String safe,
                      String status, String maintenance, String priority, String note, int flag) {
        SharedValue shared = new SharedValue(mcontext);
        String email = shared.getValue("userEmail", null);
        // Uses its own epoch-seconds stamp, separate from the file name: "INS 7" becomes
        // "INS7_<seconds>".
        String filename = Step1.REPORT_NUMBER.replaceAll("[^.,a-zA-Z0-9]", "") + "_" + (System.currentTimeMillis() / 1000);

        HVI_Dashboard row = new HVI_Dashboard();
        row.setMaster_email(email);
        row.setReport_number(Step1.REPORT_NUMBER);
        row.setVehicle_id(Step1.vehicleId);
        row.setVehicle_number(vehicle.getVehicleSerial());
        row.setVehicle_name(vehicle.getVehicleName());
        // The signed-in user, by Account's header rule (the signature label is only the PDF's heading).
        row.setInspector_name(shared.getValue("admin", "null").equalsIgnoreCase("employee") ? shared.getValue("inspector", "null")
                : new UserDB(mcontext).getUserProfileModel().getInspector_name());
        row.setInspection_date(shared.getTime());
        row.setMeter_reading(Step1.meter_reading);
        row.setOverall_condition(overallCondition);
        row.setSafe_to_use(safe);
        row.setVehicle_status(status);
        row.setMaintenance(maintenance);
        row.setPriority(priority);
        row.setNote(note);
        row.setPdf_name(filename);
        row.setPdf_url(REPORT_URL + filename + ".pdf");
        row.setAndroid_path(pdfFilePath);
        // Flag 2 stores "1"; any other value, such as 1, stores "0".
        row.setUploaded(flag == 2 ? "1" : "0");
        // Inserted before the upload starts, so the record exists whatever the upload does.
        new InspectionDB(mcontext).insert(row);

        if (flag == 2) {
            upload(row, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Uploads the row's PDF (android_path) as its pdf_name into its user's folder; also used by
     * Dashboard for a report left pending offline.
     */
    public static void upload(HVI_Dashboard row, Callback<String> callback) {
        String folder = ("" + row.getMaster_email()).replaceAll("[@.]", "");
        // Form part "pdf" named "<pdf_name>.pdf", whose body is the file at android_path, read
        // when the request is sent.
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", row.getPdf_name() + ".pdf",
                RequestBody.create(MediaType.parse("application/pdf"), new File(row.getAndroid_path())));
        // Folder and pdf_name go as plain form parts; enqueue returns at once, and Retrofit
        // delivers the callback on the main thread on Android.
        RetrofitApiClient.getClient().create(ApiInterface.class)
                .inspectionPDFupload(body, RequestBody.create(MultipartBody.FORM, folder),
                        RequestBody.create(MultipartBody.FORM, row.getPdf_name()))
                .enqueue(callback);
    }

    private void row(PdfPTable table, String name, String value) {
        table.addCell(new PdfPCell(new Phrase(name, boldFont)));
        // Null values become empty cells, so every label keeps a partner and the two-column rows
        // stay aligned.
        table.addCell(new PdfPCell(new Phrase(value == null ? "" : value, subFont)));
    }

    /**
     * The name heading is always added; the image is added only when a bitmap is given, as a PNG
     * scaled to fit 150 by 75 points with its aspect ratio kept.
     */
    private void signature(Document document, String name, Bitmap bitmap) throws Exception {
        Paragraph p = new Paragraph(name, boldFont);
        p.setSpacingBefore(12);
        document.add(p);
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Image img = Image.getInstance(stream.toByteArray());
            img.scaleToFit(150, 75);
            img.setAlignment(Element.ALIGN_LEFT);
            document.add(img);
        }
    }

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    /**
     * The constructor runs off the UI thread, so the dialog is posted to it; the dialog cannot be
     * dismissed without choosing a button, and both buttons finish the Activity.
     */
    private void openPDF() {
        File file = new File(pdfFilePath);
        // Empty VM policy so a file:// URI can be handed to the PDF viewer (as ServiceOrderPDF).
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ((Activity) mcontext).runOnUiThread(() -> new MaterialAlertDialogBuilder(mcontext)
                .setIcon(R.drawable.ic_success_alert)
                .setTitle(R.string.success)
                .setMessage(mcontext.getString(R.string.inspection_generated))
                .setCancelable(false)
                .setPositiveButton(mcontext.getString(R.string.view_pdf), (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    // NEW_TASK lets the viewer start as its own task; the Activity finishes right
                    // after launching it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(intent);
                    ((Activity) mcontext).finish();
                })
                .setNegativeButton(mcontext.getString(R.string.back), (dialog, id) -> ((Activity) mcontext).finish())
                .show());
    }
}
