/*
 * Declares a decoder contract: read a Point of bounds for a Uri, report readiness, decode a Rect
 * into a Bitmap at a sample size, then recycle.
 */
package app.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {
    Point decodeBounds(Context context, Uri uri) throws Exception;

    boolean isReady();

    Bitmap decodeRegion(Rect rect, int inSampleSize);

    void recycle();
}
