/*
 * Lists the vehicles held in the local VehicleDB and builds one label per vehicle. Row i of the
 * ListView and entry i of mList refer to the same vehicle, and the click handler relies on that to
 * map ticked rows back to serials. Generation is all-or-nothing: if one serial fails to encode,
 * the whole batch is dropped. Otherwise the button is disabled and QR_PDF is built on a background
 * thread.
 */
package com.sylanex.oxmaint.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ai_module.QR_PDF;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * QR codes for the vehicles: the vehicles of VehicleDB, all ticked, and a button that encodes each
 * ticked vehicle's serial as a QR code and hands the codes and their names to QR_PDF, which writes
 * the PDF and offers view and share (and finishes this screen).
 */
public class QRcodeGenerator extends BaseActivity {

    /**
     * Row positions in this list match the indexes of mList, which is filled once in onCreate.
     */
    ListView listView;
    List<HVI_VehiclesInv> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_generator);

        listView = findViewById(R.id.list);
        TextView empty = findViewById(R.id.empty);
        final Button btnGenerate = findViewById(R.id.btn_generate);

        // The order returned here fixes the row order, and that order is carried into the codes
        // and names passed to QR_PDF.
        mList = new VehicleDB(this).getVehicleList();
        List<String> names = new ArrayList<>();
        for (HVI_VehiclesInv v : mList) {
            names.add(assetName(v));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Every row starts ticked, so tapping Generate at once encodes every vehicle.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, true);
        }
        // With no vehicles the empty label shows instead, and Generate then only shows the
        // select-vehicle toast.
        empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);

        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<Bitmap> codes = new ArrayList<>();
                final ArrayList<String> assets = new ArrayList<>();
                // Positions never touched read as false from this sparse array, so an unticked row
                // is skipped.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // One WriterException aborts the loop, so no partial PDF is made from the codes
                // built before it.
                try {
                    for (int i = 0; i < mList.size(); i++) {
                        if (checked.get(i)) {
                            codes.add(qrCode(mList.get(i).getVehicleSerial()));
                            assets.add(assetName(mList.get(i)));
                        }
                    }
                } catch (WriterException e) {
                    Toast.makeText(QRcodeGenerator.this, R.string.sc_qr_code_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached when every row has been unticked.
                if (codes.isEmpty()) {
                    Toast.makeText(QRcodeGenerator.this, R.string.sc_select_vehicle, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled so a second tap cannot start another PDF job; per the
                // class comment, QR_PDF finishes this screen.
                btnGenerate.setEnabled(false);
                // QR_PDF fetches the logo by URL, so it runs off the UI thread; it shows its own
                // dialog through runOnUiThread.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        new QR_PDF(QRcodeGenerator.this, codes, assets);
                    }
                });
            }
        });
    }

    /**
     * For example, serial "V12" and name "Truck" give "V12 - Truck". A null field shows as the
     * text "null" through string concatenation.
     */
    private static String assetName(HVI_VehiclesInv v) {
        return v.getVehicleSerial() + " - " + v.getVehicleName();
    }

    /** A black-on-white QR code of the text, 300 x 300 pixels. */
    private static Bitmap qrCode(String text) throws WriterException {
        // The bitmap is square, and each side matches the size requested from the encoder.
        int size = 300;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // Pixels are stored row by row, so point (x, y) is at index y * 300 + x; for example, (5,
        // 2) is at 605.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // BitMatrix.get takes the column first, then the row.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
