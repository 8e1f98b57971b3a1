/*
 * Builds an A4 PDF for one work order with iText and returns where it went. The page has a
 * two-column header whose left cell nests a one-column details table and whose right cell holds
 * the logo. A three-column task table follows, with one row per task read from TaskDB by the
 * order's id. catFont and subFont are only set inside write(), and line() and the cells built in
 * write() use them, so those helpers give usable cells only after write() has created the fonts.
 * Any exception while building is printed and swallowed, and the path is returned either way, so
 * the return value does not show whether the file was fully written.
 */
package com.sylanex.oxmaint.workorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;
import com.sylanex.oxmaint.workorder.worker_dashboard.WorkOrderView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

/**
 * Writes a work order's one-page PDF (twin of service_order/ServiceOrderPDF): number, title,
 * status, priority, vehicle, due and created dates, the order's tasks, and the logo from the
 * "logo" preference, else R.drawable.heavylogo. It reads the network, so it runs off the main
 * thread.
 */
public class WorkOrderPDF {

    private final Context mcontext;
    private final HVI_Workorder hviWO;
    private Font catFont, subFont;

    public WorkOrderPDF(Context context, HVI_Workorder workOrder) {
        this.mcontext = context;
        this.hviWO = workOrder;
    }

    /** Writes the PDF into the "WorkOrderPDF" folder and returns its path. */
    public String write() {
        // The name uses whole seconds, so two writes within the same second get the same file
        // name, and the later FileOutputStream replaces the earlier file.
        String ts = Long.toString(System.currentTimeMillis() / 1000);
        File pdf = new File(new MakeDirectory().getDirectory(mcontext, "WorkOrderPDF"), "OX_WorkOrder_" + ts + ".pdf");
        try {
            // Each margin is 36 points, half an inch at PDF's 72 points per inch.
            Document document = new Document(PageSize.A4, 36, 36, 36, 36);
            PdfWriter.getInstance(document, new FileOutputStream(pdf));
            document.open();
            // IDENTITY_H is iText's Unicode horizontal encoding, so labels and values in any
            // script the bundled FreeSans font covers can be drawn.
            BaseFont bf = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);
            catFont = new Font(bf, 12, Font.BOLD);
            subFont = new Font(bf, 10, Font.NORMAL);

            // Two equal columns by default: the nested details table goes left and the logo cell
            // right, in that add order.
            PdfPTable head = new PdfPTable(2);
            head.setWidthPercentage(100);
            PdfPTable details = new PdfPTable(1);
            details.addCell(cell(mcontext.getString(R.string.wo_number) + " : " + hviWO.getWo_number(), catFont, Rectangle.NO_BORDER));
            details.addCell(line(R.string.title, hviWO.getWo_title()));
            // The stored status code is turned into a display label by WorkOrderView.name using
            // the wo_create_status array; priority below does the same with wo_create_priority.
            details.addCell(line(R.string.status, WorkOrderView.name(mcontext, R.array.wo_create_status, hviWO.getWo_status())));
            details.addCell(line(R.string.priority, WorkOrderView.name(mcontext, R.array.wo_create_priority, hviWO.getWo_priority())));
            details.addCell(line(R.string.wo_vehicle, hviWO.getVehicle_number() + " " + (hviWO.getVehicle_name() == null ? "" : hviWO.getVehicle_name())));
            details.addCell(line(R.string.due_date, hviWO.getDue_date()));
            details.addCell(line(R.string.created_date, hviWO.getCreated_date()));
            PdfPCell left = new PdfPCell(details);
            left.setBorder(Rectangle.NO_BORDER);
            head.addCell(left);
            head.addCell(logo());
            document.add(head);

            // Relative widths 8:62:30 sum to 100, so on a full-width table they are the serial,
            // task and status columns' percentages.
            PdfPTable tasks = new PdfPTable(new float[]{8, 62, 30});
            tasks.setWidthPercentage(100);
            tasks.setSpacingBefore(20);
            PdfPCell heading = cell(mcontext.getString(R.string.task_details), catFont, Rectangle.NO_BORDER);
            // Spanning all three columns puts the heading on its own row above the serial, task
            // and status header cells.
            heading.setColspan(3);
            tasks.addCell(heading);
            tasks.addCell(cell(mcontext.getString(R.string.sn), catFont, Rectangle.BOX));
            tasks.addCell(cell(mcontext.getString(R.string.task), catFont, Rectangle.BOX));
            tasks.addCell(cell(mcontext.getString(R.string.status), catFont, Rectangle.BOX));
            // Rows are numbered from i + 1, so the first task shows 1; an empty list leaves only
            // the heading and header rows.
            List<HVI_WO_Task> list = new TaskDB(mcontext).getTaskWOList(hviWO.getmId());
            for (int i = 0; i < list.size(); i++) {
                tasks.addCell(cell(String.valueOf(i + 1), subFont, Rectangle.BOX));
                tasks.addCell(cell(list.get(i).getTask_name(), subFont, Rectangle.BOX));
                tasks.addCell(cell(WorkOrderView.name(mcontext, R.array.wo_create_status, list.get(i).getTask_status()), subFont, Rectangle.BOX));
            }
            document.add(tasks);
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdf.getPath();
    }

    /**
     * Joins the label text, " : " and the value, with null shown as empty; a null title gives e.g.
     * "Title : ".
     */
    private PdfPCell line(int label, String value) {
        return cell(mcontext.getString(label) + " : " + (value == null ? "" : value), subFont, Rectangle.NO_BORDER);
    }

    /**
     * Every cell gets 5-point bottom and left padding; the border argument chooses a boxed table
     * cell or a borderless text line.
     */
    private PdfPCell cell(String text, Font font, int border) {
        PdfPCell c = new PdfPCell(new Phrase(text, font));
        c.setBorder(border);
        c.setPaddingBottom(5f);
        c.setPaddingLeft(5f);
        return c;
    }

    /** The logo at the "logo" URL, else the bundled one; an empty cell if neither can be read. */
    private PdfPCell logo() {
        PdfPCell cell = new PdfPCell();
        try {
            Image img;
            try {
                // A missing logo preference, a malformed URL or a failed download all land in the
                // catch below and fall back to the bundled drawable.
                img = Image.getInstance(new URL(new SharedValue(mcontext).getValue("logo", null)));
            } catch (Exception e) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The drawable is decoded to a Bitmap and re-encoded as PNG so iText can read it
                // from bytes; PNG is lossless, so the quality value 100 has no effect.
                BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.heavylogo)
                        .compress(Bitmap.CompressFormat.PNG, 100, png);
                img = Image.getInstance(png.toByteArray());
            }
            // Scales to fit within a 100 by 100 point box while keeping the aspect ratio.
            img.scaleToFit(100, 100);
            // Passing false keeps the scaled image size instead of stretching it to fill the cell.
            cell = new PdfPCell(img, false);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied after both paths, so the returned cell, the logo or the empty fallback from
        // above, is borderless either way.
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }
}
