// Stand-in for uCrop (com.yalantis.ucrop.UCrop, JitPack only, not served): no crop screen; start()
// writes the whole source image (uncropped) to the destination file.
package com.yalantis.ucrop;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCrop {
    private final Uri source;
    private final Uri destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public void start(Activity activity) {
        new File(destination.getPath()).getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source.getPath());
             OutputStream out = new FileOutputStream(destination.getPath())) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception ignored) {
        }
    }

    public static class Options {
        public void setFreeStyleCropEnabled(boolean enabled) {
        }
    }
}
