/*
 * Builds an A4 PDF with one QR code image per asset, each captioned with its asset name, and then
 * shows a dialog to view or share the file. The constructor runs the steps in order: it derives
 * the output path, calls createPDF, and shows either the success dialog from openPDF or a failure
 * dialog. createPDF opens the writer and hands off to createTable, which adds the header, the QR
 * grid and a footer page event. The fonts that every cell helper uses are assigned only inside
 * createTable, so those helpers work only after it has run.
 */
package com.sylanex.oxmaint.ai_module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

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
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.MakeDirectory;
import com.sylanex.oxmaint.util.SharedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class QR_PDF {
    /**
     * Absolute path of the output PDF, set once in the constructor; createPDF writes to it and
     * openPDF reads it back to build the content URI.
     */
    private String pdfFilePath = "";
    /**
     * Kept as a field so createTable can register the footer page event on the same writer that
     * createPDF opened.
     */
    private PdfWriter writer;
    ArrayList<Bitmap> bitmapList;
    ArrayList<String> assetList;
    SharedValue shared;
    String userEmail;
    private Context mContext;
    /**
     * These fonts stay null until createTable assigns them, so a cell helper that runs before
     * createTable builds its Phrase without a font.
     */
    private static Font catFont;
    private static Font catFont2;
    private static Font catFontHead;
    private Font subFontWhite;
    private static Font subFont;
    private Font linkfont;
    private static Font smallBold1;
    /**
     * Public static, so the last constructed instance sets it and every instance sees that value.
     */
    public static String tempDir;

    /**
     * Does all work at once: writes the PDF, then shows the result dialog, or a failure dialog
     * when the PDF could not be written. mContext must be an
     * Activity, as openPDF casts it to one. assetList is read by the same index as bitmapList, so
     * it needs at least as many entries.
     */
    public QR_PDF(Context mContext, ArrayList<Bitmap> bitmapList, ArrayList<String> assetList) {

        // assetList[j] becomes the caption under bitmapList[j] in createTable.
        this.bitmapList = bitmapList;
        this.assetList = assetList;
        shared = new SharedValue(mContext);
        userEmail = shared.getValue("userEmail",null);
        this.mContext = mContext;
        MakeDirectory makeDirectory = new MakeDirectory();
        tempDir = makeDirectory.getDirectory(mContext, "OxMaint").toString();
        // Seconds since the epoch, so two PDFs made within the same second get the same name, and
        // FileOutputStream then replaces the earlier file.
        String timeStamp = Long.toString(System.currentTimeMillis() / 1000);
        String fileName = "Asset_QR_" + timeStamp;
        pdfFilePath = tempDir + fileName + ".pdf";
        // Any failure inside createPDF, such as a missing font or an asset list shorter than the
        // bitmap list, comes back here as false and leads to the failure dialog.
        if (this.createPDF()) {
            saveData(fileName);
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(mContext).setIcon(R.drawable.ic_failed_alert)
                            .setTitle(R.string.failed)
                            .setMessage(R.string.sc_qr_code_failed)
                            .setCancelable(false)
                            .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                                // Closing the Activity is the only way out of this dialog, because
                                // it is not cancelable.
                                public void onClick(DialogInterface dialog, int id) {
                                    ((Activity) mContext).finish();
                                }
                            }).show();
                }
            });
        }
    }


    private void saveData(String fileName) {
        openPDF();
    }

    private void openPDF() {
        /* Open the PDF file */
        final File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the user must pick one of the three buttons, and each of them
                // finishes the Activity.
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
                materialAlertDialogBuilder.setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(R.string.qr_code_generated_successfully_you_can_share_or_print_this_qr_code)
                        .setCancelable(false)
                        .setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mContext).finish();
                                try {
                                    // The file must lie under a path declared for this
                                    // FileProvider authority, or getUriForFile throws; the catch
                                    // below then swallows that exception and no viewer opens.
                                    Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.oxmaint.provider", file);
                                    Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                    objIntent.setDataAndType(path, "application/pdf");
                                    // NEW_TASK lets the viewer start from a context that has just
                                    // called finish.
                                    objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Grants the viewer read access to the content URI, which it
                                    // could not open otherwise.
                                    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mContext.startActivity(objIntent);
                                } catch (Exception ex) {}
                            }
                        })
                        .setNeutralButton(mContext.getString(R.string.share), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri path = FileProvider.getUriForFile(mContext, "com.sylanex.oxmaint.provider", file);
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("*/*");
                                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, path);
                                mContext.startActivity(Intent.createChooser(emailIntent, "Share using"));
                                ((Activity) mContext).finish();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ((Activity) mContext).finish();
                            }
                        }).show();
            }
        });
    }

    private boolean createPDF() {
        try {
            // Margins in points are left, right, top and bottom; the 72-point bottom margin leaves
            // room for the footer table that FooterTable draws from y=64 downward.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            // getInstance ties the writer to the document, so the writer must exist before
            // document.open and before createTable registers its page event.
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            document.open();
            createTable(document);
            // close flushes the last page and fires its end-of-page event, which draws the footer
            // on that page.
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void createTable(Document document) throws DocumentException, IOException {

        //Retrieve data from SharedPreferences.
        SharedPreferences mPrefs = mContext.getSharedPreferences("OXmaint", Context.MODE_PRIVATE);
        // The second argument is the fallback logo address used when no "logo" key is stored;
        // setLogo loads it over the network.
        String picLogo = mPrefs.getString("logo", "https://www.vendor.example/upload/logo/heavylogo.png");
        mPrefs.getString("fontSize", mContext.getString(R.string.small));

        // IDENTITY_H encoding lets the font draw characters beyond Latin-1 from translated string
        // resources; if the font can't be loaded, the exception reaches createPDF, which returns
        // false.
        BaseFont bf = BaseFont.createFont("assets/FreeSans.ttf", BaseFont.IDENTITY_H, false);

        smallBold1 = new Font(bf, 10, Font.NORMAL);

        // Every font shares the one base font and differs only in size and weight.
        linkfont = new Font(bf, 14.0f, Font.BOLD);
        subFontWhite = new Font(bf, 14.0f, Font.BOLD);
        catFont = new Font(bf, 10.0f, Font.BOLD);
        catFont2 = new Font(bf, 12.0f, Font.BOLD);
        catFontHead = new Font(bf, 18.0f, Font.BOLD);
        subFont = new Font(bf, 10.0f, Font.NORMAL);

        //heading
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setWidthPercentage(100);
        headerTable.getDefaultCell().setBorder(0);
        // Relative widths 6.5 to 3.5 give the text column 65% and the logo 35%; on the 523-point
        // content width that is about 340 and 183 points.
        float[] columnWidth = {6.5f, 3.5f};
        headerTable.setWidths(columnWidth);

        //Left Header with text
        PdfPTable headerText = new PdfPTable(1);
        headerText.getDefaultCell().setBorder(0);
        PdfPCell orderCell = new PdfPCell(new Phrase(mContext.getString(R.string.oxmaint_asset_qr_code), catFontHead));
        orderCell.setBorder(0);
        orderCell.setVerticalAlignment(Element.ALIGN_CENTER);
        orderCell.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
        headerText.addCell(orderCell);
        // A bare string cell uses the default cell, whose border was set to 0, and adds one blank
        // line between the title and the instructions.
        headerText.addCell("\n");
        headerText.addCell(userHeaderValue(mContext.getString(R.string.print_these_qr_codes_on_a4_sized_paper_and_attach_them_to_the_assets) +
                mContext.getString(R.string.later_you_can_simply_scan_the_code_to_request_maintenance_conduct_inspections_and_much_more)));
        headerTable.addCell(headerText);

        //Header logo
        PdfPCell headerLogo = setLogo(picLogo);
        headerTable.addCell(headerLogo);

        document.add(headerTable);
        document.add(new Paragraph("\n"));
        document.add(tableLine()); //Table Line Design
        //start images
        PdfPTable pdfTableGrid = new PdfPTable(2);
        pdfTableGrid.setWidthPercentage(100);
        pdfTableGrid.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfTableGrid.getDefaultCell().setBorder(0);

        for (int j = 0; j < bitmapList.size(); j++) { //set QR code images
            // get(j) throws when assetList has fewer entries than bitmapList, and that aborts the
            // whole PDF.
            pdfTableGrid.addCell(setQR_Images(bitmapList.get(j),assetList.get(j)));
        }

        // With a single code, the empty cell completes the first row; iText leaves out a table row
        // that has fewer cells than columns.
        if (bitmapList.size() == 1) {
            pdfTableGrid.addCell("");
        } else if (bitmapList.size() / 2 != 0) {
            pdfTableGrid.addCell("");
        }

        document.add(pdfTableGrid);

        PdfPTable table = new PdfPTable(2);
        // 523 equals the A4 width of 595 points minus the 36-point left and right margins.
        // writeSelectedRows in FooterTable needs this total width because the table is never added
        // to the document flow.
        table.setTotalWidth(523);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.getDefaultCell().setBorder(0);

        Anchor anchorTarget = new Anchor("https://www.vendor.example", smallBold1);
        anchorTarget.setReference("https://www.vendor.example");

        PdfPCell lineCell = new PdfPCell(pdfLine()); // load method that returns a pdf pTable
        // Spanning both columns puts the rule above the two text cells that follow.
        lineCell.setColspan(2); // set column span
        table.addCell(lineCell);
        // Left cell holds the app credit; the anchor cell added next sits right-aligned in the
        // second column.
        table.addCell(userHeaderValue(mContext.getString(R.string.generated_by_oxmaint_app)));
        linkfont.setColor(BaseColor.BLUE);

        PdfPCell getAnchor = new PdfPCell(anchorTarget);
        getAnchor.setHorizontalAlignment(getAnchor.ALIGN_RIGHT);
        getAnchor.setBorder(0);

        table.addCell(getAnchor);

        // The footer table is drawn at the end of each page from the writer's page events rather
        // than added as content, so it stays at a fixed spot near the bottom.
        FooterTable event = new FooterTable(table);
        writer.setPageEvent(event);

        //end footer Table
    }

    //Print QR Code
    private PdfPTable setQR_Images(Bitmap bitmap, String assetName) throws BadElementException, IOException {

        PdfPTable qrTable = new PdfPTable(1);
        // Keeps each QR image and its caption on the same page instead of splitting them across a
        // page break.
        qrTable.setKeepTogether(true);
        qrTable.setHorizontalAlignment(Element.ALIGN_CENTER);
        qrTable.getDefaultCell().setBorder(0);
        PdfPCell singCell = singCell(bitmap);

        qrTable.addCell(singCell);
        qrTable.addCell(boldHeading2(assetName));

        return qrTable;
    }

    //Draw Line on Header
    private PdfPTable tableLine() {
        // A single black cell 1 point high draws a full-width horizontal rule.
        PdfPTable lineTable = new PdfPTable(1);
        lineTable.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        cell.setMinimumHeight(1f);
        lineTable.addCell(cell);
        return lineTable;
    }

    //Logo Add Url header
    private PdfPCell setLogo(String uri) {
        // Starts as an empty cell, so any failure to load the image still returns a usable cell.
        PdfPCell logoCell = new PdfPCell();
        try {
            URL url = new URL(uri);
            Image img = Image.getInstance(url);
            // scaleToFit keeps the aspect ratio; a 400x200 logo becomes 80x40.
            img.scaleToFit(80f, 80f);
            logoCell = new PdfPCell(img, false);
            logoCell.setBorder(0);
            logoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logoCell;

    }

    //Logo header Offline
    private PdfPCell setLogoOffline(String path) {
        File logoPath = new File(path);
        // Falls back to a logo bundled as a drawable when no file exists at the path.
        if (!logoPath.exists()) { //Use Heavy Machine Logo
            try {
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.heavylogo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Image myImg = Image.getInstance(stream.toByteArray());
                myImg.scaleToFit(80f, 80f);
                PdfPCell logoCell = new PdfPCell(myImg, false);
                logoCell.setBorder(0);
                logoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return logoCell;
            } catch (Exception e) {
                return new PdfPCell();
            }

        } else {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of the width and height, so an 800x600 file
                // becomes a 200x150 bitmap.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap bitmap = BitmapFactory.decodeFile(path.trim(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Image img = Image.getInstance(stream.toByteArray());
                img.scaleToFit(80f, 80f);
                PdfPCell getImg = new PdfPCell(img, false);
                getImg.setBorder(0);
                getImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                return getImg;
            } catch (Exception ex) {
                // Decoding or compression errors give an empty cell, so the caller's table row is
                // still filled.
                return new PdfPCell();
            }
        }

    }

    //SingleCell QR Code
    private PdfPCell singCell(Bitmap bitmap) throws IOException, BadElementException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, which keeps the QR modules sharp enough to scan.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image array = Image.getInstance(stream.toByteArray());
        // A square QR bitmap is limited by the 140-point height, so it is drawn 140x140 and
        // centered in its grid cell.
        array.scaleToFit(150f, 140f);
        PdfPCell imageCell = new PdfPCell(array, false);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        imageCell.setBorder(0);
        return imageCell;
    }

    //Image
    private PdfPCell img(String url) throws BadElementException, IOException {
        // Only the path part of the parsed URI is used by RotateBitmapImage, so url must resolve
        // to a local file path.
        Uri imagePath = Uri.parse(url.trim());
        Bitmap bmp = RotateBitmapImage(imagePath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 70 trades detail for a smaller PDF; scaleToFit then bounds the image to
        // 250x200 points, so a square photo ends up 200x200.
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        Image array = Image.getInstance(stream.toByteArray());
        array.scaleToFit(250f, 200f);
        PdfPCell imageCell = new PdfPCell(array, false);
        imageCell.setBorder(0);
        return imageCell;
    }

    //Align Right Functions
    public PdfPCell boldHeadingAlignRight(String head) {
        // Uses subFont, so it works only after createTable has assigned that font.
        PdfPCell cell = new PdfPCell(new Phrase(head, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    //Align Center Functions
    public PdfPCell boldHeadingAlignCenter(String head) {
        PdfPCell cell = new PdfPCell(new Phrase(head, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    private static PdfPCell redrow(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        BaseColor cc = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(cc);
        cell.setPaddingBottom(5);
        cell.setBorder(0);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell boldHeading2(String head) {
        PdfPCell cell = new PdfPCell(new Phrase(head, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        // Negative top padding pulls the asset name up toward the QR image above it.
        cell.setPaddingTop(-10);
        cell.setPaddingBottom(5);
        return cell;
    }

    private PdfPCell bluerow(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell centerBorderLessText(String title) {
        PdfPCell titleCell = new PdfPCell(new Phrase(title, subFont));
        titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        titleCell.setVerticalAlignment(Element.ALIGN_CENTER);
        titleCell.setPaddingTop(3);
        titleCell.setBorder(Rectangle.NO_BORDER);
        return titleCell;
    }

    private PdfPCell inspectionItem(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell checkListHeader(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        BaseColor cc = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(cc);
        cell.setPaddingBottom(5);
        cell.setBorder(Rectangle.BOX);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell createBelowValueCell(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        return cell;
    }

    private PdfPCell boldHeading3(String head) {
        PdfPCell cell = new PdfPCell(new Phrase(head, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(3);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell darkredrow(String word) {
        // Sets the shared subFontWhite field to white, which affects every later Phrase built from
        // it; redCell and greenCell do the same.
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(word, subFontWhite));
        BaseColor cc = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(cc);
        cell.setPaddingBottom(5);
        cell.setBorder(0);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell userHeaderName(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell userHeaderValue(String word) {
        PdfPCell cell = new PdfPCell(new Phrase(word, subFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell boldHeading(String head) {
        PdfPCell cell = new PdfPCell(new Phrase(head, catFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell redCell(String word) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(word, subFontWhite));
        BaseColor cc = WebColors.getRGBColor("#FF0000");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(cc);
        cell.setPaddingBottom(5);
        cell.setBorder(0);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell greenCell(String word) {
        subFontWhite.setColor(255, 255, 255);
        PdfPCell cell = new PdfPCell(new Phrase(word, subFontWhite));
        BaseColor cc = WebColors.getRGBColor("#0b8100");
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(cc);
        cell.setPaddingBottom(5);
        cell.setBorder(0);
        cell.setPaddingLeft(5);
        return cell;
    }

    private PdfPCell boldHeading1(String head) {
        PdfPCell cell = new PdfPCell(new Phrase(head, catFont2));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10);
        cell.setPaddingLeft(5);
        return cell;
    }


    public class Header extends PdfPageEventHelper {
        /**
         * Text drawn at the end of each page once setHeader has given it a value.
         */
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x=37, y=806 places the text near the top-left corner: A4 is 842 points high and 806
            // = 842 - 36, the top margin.
            ColumnText.showTextAligned(writer.getDirectContentUnder(), Element.ALIGN_LEFT, header, 37, 806, 0);
        }
    }

    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 write the whole table with its top-left corner at (36, 64), the left
            // margin and just inside the 72-point bottom margin.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    private PdfPTable pdfLine() {
        PdfPTable lineTable = new PdfPTable(1);
        lineTable.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(WebColors.getRGBColor("#000000"));
        // Twice the height of tableLine's rule, giving a heavier 2-point line above the footer
        // text.
        cell.setMinimumHeight(2f);
        lineTable.addCell(cell);
        return lineTable;
    }

    public Bitmap RotateBitmapImage(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        // Asks the media scanner to index the file before it is read.
        mContext.sendBroadcast(mediaScanIntent);
        String imagePath = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Bitmap bm = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing orientation tag leaves orientation at 1, which means no rotation.
        String exifOrientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        int orientation = 1;
        if (exifOrientation != null) orientation = Integer.parseInt(exifOrientation);

        int rotate = 0;
        // Only the three pure rotation codes set an angle; EXIF values 6, 3 and 8 map to 90, 180
        // and 270, and all other values, including mirrored ones, leave rotate at 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }

        Uri path = Uri.parse(imagePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;

        // This final decode at a quarter of the size is the bitmap that gets rotated and returned;
        // a 4000x3000 photo becomes 1000x750.
        bm = BitmapFactory.decodeFile(path.getPath(), opts);
        bm = rotateImage(bm, rotate);
        return bm;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // Rotating by 90 or 270 swaps the dimensions, so a 1000x750 bitmap comes back as 750x1000;
        // with an angle of 0 the result keeps the source size.
        matrix.postRotate(angle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
}
