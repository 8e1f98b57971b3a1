package com.sylanex.oxmaint.util;

import android.content.Context;

import java.io.File;

/** Folders the app keeps its files in (pictures, PDFs, the logo), created on first use. */
public class MakeDirectory {

    public File getDirectory(Context context, String name) {
        File directory = new File(context.getExternalFilesDir(null), name);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }
}
