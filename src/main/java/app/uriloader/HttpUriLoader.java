/*
 * Lets http and https Uris reuse whichever loader is registered for GlideUrl models, by turning
 * each Uri into a GlideUrl built from its string form. Scheme matching is exact, so an uppercase
 * scheme or a Uri without a scheme is not handled.
 */
package app.uriloader;

import android.net.Uri;

import app.load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A {@link ModelLoader} that uses a url loader to load remote uris. */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
    public static final Set<String>SCHEMES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
    public final ModelLoader<GlideUrl, Data> loader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> concreteLoader) {
        loader = concreteLoader;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // Width, height and options pass unchanged to the wrapped loader.
        GlideUrl url = new GlideUrl(uri.toString());
        return loader.buildLoadData(url, width, height, options);
    }

    @Override
    public boolean handles(Uri model) {
        return SCHEMES.contains(model.getScheme());
    }

    /** Factory for loading {@link InputStream InputStreams} from remote uris. */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Asks the multi-factory for the registered GlideUrl-to-InputStream loader and wraps
            // it.
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }
    }
}
