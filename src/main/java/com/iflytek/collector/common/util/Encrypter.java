/*
 * Packs data for sending by hybrid encryption. The input is gzip-compressed and encrypted with a
 * freshly generated AES key, and that key is encrypted with an RSA public key embedded as Base64
 * text. encrypt frames both parts using intToByteArray for big-endian four-byte lengths, and
 * byteArrayToInt reverses that encoding. Any failure inside encrypt is logged and yields null.
 */
package com.iflytek.collector.common.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.util.zip.GZIPOutputStream;

/**
 * 加密工具
 */
public class Encrypter {

    // RSA公钥（Base64）
    private final static String R_BASE = "TUlHZk1BMEdDU3FHU0liM0RRRUJBUVVBQTRHTkFEQ0JpUUtCZ1FDdDhIMEJGM1NxdUptazZ4SW8y\n" +
            "    YlRsZGd2dGF6TEllU2JSNGNsZQpwN3plVUF0SS9tQzdVZ0ZsOHhYRkNUZW1WYW1ieVFGbk01R3Na\n" +
            "    T0kxQnBBTUpPN04vWUhSWDdodkNaRzZEMHJFWFFFZEtYaEtGSUJRCm1PWVJZWlAwNDJ2V1JjS1o2\n" +
            "    aVFMZExZbXlnNnRJempZVmZIMGY2WVg4T0xJVTdmeTBUQS9jODhyendJREFRQUI=";

    private static final int SDK_VERSION_KITKAT = 19;

    /**
     * Reads the first four bytes as a big-endian int. Each byte is masked with 0xFF so that sign
     * extension cannot corrupt the sum; for example, {0,0,1,2} gives 258. An array shorter than
     * four bytes throws.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            int mul = (3 - i) * 8;
            int src = bytes[i] & 0xFF;
            result += (src << mul);
        }
        return result;
    }

    /**
     * 加密
     *
     * @param src 明文
     * @return 密文
     */
    public static byte[] encrypt(byte[] src) {
        byte[] data;
        try {
            // 使用伪随机产生的AESKey对数据进行加密
            byte[] aeskey = AESUtil.generateKey().getEncoded();
            // A new key is generated on every call, so the same input encrypts to different output
            // each time.
            data = AESUtil.encrypt(zip(src), aeskey);

            // 使用RSA加密AESKey
            PublicKey key = RSAUtil.loadPublicKey(new String(Base64.decode(R_BASE, Base64.DEFAULT)));
            byte[] enc_key = RSAUtil.encryptByPublicKey(aeskey, key);

            if (data == null || enc_key == null) {
                return null;
            }
            // 加密后的AESKey长度
            int enc_key_len_length = enc_key.length;

            // 密文长度
            int data_len_length = data.length;

            // 头的长度，两个1字节的头
            int head_len = 2;

            // AESKey长度字段，4字节
            int enc_key_len_length_len = 4;

            // 密文长度字段，4字节
            int data_len_length_len = 4;

            // message
            byte[] result = new byte[enc_key_len_length + data_len_length + head_len +
                    enc_key_len_length_len + data_len_length_len];

            // The frame is 0x01, the key length in 4 bytes, the encrypted key, 0x02, the data
            // length in 4 bytes, then the ciphertext. For example, a 128-byte key and 32 bytes of
            // ciphertext give 1+4+128+1+4+32 = 170 bytes.
            byte head = 0x01;
            result[0] = head;

            int offset = 1;
            System.arraycopy(intToByteArray(enc_key_len_length), 0, result, offset, 4);
            offset += 4;
            System.arraycopy(enc_key, 0, result, offset, enc_key_len_length);

            // The second marker byte sits right after the key, at offset 5 plus the key length.
            offset += enc_key_len_length;
            head = 0x02;
            result[offset] = head;
            offset += 1;
            System.arraycopy(intToByteArray(data_len_length), 0, result, offset, 4);
            offset += 4;
            System.arraycopy(data, 0, result, offset, data.length);

            return result;

        } catch (Exception e) {
            Logger.e("Collector", "encrypt error");
        }

        return null;
    }

    /**
     * Multiplication binds before the shift, and the shift before the mask, so byte i is (iSource
     * >> (24 - 8i)) & 0xFF. For example, 258 gives {0,0,1,2}.
     */
    public static byte[] intToByteArray(int iSource) {
        byte[] bLocalArr = new byte[4];
        for (int i = 0; i < 4; i++) {
            bLocalArr[i] = (byte) (iSource >> (3 - i) * 8 & 0xFF);
        }
        return bLocalArr;
    }

    /**
     * Returns null for null input or when writing throws an IOException.
     */
    private static byte[] zip(byte[] src) {
        if (src == null) {
            return null;
        }

        byte[] result = null;
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(src);
            // finish writes the gzip trailer before the buffer is read; without it the compressed
            // bytes would be incomplete.
            gzip.finish();
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
