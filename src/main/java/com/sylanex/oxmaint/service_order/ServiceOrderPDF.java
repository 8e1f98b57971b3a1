/*
 * Builds a one-page-style service order report as a PDF with iText, saves the order locally,
 * uploads the file as a multipart request, then shows a dialog that can open the PDF. The
 * constructor runs createPDF, then savePdf. createPDF sets pdfFilePath and writer, and createTable
 * reads writer to attach the footer event. savePdf picks the insert or update upload, and each
 * ends in openPDF. The font fields are assigned inside createTable, and the cell helpers read
 * them, so the helpers only get real fonts once createTable has started. Two helpers build push
 * and e-mail status notifications through Volley.
 */
package com.sylanex.oxmaint.service_order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.service_order.service_task.HVI_SO_Task;
import com.sylanex.oxmaint.service_order.service_task.SOTaskDB;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.retrofit_class.ApiInterface;
import com.sylanex.oxmaint.util.retrofit_class.RetrofitApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceOrderPDF {

    /**
     * Static, so every instance shares it; each constructor call overwrites it with the
     * "WorkOrderPDF" directory before createPDF builds the file path from it.
     */
    private static String tempDir;
    /**
     * Holds the output path after createPDF, or null when building failed; savePdf, both upload
     * methods and openPDF all read it.
     */
    private String pdfFilePath = "";
    private Font smallBold, smallBold1, linkfont, linkcolor;
    private Font catFontWhite, catFont, catFontHead, catFont2, subFont, subFont1;
    private Font redFont;
    private Context mcontext;
    private HVI_ServiceOrder hviWO;
    /**
     * Outer one-column table: createTable creates it and adds rows, then addDataToCell appends
     * task and description rows to the same instance before it is wrapped in the paragraph.
     */
    private PdfPTable table;
    /**
     * Overwritten by the constructor; savePdf compares it case-insensitively with "update".
     */
    private String action = "insert";
    SharedValue shared;
    /**
     * Kept from createPDF so createTable can register the footer page event on the same writer
     * that is writing the document.
     */
    private PdfWriter writer;

    /**
     * Constructor order matters: createPDF sets pdfFilePath, and savePdf reads it to upload and
     * then opens the dialog. An action of "update" (any case) takes the update path; any other
     * value inserts.
     */
    public ServiceOrderPDF(Context context, HVI_ServiceOrder workOrder, String action, int mode) {
        this.mcontext = context;
        shared = new SharedValue(mcontext);
        tempDir = new MakeDirectory().getDirectory(context, "WorkOrderPDF").toString();
        this.action = action;
        File dir = new File(tempDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        this.hviWO = workOrder;
        createPDF();
        savePdf();
    }

    private void createPDF() {

        // Seconds since the epoch, so the file name changes at most once per second.
        String ts = Long.toString(System.currentTimeMillis() / 1000);

        pdfFilePath = tempDir + "OX_ServiceOrder_" + ts + ".pdf";

        try {

            // A4 is 595 by 842 points; the 72-point bottom margin, twice the others, leaves room
            // for the footer that FooterTable draws at y 64, below where body content stops.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            document.open();

            // addContent also registers the footer event; document.close then ends the last page,
            // which fires onEndPage so that page also gets the footer.
            addContent(document);

            document.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A PDF that failed to build is not kept; savePdf then stores the order without one.
            pdfFilePath = null;
        }
    }

    private void savePdf() {

        if (pdfFilePath == null) {
            // Nothing is uploaded, and the user is told the PDF is not available instead of
            // shown success.
            if (action.equalsIgnoreCase("update")) new ServiceOrderDB(mcontext).update(hviWO);
            else new ServiceOrderDB(mcontext).save(hviWO);
            ((Activity) mcontext).runOnUiThread(() -> new MaterialAlertDialogBuilder(mcontext)
                    .setIcon(R.drawable.ic_failed_alert).setTitle(R.string.failed)
                    .setMessage(R.string.pdf_not_available).setCancelable(false)
                    .setPositiveButton(R.string.back, (dialog, which) -> ((Activity) mcontext).finish()).show());
            return;
        }
        // Set before both branches so that the save or update each upload method performs records
        // the local file path.
        hviWO.setAndroid_path(pdfFilePath);

        // Both branches upload the same file; they differ in how the name is chosen and when the
        // local row is written.
        if (action.equalsIgnoreCase("update")) {
            uploadUpdate(pdfFilePath);

        } else {

            uploadInsert(pdfFilePath);

        }


    }


    /**
     * The record is saved locally with its PDF name before the upload is queued; its URL is stored
     * only once the server has taken the file. The dialog opens without waiting for the upload.
     */
    private void uploadInsert(String path) {
        // Same scheme as uploadUpdate uses for a new name: an order number "SO-12/A" keeps only
        // letters, digits, dots and commas, giving "SO12A", then "_" and the seconds value.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String filename = hviWO.getSo_number().replaceAll("[^.,a-zA-Z0-9]", "") + "_" + timestamp;
        // The server folder is the master e-mail with every "@" and "." removed.
        String folder = hviWO.getMaster_email().replaceAll("[@.]", "");
        String url = "https://cmms.example/upload/service_order/" + folder + "/" + filename + ".pdf";

        // The name is stored before the local save, so the row keeps it even if the upload later
        // fails and no URL is set.
        hviWO.setPdf_name(filename);
        new ServiceOrderDB(mcontext).save(hviWO);

        ApiInterface apiService = RetrofitApiClient.getClient().create(ApiInterface.class);

        File file = new File(pdfFilePath);
        // The file goes in a part named "pdf"; folder and file name travel as separate form
        // fields, which the server combines into the URL built above.
        RequestBody reqFile = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), reqFile);
        RequestBody name = RequestBody.create(MultipartBody.FORM, folder);
        RequestBody pdfname = RequestBody.create(MultipartBody.FORM, filename);

        // enqueue returns at once and the callback runs later, so the dialog below opens while the
        // upload may still be in progress.
        Call<String> call = apiService.soPDFupload(body, name, pdfname);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The stored row, which may have been edited since, gets only the URL.
                    ServiceOrderDB db = new ServiceOrderDB(mcontext);
                    // Reloaded by id so fields changed after this object was saved are not
                    // overwritten by the older copy in hviWO.
                    HVI_ServiceOrder stored = db.getWoModelByID(hviWO.getmId());
                    stored.setPdf_url(url);
                    db.update(stored);
                }
            }

            // A failed upload leaves the saved row without a URL.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

        openPDF(mcontext.getString(R.string.service_order_generated));


    }


    private void uploadUpdate(String path) {

        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        String folder = hviWO.getMaster_email().replaceAll("[@.]", "");
        String filename;
        // An order that already has a name keeps it, so the upload replaces the file at the same
        // URL; only an order without one gets a fresh name.
        if (hviWO.getPdf_name() != null) {
            filename = hviWO.getPdf_name();
        } else {
            filename = hviWO.getSo_number().replaceAll("[^.,a-zA-Z0-9]", "") + "_" + timestamp;
        }
        String url = "https://cmms.example/upload/service_order/" + folder + "/" + filename + ".pdf";

        // Only the in-memory object changes here; the database write happens in the callbacks
        // below.
        hviWO.setPdf_name(filename);

        ApiInterface apiService = RetrofitApiClient.getClient().create(ApiInterface.class);

        File file = new File(pdfFilePath);
        RequestBody reqFile = RequestBody.create(MediaType.parse("image"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("pdf", file.getName(), reqFile);
        RequestBody name = RequestBody.create(MultipartBody.FORM, folder);
        RequestBody pdfname = RequestBody.create(MultipartBody.FORM, filename);

        Call<String> call = apiService.soPDFupload(body, name, pdfname);
        // The local record is updated in both callbacks, so it is written whether the upload
        // succeeds or fails; the URL is stored only when the server took the file. Retrofit calls
        // onResponse for any HTTP status, not only success.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) hviWO.setPdf_url(url);
                new ServiceOrderDB(mcontext).update(hviWO);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                new ServiceOrderDB(mcontext).update(hviWO);
            }
        });

        // Opened right after queuing, without waiting for either callback.
        openPDF(mcontext.getString(R.string.service_order_updated));

    }


    private void openPDF(String message) {

        // Captured here for the click listener, which runs after this method returns.
        File file = new File(pdfFilePath);

        // Install an empty VM policy so a file:// URI can be handed to the PDF viewer.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }
        mcontext.getPackageManager();
        new Intent(Intent.ACTION_VIEW).setType("application/pdf");

        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog closes only through a button, and both buttons
                // finish the activity.
                new MaterialAlertDialogBuilder(mcontext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(mcontext.getString(R.string.view_pdf), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task; the
                                // activity is finished right after, so going back does not return
                                // to this screen.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mcontext.startActivity(intent);
                                ((Activity) mcontext).finish();
                            }
                        })

                        .setNegativeButton(mcontext.getString(R.string.back),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) mcontext).finish();
                                    }

                                }).show();
            }
        });

    }


    /**
     * Builds a data message for the legacy FCM send endpoint, addressed to a topic made from both
     * e-mails, and posts it with Volley; the response and errors are ignored.
     */
    private void sendAppNotificationStatus(String assignEmail, HVI_ServiceOrder workorder) {


        final String masterEmail = workorder.getMaster_email();
        final String WORKORDER_AREA = "workorder_status";


        final String[] statusArray = mcontext.getResources().getStringArray(R.array.wo_status);
        // so_status is used directly as an index into the wo_status array, so "2" picks its third
        // entry; a non-numeric value throws NumberFormatException.
        int statusPos = Integer.parseInt(workorder.getSo_status());
        final String serverKey = mcontext.getString(R.string.test_key);
        // Stripping "@" and "." keeps the topic to letters and digits; the topic name is the
        // master part followed by the assignee part, with no separator between them.
        final String master_chang_email = masterEmail.replaceAll("[@.]", "");
        final String assign_change_email = assignEmail.replaceAll("[@.]", "");

        JSONObject obj = new JSONObject();

        JSONObject objData = new JSONObject();

        // A JSONException is ignored, so obj is sent holding whatever keys were put before the
        // failure.
        try {
            objData.put("area", WORKORDER_AREA);
            objData.put("master_email", masterEmail);
            objData.put("assign", assignEmail);
            objData.put("wo_number", workorder.getSo_number());
            objData.put("wo_status", statusArray[statusPos]);
            objData.put("vehicle_number", workorder.getCustomer_name());

            obj.put("to", "/topics/" + master_chang_email + assign_change_email);
            obj.put("data", objData);
            // content_available and high priority are sent at the top level of the message, beside
            // "to" and "data".
            obj.put("content_available", true);
            obj.put("priority", "high");

        } catch (JSONException e) {
        }

        // Serialized once, so every retry sends the same bytes.
        final String sendJsonData = obj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public byte[] getBody() {

                // On Android getBytes uses UTF-8, which matches the JSON content type set below.
                return sendJsonData.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // The Authorization header carries the string resource value exactly as stored.
                params.put("Authorization", serverKey);
                return params;
            }

        };
        // 10,000 ms timeout, one retry, backoff multiplier 1.0, so the retry waits the same 10
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // A new request queue is created for each send.
        Volley.newRequestQueue(mcontext).add(stringRequest);


    }

    /**
     * Posts an order's status, priority, assignees and PDF URL as form fields to a notification
     * endpoint; the result is ignored.
     */
    private void sendMailStatusChange(String email) {

        final String[] status = mcontext.getResources().getStringArray(R.array.wo_status);
        final String[] priorityArray = mcontext.getResources().getStringArray(R.array.priority);
        // Both values index string arrays directly, so "0" maps to the first status or priority
        // name.
        final int statusPos = Integer.parseInt(hviWO.getSo_status());
        final int priorityPos = Integer.parseInt(hviWO.getSo_priority());

        String assigned = hviWO.getAssigned_name();

        // Assignee names are stored joined by "^"; "A^B" becomes "A, B" for the message.
        if (assigned != null)
            assigned = assigned.replace("^", ", ");

        final String assigned_name = assigned;


        StringRequest postStatus = new StringRequest(Request.Method.POST, "https://cmms.example/notification/wo_status_alert.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            // Volley calls this when it builds the request body, so hviWO fields are read then,
            // not when the request was queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("wo_number", hviWO.getSo_number());
                params.put("vehicle", hviWO.getCustomer_name());
                params.put("name", hviWO.getCustomer_name());
                params.put("assign", assigned_name);
                params.put("status", status[statusPos]);
                params.put("priority", priorityArray[priorityPos]);
                // Empty until an upload has succeeded and stored a URL.
                params.put("pdf_url", hviWO.getPdf_url());

                return params;
            }
        };

        // Same retry settings as the push request: 10 s timeout and one retry.
        postStatus.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));

        Volley.newRequestQueue(mcontext).add(postStatus);


    }


    /**
     * All content goes into one paragraph holding the outer table, added to the document in a
     * single call.
     */
    private void addContent(Document document) throws DocumentException, IOException {
        new Paragraph("", subFont);
        Paragraph subCatPart;

        subCatPart = new Paragraph();
        // createTable fills the paragraph and also registers the footer on writer, so it must run
        // after createPDF has assigned writer.
        createTable(subCatPart);
        document.add(subCatPart);

    }

    private void createTable(Paragraph subCatPart) throws DocumentException, IOException {
        // setSplitLate(false) splits a row that does not fit across the page break rather than
        // first moving the whole row to the next page.
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setSplitLate(false);
        table.setWidthPercentage(100);

        // Each preference falls back to a built-in default: a remote logo URL and two string
        // resources for the footers.
        SharedPreferences pref = mcontext.getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
        String logo = pref.getString("logo", "https://cmms.example/upload/logo/heavylogo.png");
        String leftFooter = pref.getString("leftFooter", mcontext.getString(R.string.jrs_innovation));
        String rightFooter = pref.getString("rightFooter", mcontext.getString(R.string.www_jrsinnovation_com));

        // Identity-H encoding lets the bundled FreeSans font render any glyph it holds, not only
        // those of a single-byte code page.
        final BaseFont bf2 = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
        catFontWhite = new Font(bf2, 10, Font.BOLD);
        catFont = new Font(bf2, 10, Font.BOLD);
        catFont2 = new Font(bf2, 12, Font.BOLD);
        catFontHead = new Font(bf2, 14, Font.BOLD);
        subFont = new Font(bf2, 10, Font.NORMAL);
        redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.NORMAL, BaseColor.RED);
        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.ITALIC);
        smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.BOLD);
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.NORMAL);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD);

        linkcolor = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.NORMAL, BaseColor.BLUE);
        // White is used as the background of the header cells.
        BaseColor myColor = WebColors.getRGBColor("#ffffff");
        PdfPCell cell = new PdfPCell(new Phrase(mcontext.getString(R.string.service_order), catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Element.ALIGN_CENTER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(myColor);
        table.addCell(cell);


        PdfPTable table1 = new PdfPTable(2);
        // Equal weights 5 and 5 give each column half the width.
        table1.setWidths(new float[]{5, 5});

        PdfPCell cell3 = new PdfPCell(new Phrase(mcontext.getString(R.string.service_order) + "# : " + hviWO.getSo_number(), catFontHead));

        cell3.setBorder(Rectangle.NO_BORDER);
        cell3.setVerticalAlignment(Element.ALIGN_CENTER);
        cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell3.setBackgroundColor(myColor);

        table1.addCell(cell3);
        PdfPCell cell5 = new PdfPCell(new Phrase(mcontext.getString(R.string.date) + " : " + hviWO.getCreated_date(), catFont2));

        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setVerticalAlignment(Element.ALIGN_CENTER);
        cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell5.setBackgroundColor(myColor);
        table1.addCell(cell5);


        PdfPCell cell7 = new PdfPCell(new Phrase(mcontext.getString(R.string.title) + ": " + hviWO.getSo_title(), catFont2));
        cell7.setBorder(Rectangle.NO_BORDER);
        cell7.setVerticalAlignment(Element.ALIGN_CENTER);
        cell7.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell7.setBackgroundColor(myColor);
        table1.addCell(cell7);
        // The empty cell completes the title row; iText leaves out a row that is not complete.
        table1.addCell(userHeaderValue(""));
        table.addCell(table1);

        // Rows holding only newlines act as vertical spacing between blocks.
        table.addCell("\n\n");

        PdfPTable userTable = new PdfPTable(2);

        userTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        userTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);


        PdfPTable table2 = new PdfPTable(1);
        table2.setHorizontalAlignment(Element.ALIGN_LEFT);


        table2.addCell(userHeaderValue(mcontext.getString(R.string.customer_name) + " : " + hviWO.getCustomer_name()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.customer_address) + " : " + hviWO.getCustomer_address()));
        // "1", "2" and "3" map to open, in progress and complete; any other value adds no status
        // line.
        String so_status_rs = hviWO.getSo_status();
        if (so_status_rs.equals("1")) {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.status) + " : " + mcontext.getString(R.string.open)));
        } else if (so_status_rs.equals("2")) {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.status) + " : " + mcontext.getString(R.string.in_progress)));
        } else if (so_status_rs.equals("3")) {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.status) + " : " + mcontext.getString(R.string.complete)));
        }
        // Priority is printed as its stored value, not mapped to a name.
        table2.addCell(userHeaderValue(mcontext.getString(R.string.priority) + " :  " +  hviWO.getSo_priority()));


        // Same "^" to ", " joining as in sendMailStatusChange; a null value prints as "null".
        String assigned = hviWO.getAssigned_name();
        if (assigned != null)
            assigned = assigned.replace("^", ", ");
        table2.addCell(userHeaderValue(mcontext.getString(R.string.assigned) + " :  " + assigned));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.created_by) + " :  " +  hviWO.getCreated_by()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.start_date) + " :  " +  hviWO.getStart_date()));
        table2.addCell(userHeaderValue(mcontext.getString(R.string.due_date) + " :  " +  hviWO.getDue_date()));
        // The completion date appears only when so_status is "3", completed.
        if (hviWO.getSo_status().equals("3")) {
            table2.addCell(userHeaderValue(mcontext.getString(R.string.completion_date) + " :  " +  hviWO.getCompletion_date()));
        }

        userTable.addCell(table2);

        // setLogo always returns a cell, empty when the image could not be loaded, so this
        // two-column row is always complete.
        userTable.addCell(setLogo(logo));


        table.addCell(userTable);
        table.addCell("\n");


        // Task and description rows are appended after the customer block and before the outer
        // table is wrapped into the paragraph.
        addDataToCell();


        final PdfPTable table3 = new PdfPTable(2);
        // 523 is the A4 width of 595 points minus the two 36-point side margins; writeSelectedRows
        // needs a fixed total width.
        table3.setTotalWidth(523);
        table3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        Anchor anchor1 = new Anchor(rightFooter, smallBold1);
        anchor1.setReference(rightFooter);
        // The thin black rule spans both columns above the footer text.
        PdfPCell cell43 = new PdfPCell(pdfLine());
        cell43.setColspan(2);
        table3.addCell(cell43);
        // The left cell holds the report19 label followed by leftFooter; the right cell holds
        // rightFooter, which is both the shown text and the link target.
        table3.addCell(userHeaderValue(mcontext.getString(R.string.report19) + leftFooter));
        linkfont.setColor(BaseColor.BLUE);

        PdfPCell cell1 = new PdfPCell(anchor1);
        cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell1.setBorder(Rectangle.NO_BORDER);
        table3.addCell(cell1);


        // Registered before any content is added, so every page, including the first, is stamped
        // when it ends.
        FooterTable event = new FooterTable(table3);
        writer.setPageEvent(event);

        subCatPart.add(table);

    }

    private void addDataToCell() throws DocumentException {
        table.addCell(boldHeading(mcontext.getString(R.string.task_details)));
        // Weights 8, 34, 44 and 14 add up to 100, so they are the column percentages for number,
        // task, note and status.
        PdfPTable table3 = new PdfPTable(4);
        table3.setSplitLate(false);
        table3.setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setWidths(new float[]{8, 34, 44, 14});
        table3.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        table3.addCell(checkListHeader(mcontext.getString(R.string.task)));
        table3.addCell(checkListHeader(mcontext.getString(R.string.note)));
        table3.addCell(checkListHeader(mcontext.getString(R.string.status)));

        SOTaskDB db = new SOTaskDB(mcontext);
        List<HVI_SO_Task> tasks = db.getTaskWOList(hviWO.getmId());
        // Numbering starts at 1 and the rows follow the order in which getTaskWOList returns
        // tasks.
        for (int i = 0; i < tasks.size(); i++) {
            table3.addCell(bluerow(String.valueOf(i + 1)));
            String name = tasks.get(i).getTask_name();
            String note = tasks.get(i).getNote();
            String status = tasks.get(i).getStatus();
            table3.addCell(inspectionItem(name));
            table3.addCell(inspectionItem(note));
            // Same status codes as the order: "1" open, "2" in progress, "3" complete.
            if (status.equals("1")) {
                table3.addCell(inspectionItem(mcontext.getString(R.string.open)));
            } else if (status.equals("2")) {
                table3.addCell(inspectionItem(mcontext.getString(R.string.in_progress)));
            } else if (status.equals("3")) {
                table3.addCell(inspectionItem(mcontext.getString(R.string.complete)));
            }

        }
        // With no tasks a placeholder row numbered "1" with three empty cells keeps the table from
        // showing only its header.
        if (tasks.size() == 0) {
            table3.addCell(bluerow("1"));
            table3.addCell("");
            table3.addCell("");
            table3.addCell("");
        }




        table.addCell(table3);

        table.addCell("\n");

        PdfPTable table2 = new PdfPTable(2);
        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Label takes 25% and value 75% of the width.
        table2.setWidths(new float[]{2.5f, 7.5f});

        table2.addCell(userHeaderName(""+mcontext.getString(R.string.description)));
        // Concatenating with "" turns a null description into the text "null" instead of throwing.
        table2.addCell(userHeaderValue(""+hviWO.getDescription()));
        table.addCell(table2);


    }


    /**
     * A single borderless black cell at least 2 points high, used as a horizontal rule.
     */
    private PdfPTable pdfLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell5 = new PdfPCell();
        cell5.setBorder(Rectangle.NO_BORDER);
        cell5.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor myColor = WebColors.getRGBColor("#000000");
        cell5.setBackgroundColor(myColor);
        cell5.setMinimumHeight(2);
        table.addCell(cell5);
        return table;
    }

    /**
     * Returns the prime factors with repeats by trial division: 12 gives 2 and 2 (n falls to 3),
     * then 3 (n falls to 1), then no more; any number below 2 gives an empty list.
     */
    public static List<Integer> getFactors(int num) {
        List<Integer> factors = new ArrayList<Integer>();
        int n = num;
        // The loop runs up to the original num even after n has reached 1; later values of i add
        // nothing.
        for (int i = 2; i <= num; i++) {
            while (n % i == 0) {
                factors.add(i);
                n = n / i;
            }
        }
        return factors;
    }

    /**
     * Bold label cell without a border; padding 5 below and on the left, like userHeaderValue.
     */
    private PdfPCell userHeaderName(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, catFont));
        c.setBorder(Rectangle.NO_BORDER);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setPaddingBottom(5f);
        c.setPaddingLeft(5f);
        return c;
    }

    /**
     * Centered bold heading with 10 points of padding below.
     */
    private PdfPCell boldHeading(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, catFontWhite));
        c.setBorder(Rectangle.NO_BORDER);
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setPaddingBottom(10f);
        c.setPaddingLeft(5f);
        return c;
    }

    /**
     * Writes a copy of src to dest with text drawn at 50% opacity over page 1 only, centered: for
     * A4 at x (0 + 595) / 2 = 297.5 and y (842 + 0) / 2 = 421.
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {

        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(0.5f);
        Rectangle pagesize = reader.getPageSizeWithRotation(1);
        float x = (pagesize.getLeft() + pagesize.getRight()) / 2;
        float y = (pagesize.getTop() + pagesize.getBottom()) / 2;
        PdfContentByte over = stamper.getOverContent(1);
        // saveState and restoreState confine the opacity to this text, so later drawing on the
        // page stays opaque.
        over.saveState();
        over.setGState(gstate);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, 0);
        over.restoreState();
        stamper.close();
        reader.close();
    }

    /**
     * Left-aligned 12-point bold variant of boldHeading.
     */
    private PdfPCell boldHeading1(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, catFont2));
        c.setBorder(Rectangle.NO_BORDER);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setPaddingBottom(10f);
        c.setPaddingLeft(5f);
        return c;
    }

    /**
     * Builds the logo cell from a local file if it exists, else from the bundled drawable; any
     * exception yields an empty cell, so the caller always gets a cell.
     */
    private PdfPCell setLogoOffline(String path) {


        if (new File(path).exists()) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of each dimension, so a 400 by 400 file
                // becomes 100 by 100 before scaling to 80.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                path = path.trim();
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG bytes because Image.getInstance takes encoded
                // image data.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Image img = null;

                img = Image.getInstance(baos.toByteArray());
                img.scaleToFit(80, 80);
                PdfPCell cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                return cell;

            } catch (Exception ex) {
                Log.i("refreshAdapter", "" + ex.getMessage());
                return new PdfPCell();
            }
        } else {

            try {
                // Fallback when the path does not exist: the drawable resource is encoded and
                // scaled the same way.
                Bitmap bMap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Image img = null;

                img = Image.getInstance(baos.toByteArray());
                img.scaleToFit(80, 80);
                PdfPCell cell = new PdfPCell(img, false);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

                return cell;
            } catch (Exception ex) {
                Log.i("avd1", "" + ex.getMessage());
                return new PdfPCell();
            }
        }
    }

    /**
     * Fetches the image synchronously from the URL. On an IOException, or an image the library
     * rejects, the cell stays empty, so the row still has its cell.
     */
    private PdfPCell setLogo(String path) {

        PdfPCell cell = new PdfPCell();

        try {
            Image img = null;

            try {
                img = Image.getInstance(new URL(path));
            } catch (BadElementException | RuntimeException e1) {
                // Thrown for an image the library does not support (such as a lossless JPEG or
                // a version 5 BMP).
                e1.printStackTrace();
                return cell;
            }
            // scaleToFit keeps the aspect ratio, so a 400 by 200 image becomes 100 by 50.
            img.scaleToFit(100, 100);
            cell = new PdfPCell(img, false);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cell;

    }

    /**
     * Grey bordered header cell, centered, for the task table.
     */
    private PdfPCell checkListHeader(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, subFont));
        BaseColor myColor = WebColors.getRGBColor("#D3D3D3");
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setBackgroundColor(myColor);
        c.setPaddingBottom(5f);
        c.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
        c.setPaddingLeft(5f);
        return c;
    }

    /**
     * Bordered, left-aligned body cell for task text; it differs from bluerow only in alignment.
     */
    private PdfPCell inspectionItem(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, subFont));
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setPaddingBottom(5f);
        c.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
        c.setPaddingLeft(5f);
        return c;
    }


    /**
     * Bordered, centered cell used for the row number column.
     */
    private PdfPCell bluerow(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, subFont));
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setPaddingBottom(5f);
        c.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
        c.setPaddingLeft(5f);

        return c;
    }

    /**
     * Borderless plain-text cell used for most label-and-value lines and for empty filler cells.
     */
    private PdfPCell userHeaderValue(String name) {
        PdfPCell c = new PdfPCell(new Phrase(name, subFont));
        c.setBorder(Rectangle.NO_BORDER);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setPaddingBottom(5f);
        c.setPaddingLeft(5f);
        return c;
    }

    /**
     * Draws the fixed footer table on every page as each page ends.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows, drawn with the table's top edge at x 36, y 64, inside
            // the 72-point bottom margin; this works only because the table has a total width.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());


        }
    }

    /**
     * Writes four fixed labels at the corners of the writer's "art" box; it depends on that box
     * having been set on the writer.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Top Left"), rect.getLeft(), rect.getTop(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Top Right"), rect.getRight(), rect.getTop(), 0);
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Bottom Left"), rect.getLeft(), rect.getBottom(), 0);
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase("Bottom Right"), rect.getRight(), rect.getBottom(), 0);
        }

    }

    /**
     * Draws the phrase set with setHeader near the top of each page as it ends.
     */
    public class Header extends PdfPageEventHelper {

        protected Phrase header;

        /**
         * Sets the header
         *
         * @param header the text of the header
         */
        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Drawn under the page content at y 806, which is 36 points below the 842-point A4 top
            // and so level with the top margin.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, this.header, 37f, 806, 0);
        }
    }

}
