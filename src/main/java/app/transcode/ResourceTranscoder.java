/*
 * Contract for converting a resource of type Z into a resource of type R, given options.
 */
package app.transcode;

import options.Options;

import resource.Resource;

public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> resource, Options options);
}
