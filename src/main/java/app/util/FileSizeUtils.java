/*
 * Formats byte counts as short text and converts little-endian byte pairs into 16-bit values.
 */
package app.util;

public class FileSizeUtils {
    public static final Long MAX_SIZE_BYTES = 500L * (1 << 20); // 500 MB

    /**
     * Convert file size to human readable string
     */
    public static String formatFileSize(long sizeBytes) {
        if (sizeBytes < 1024) {
            return sizeBytes + "B";
        }
        // The exponent picks the unit. For 1536 bytes, log base 1024 is about 1.06, giving
        // exponent 1, unit K and the text 1.5KB.
        int exponent = (int) (Math.log(sizeBytes) / Math.log(1024));
        char sizeChar = "KMGTPE".charAt(exponent - 1);
        return String.format("%.1f%s", sizeBytes / Math.pow(1024, exponent), sizeChar + "B");
    }

    public static short[] bytesToShorts(byte[] data) {
        // A trailing odd byte is ignored; for example, bytes 0x34, 0x12 become 0x1234.
        int count = data.length >> 1;
        short[] shorts = new short[count];
        for (int i = 0; i < count; i++) {
            int low = data[2 * i] & 0xFF;
            int high = (data[2 * i + 1] & 0xFF) << 8;
            shorts[i] = (short) (high | low);
        }
        return shorts;
    }
}
