/*
 * Loads local file, android.resource and content Uris by pairing a source key built from the Uri
 * with a data fetcher made by a pluggable factory. Each nested factory acts both as the loader
 * factory and as the fetcher factory. Its build wraps the factory itself in a LocalUriLoader, and
 * its createFetcher makes a Glide fetcher over its ContentResolver that yields an InputStream,
 * ParcelFileDescriptor or AssetFileDescriptor. The loader ignores width, height and options, so
 * the only difference between the factories is the data type they produce.
 */
package app.uriloader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import app.load.Options;
import app.signature.UriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A {@link ModelLoader} for handling {@link Uri uris} that point to
 * local resources. */
public class LocalUriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Scheme matching is exact and case-sensitive, and a Uri without a scheme is not handled.
     */
    public static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList("file", ContentResolver.SCHEME_ANDROID_RESOURCE,
                            ContentResolver.SCHEME_CONTENT)));

    public final UriDataFetcherFactory<Data> dataFactory;

    /** Factory for loading {@link InputStream InputStreams} from local {@link Uri uris}. */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            UriDataFetcherFactory<InputStream> {
        public final ContentResolver resolver;

        public StreamFactory(ContentResolver contentResolver) {
            resolver = contentResolver;
        }

        @Override
        public DataFetcher<InputStream> createFetcher(Uri uri) {
            return new StreamLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The factory passes itself as the fetcher factory, so the loader's data type follows
            // the factory, and multiFactory is not used.
            return new LocalUriLoader<>(this);
        }
    }

    /**
     * Factory for loading a {@link ParcelFileDescriptor} from local {@link Uri uris}.
     */
    public static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriDataFetcherFactory<ParcelFileDescriptor> {
        public final ContentResolver resolver;

        public ParcelFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new LocalUriLoader<>(this);
        }
    }

    /**
     * Factory for loading a {@link AssetFileDescriptor} from local {@link Uri uris}.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriDataFetcherFactory<AssetFileDescriptor> {
        public final ContentResolver resolver;

        public AssetFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new LocalUriLoader<>(this);
        }
    }

    public LocalUriLoader(UriDataFetcherFactory<Data> factory) {
        dataFactory = factory;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // Creates a new fetcher on each call. The first argument, built from the same uri, is the
        // load's source key.
        return new ModelLoader.LoadData<>(new UriFetcher(uri), dataFactory.createFetcher(uri));
    }

    @Override
    public boolean handles(Uri url) {
        return SCHEMES.contains(url.getScheme());
    }

    /**
     * Allows opening a {@link DataFetcher} from a {@link Uri}.
     *
     * @param <Data> The type of data that will be returned.
     */
    public interface UriDataFetcherFactory<Data> {
        /**
         * Creates the fetcher for one uri; each factory here ties it to the ContentResolver it was
         * constructed with.
         */
        DataFetcher<Data> createFetcher(Uri uri);
    }
}
