/*
 * Reports an outcome through one of three methods: the resulting file, a cancel, or an error.
 */
package unnamed;

import java.io.File;

public interface DownloadCallback {
    void onSuccess(File file);
    void onCancel();
    void onError(Throwable e);
}
