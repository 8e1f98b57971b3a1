/*
 * Hosts a SignaturePad, built in code, inside the signature_pad frame and wires three buttons.
 * Clear resets the pad, Cancel returns RESULT_CANCELED, and Save refuses an empty pad, then writes
 * the strokes to a file. The pad keeps every stroke in one Path with an empty flag. onTouchEvent
 * extends the path, and onDraw and toBitmap paint it with the same Paint, so the saved image
 * matches the screen.
 */
package com.sylanex.oxmaint.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sylanex.oxmaint.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad: the user signs with a finger, and Save writes the drawing as a PNG file and
 * returns RESULT_OK with "status" = "done" and "image" = the file's absolute path.
 */
public class CaptureSignature extends BaseActivity {

    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature);

        // Added with MATCH_PARENT, so the pad takes the frame's size, which also sets the saved
        // bitmap's size.
        pad = new SignaturePad(this);
        FrameLayout holder = findViewById(R.id.signature_pad);
        holder.addView(pad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button clear = findViewById(R.id.signature_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });

        Button cancel = findViewById(R.id.signature_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button save = findViewById(R.id.signature_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tests the flag, not the pixels. A single tap counts as a signature, because
                // ACTION_UP clears the flag.
                if (pad.isEmpty()) {
                    Toast.makeText(CaptureSignature.this, R.string.sign_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // getExternalFilesDir can return null when shared storage is unavailable, so
                    // the app's internal files directory is the fallback.
                    File dir = getExternalFilesDir("Signature");
                    if (dir == null) dir = new File(getFilesDir(), "Signature");
                    // The result of mkdirs is ignored. It returns false when the folder already
                    // exists, which is fine.
                    dir.mkdirs();
                    // Naming the file sign_<millis>.png gives each save a new file rather than
                    // overwriting an earlier signature.
                    File file = new File(dir, "sign_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    pad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                    Intent data = new Intent();
                    data.putExtra("status", "done");
                    data.putExtra("image", file.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(CaptureSignature.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Draws the finger's strokes in black on white. */
    static class SignaturePad extends View {
        /**
         * One Path holds all strokes. Each ACTION_DOWN starts a new subpath with moveTo, so
         * separate strokes are not joined.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width is in pixels, not dp, so the line looks thinner on denser screens.
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only the first pointer's coordinates are used. Extra-finger actions reach the
            // default branch.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // Returning true on DOWN is what makes Android deliver the MOVE and UP events
                    // that follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    empty = false;
                    invalidate();
                    return true;
            }
            // CANCEL and pointer actions return false and leave the path unchanged.
            return false;
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // createBitmap throws on a zero width or height, for example before layout. A floor of
            // 1 keeps the save from failing.
            int w = Math.max(getWidth(), 1);
            int h = Math.max(getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts transparent, and the view's background is not part of
            // the path. Filling with white first keeps the PNG black on white, as on screen.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
