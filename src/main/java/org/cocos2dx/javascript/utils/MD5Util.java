/*
 * Computes the MD5 of a file's whole content as a 32-character lowercase hex string, and returns
 * an empty string on any failure. It maps the file read-only in chunks of at most
 * Integer.MAX_VALUE bytes, feeds each mapping to the digest in file order, then hex-encodes the 16
 * digest bytes. The chunk count and the mappings sit in static fields that every call overwrites.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {
    private static int bufferCount;

    private static MappedByteBuffer[] mappedByteBuffers;

    public static String getFileMD5(File file) {
        StringBuffer stringBuffer;
        // Closing the stream also closes its channel; the mappings stay readable.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            char[] hexDigits = {'0','1','2','3', '4','5','6','7', '8','9','a','b', 'c','d','e','f'};

            FileChannel fileChannel = fileInputStream.getChannel();
            long mLength = fileChannel.size();

            // Chunks are needed because one mapping cannot exceed Integer.MAX_VALUE bytes. A
            // 5,000,000,000-byte file gives ceil(2.33) = 3 chunks of 2,147,483,647, 2,147,483,647
            // and 705,032,706 bytes. An empty file gives 0 chunks and the digest of no input.
            bufferCount = (int) Math.ceil(mLength / (double) Integer.MAX_VALUE);

            mappedByteBuffers = new MappedByteBuffer[bufferCount];

            long prev = 0;
            for (int i = 0; i < bufferCount; i++) {
                long length = (mLength - prev >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : mLength
                        - prev;
                mappedByteBuffers[i] = fileChannel.map(
                        FileChannel.MapMode.READ_ONLY, prev, length);
                prev += length;
            }
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            for (int i = 0; i < bufferCount; i++) {
                messageDigest.update(mappedByteBuffers[i]);
            }
            byte[] digest = messageDigest.digest();

            stringBuffer = new StringBuffer(32);
            for (int i = 0, j = digest.length; i < j; i++) {
                int byte0 = digest[i];

                // byte0 is sign-extended, but each mask keeps only one nibble, so the index stays
                // within 0..15; a byte 0xFF gives indexes 15 and 15, "ff".
                char c0 = hexDigits[(byte0 & 0xf0) >> 4];
                char c1 = hexDigits[byte0 & 0xf];
                stringBuffer.append(c0);
                stringBuffer.append(c1);
            }

        } catch (Exception e) {
            Log.e("manor","md5 error",e);
            stringBuffer = new StringBuffer();
        }
        return stringBuffer.toString();
    }
}
