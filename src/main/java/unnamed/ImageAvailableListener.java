/*
 * ImageReader listener whose onImageAvailable takes no action on new images.
 */
package unnamed;

import android.media.ImageReader;

public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    @Override
    public void onImageAvailable(ImageReader reader) {

    }
}
