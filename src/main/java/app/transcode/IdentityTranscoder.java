/*
 * Pass-through transcoder that returns its input resource unchanged, for cases where no conversion
 * is needed.
 */
package app.transcode;

import options.Options;

import resource.Resource;

public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    /**
     * One shared instance serves every type, since transcode never reads a value as Z, so the cast
     * in getIdentity cannot fail at runtime.
     */
    public static final IdentityTranscoder<?> IDENTITY = new IdentityTranscoder<>();

    public IdentityTranscoder() {
    }

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> getIdentity() {
        return (ResourceTranscoder<Z, Z>) IDENTITY;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
