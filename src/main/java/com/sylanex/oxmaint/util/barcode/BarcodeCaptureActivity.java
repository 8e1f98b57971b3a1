package com.sylanex.oxmaint.util.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.util.BaseActivity;

/**
 * Stand-in for the camera barcode scanner (a camera preview with the Play services vision
 * barcode detector), since no camera runs here. The user types the code the camera would read;
 * it comes back as the vision Barcode under "Barcode" with CommonStatusCodes.SUCCESS, as the
 * callers read it. The "AutoFocus" and "UseFlash" extras only concern the camera and are ignored.
 * Back returns no data, which the callers report as a failed scan.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    public static final String BarcodeObject = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);

        final EditText value = findViewById(R.id.barcode_value);
        Button done = findViewById(R.id.barcode_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = value.getText().toString().trim();
                if (code.isEmpty()) {
                    value.setError(getString(R.string.required));
                    return;
                }
                Barcode barcode = new Barcode();
                barcode.rawValue = code;
                barcode.displayValue = code;
                barcode.format = Barcode.CODE_128;
                barcode.valueFormat = Barcode.TEXT;
                Intent data = new Intent();
                data.putExtra(BarcodeObject, barcode);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }
}
