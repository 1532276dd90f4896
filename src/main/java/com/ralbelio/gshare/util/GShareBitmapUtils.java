package com.ralbelio.gshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers of the share engines: save to a JPEG file, encode to bytes, and compress to a
 * byte limit. None of them recycles the bitmap it is given.
 */
public class GShareBitmapUtils
{
    private static final int MIN_JPEG_QUALITY = 10;
    private static final int JPEG_QUALITY_STEP = 10;
    private static final float SCALE_STEP = 0.8f;

    /**
     * Writes the bitmap as a JPEG file to strFilePath, creating its folder; false when nothing
     * could be written.
     */
    public static boolean saveBitmapFile(Context context, Bitmap bitmap, String strFilePath, String strFileName)
    {
        if (bitmap == null || strFilePath == null || strFilePath.isEmpty())
        {
            GShareBaseUtility.doLogger("save bitmap file " + strFileName + " failed, no bitmap or path.");
            return false;
        }

        File file = new File(strFilePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }

        try (FileOutputStream out = new FileOutputStream(file))
        {
            boolean bResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return bResult;
        }
        catch (Exception e)
        {
            GShareBaseUtility.doLogger("save bitmap file " + strFilePath + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * The bitmap encoded as PNG; null for a null bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap as JPEG bytes no longer than nMaxBytes: the quality is lowered first, then the
     * size is scaled down step by step. null for a null bitmap or when even a 1x1 image is too
     * long.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int nMaxBytes)
    {
        if (bitmap == null)
        {
            return null;
        }

        Bitmap current = bitmap;
        while (true)
        {
            for (int quality = 100; quality >= MIN_JPEG_QUALITY; quality -= JPEG_QUALITY_STEP)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= nMaxBytes)
                {
                    if (current != bitmap)
                    {
                        current.recycle();
                    }
                    return out.toByteArray();
                }
            }

            if (current.getWidth() <= 1 && current.getHeight() <= 1)
            {
                if (current != bitmap)
                {
                    current.recycle();
                }
                return null;
            }

            int nWidth = Math.max(1, (int) (current.getWidth() * SCALE_STEP));
            int nHeight = Math.max(1, (int) (current.getHeight() * SCALE_STEP));
            Bitmap scaled = Bitmap.createScaledBitmap(current, nWidth, nHeight, true);
            if (current != bitmap)
            {
                current.recycle();
            }
            current = scaled;
        }
    }

    /**
     * Encoded image bytes brought within nMaxBytes: returned as they are when already short
     * enough, otherwise decoded and compressed as compressBitmap(Bitmap, int) does; null when
     * they cannot be decoded.
     */
    public static byte[] compressBitmap(byte[] data, int nMaxBytes)
    {
        if (data == null || data.length <= nMaxBytes)
        {
            return data;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null)
        {
            return null;
        }

        byte[] result = compressBitmap(bitmap, nMaxBytes);
        bitmap.recycle();
        return result;
    }
}
