/*
 * Decodes an ImageDecoder.Source into a resource by setting up the platform decoder from loading
 * options. decode reads the decode format, downsample strategy, hardware flag and color space from
 * Options. It then builds a header listener that applies them once the image's size and color
 * space are known. The decode itself is left to the subclass through decodeBitmap, which receives
 * that listener. The shared HardwareConfigState decides between hardware and software allocation.
 */
package app.image;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

import imageload.ColorSpaceOption;
import imageload.DecodeFormat;
import imageload.Options;
import imageload.ResourceDecoder;

import imageengine.Resource;

import imagebitmap.DownsampleStrategy;
import imagebitmap.Downsampler;
import imagebitmap.HardwareConfigState;

public abstract class ImageSourceDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {
    /**
     * Shared singleton that every header callback asks whether hardware allocation is allowed.
     */
    public final HardwareConfigState hardwareConfigState = HardwareConfigState.getInstance();
    /**
     * Accepts every source whatever the options, so any source routed to this decoder is
     * attempted.
     */
    @Override
    public final boolean handles(ImageDecoder.Source source, Options options) {
        return true;
    }
    @Override
    public final Resource<T> decode(
            ImageDecoder.Source source, int width, int height, final Options options)
            throws IOException {
        final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);

        // The option may be unset, giving a null Boolean. Checking for null first avoids an
        // unboxing exception, and an unset value counts as false.
        final boolean isHardwareConfigSafe = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null
                && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        final boolean allowHardwareConfig =
                isHardwareConfigSafe;

        final ColorSpaceOption colorSpaceOption = options.get(Downsampler.COLOR_SPACE);
        return decodeBitmap(
                source,
                width,
                height,
                new ImageDecoder.OnHeaderDecodedListener() {
                    @SuppressLint("Override")
                    @Override
                    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info,
                                                ImageDecoder.Source source) {
                        // Hardware allocation is chosen only when the state object allows it for
                        // the requested width and height. EXIF orientation is passed as not
                        // required.
                        if (hardwareConfigState.isHardwareConfigAllowed(
                                width, height, allowHardwareConfig, /* isExifOrientationRequired= */ false)) {
                            decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                        } else {
                            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                        }

                        // PREFER_RGB_565 is expressed as the low-RAM memory policy. Every other
                        // format leaves the decoder's default policy in place.
                        if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                        }

                        // Partial images are not accepted; the decode fails instead.
                        decoder.setOnPartialImageListener(
                                new ImageDecoder.OnPartialImageListener() {
                                    @Override
                                    public boolean onPartialImage(ImageDecoder.DecodeException e) {
                                        return false;
                                    }
                                });

                        final Size size = info.getSize();
                        // Integer.MIN_VALUE in width or height means no size was requested, so the
                        // image's own dimension becomes the target on that axis.
                        int targetWidth = width == Integer.MIN_VALUE ? size.getWidth() : width;
                        int targetHeight = height == Integer.MIN_VALUE ? size.getHeight() : height;

                        float scaleFactor =
                                downsampleStrategy.getScaleFactor(
                                        size.getWidth(),
                                        size.getHeight(),
                                        targetWidth,
                                        targetHeight);
                        // The strategy gives one factor for both axes, so the aspect ratio is
                        // kept. For example, a 4000x3000 image with factor 0.25 is resized to
                        // 1000x750; Math.round turns fractional results into whole pixels.
                        int resizeX = Math.round(size.getWidth() * scaleFactor);
                        int resizeY = Math.round(size.getHeight() * scaleFactor);
                        if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                            Log.v(
                                    "ImageDecoder",
                                    "Resizing from ["
                                            + size.getWidth()
                                            + "x"
                                            + size.getHeight()
                                            + "] to ["
                                            + resizeX
                                            + "x"
                                            + resizeY
                                            + "] scaleFactor: "
                                            + scaleFactor);
                        }
                        decoder.setTargetSize(resizeX, resizeY);
                        // Display P3 is used only when that option was requested and the source
                        // reports a wide-gamut color space. Every other case, including a null
                        // color space, targets sRGB, and below Android P the target is always
                        // sRGB.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            boolean
                                    useDisplayColorSpace =
                                    colorSpaceOption == ColorSpaceOption.DISPLAY_P3
                                            && info.getColorSpace() != null
                                            && info.getColorSpace().isWideGamut();
                            decoder.setTargetColorSpace(
                                    ColorSpace.get(
                                            useDisplayColorSpace ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
                        } else {
                            decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
                        }
                    }
                });
    }
    /**
     * Subclasses decode the source using the given listener and wrap the result; width and height
     * are the requested size exactly as passed to decode.
     */
    public abstract Resource<T> decodeBitmap(
            ImageDecoder.Source source,
            int width,
            int height,
            ImageDecoder.OnHeaderDecodedListener listener)
            throws IOException;
}
