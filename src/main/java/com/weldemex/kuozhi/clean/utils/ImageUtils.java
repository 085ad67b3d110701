/*
 * Decodes a whole byte array as a Bitmap; BitmapFactory returns null for undecodable data.
 */
package com.weldemex.kuozhi.clean.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
