/*
 * Image-loading module whose registerComponents passes ImageUrl, InputStream and a new
 * NetworkUrlLoader factory to the registry's r method.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Registry;

import java.io.InputStream;

public final class ImageLoaderModule extends ImageLibraryModule {
    @Override
    public void registerComponents(Context context, ImageLoader imageLoader, Registry registry) {
        registry.r(ImageUrl.class, InputStream.class, new NetworkUrlLoader.Factory());
    }
}
