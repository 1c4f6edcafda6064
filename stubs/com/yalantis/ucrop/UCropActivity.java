// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity, JitPack only, not served): no crop UI;
// it writes the whole source image (uncropped) to the output file and returns RESULT_OK with its Uri,
// or UCrop.RESULT_ERROR when the copy fails.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            new File(destination.getPath()).getParentFile().mkdirs();
            // Paths open as plain files, so content Uris give RESULT_ERROR; uCrop accepts them.
            try (InputStream in = new FileInputStream(source.getPath());
                 OutputStream out = new FileOutputStream(destination.getPath())) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent());
        }
        finish();
    }
}
