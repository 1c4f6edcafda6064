package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * 加载Asset类型的uri:"file:///android_asset/..."
 *
 * <p>由AssetFileDescriptorFactory 和 AssetStreamFactory加载相应的类型
 *
 * @param <Data>The type of data that will be loaded for the asset (InputStream / ParcelFileDescriptor).
 */
public class AssetUriLoader<Data> implements ModelDataLoader<Uri, Data> {
    public static final int ASSET_PREFIX_LENGTH = (ContentResolver.SCHEME_FILE + ":///android_asset/").length();

    public final AssetManager assetManager;
    public final AssetFetcherFactory<Data> factory;

    public AssetUriLoader(AssetManager assetManager, AssetFetcherFactory<Data> factory) {
        this.assetManager = assetManager;
        this.factory = factory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, LoadOptions options) {
        // 去掉 "file:///android_asset/" 前缀后得到资产路径
        return new LoadData<>(new CacheKey(uri), factory.buildFetcher(assetManager, uri.toString().substring(ASSET_PREFIX_LENGTH)));
    }

    @Override
    public boolean handles(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
    }

    /**
     * Factory interface for creating {@link DataFetchTask} from data from asset managers.
     * @param <Data> The type of data that will be loaded for the asset (InputStream / ParcelFileDescriptor).
     */
    public interface AssetFetcherFactory<Data> {
        DataFetchTask<Data> buildFetcher(AssetManager assetManager, String path);
    }

    /**
     * Factory for producing Streams from asset Uris.
     */
    public static class AssetStreamFactory implements ModelDataLoaderFactory<Uri, InputStream>, AssetFetcherFactory<InputStream> {
        public final AssetManager assetManager;

        public AssetStreamFactory(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public DataFetchTask<InputStream> buildFetcher(AssetManager assetManager, String path) {
            return new AssetStreamFetcher(assetManager, path);
        }

        /**
         * Nothing is held that would need releasing.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }

        /**
         * The registry is ignored, and this factory becomes the new loader's fetcher factory.
         */
        @Override
        public ModelDataLoader<Uri, InputStream> build(LoaderFactoryRegistry multiFactory) {
            return new AssetUriLoader<>(assetManager, this);
        }
    }

    /**
     * Factory for producing ParcelFileDescriptors from asset Uris.
     */
    public static class AssetFileDescriptorFactory implements ModelDataLoaderFactory<Uri, ParcelFileDescriptor>, AssetFetcherFactory<ParcelFileDescriptor> {
        public final AssetManager assetManager;

        public AssetFileDescriptorFactory(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        @Override
        public DataFetchTask<ParcelFileDescriptor> buildFetcher(AssetManager assetManager, String path) {
            return new AssetFileDescriptorFetcher(assetManager, path);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelDataLoader<Uri, ParcelFileDescriptor> build(LoaderFactoryRegistry multiFactory) {
            return new AssetUriLoader<>(assetManager, this);
        }
    }
}
