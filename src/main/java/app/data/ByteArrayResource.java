/*
 * Wraps a non-null byte array as a loaded resource. It reports the array length as its size and
 * returns the same array from get(). recycle does nothing.
 */
package app.data;

import check.Checks;

import load.LoadedResource;

public class ByteArrayResource implements LoadedResource<byte[]> {
    public final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = Checks.checkNotNull(data);
    }

    @Override
    public void recycle() {}

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }
}
