/*
 * Loads images from content or file Uris into Bitmaps for display and upload. getBitmap decodes
 * the whole image, rotates it by the EXIF orientation from getRotation, and shrinks it to at most
 * 640 px wide. encodeToBASE64 builds on getBitmap: it fits the image into a 180 px square,
 * recompresses it as PNG or JPEG according to the file's first bytes, and returns Base64 text on
 * one line. decodeToBASE64 turns such text back into a Bitmap and accepts a header before a comma.
 * IOExceptions are logged and end as a null result or a rotation of 0 rather than being thrown.
 */
package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 画像に関する処理を行う
 */
public class PictureUtil {

    /**
     * Uriの画像から最大幅640px 回転済みのBitmapオブジェクトを取得する
     *
     * @param imageUri 画面など uri
     * @return Bitmapオブジェクト (失敗時null)
     */
    public static Bitmap getBitmap(Context context, Uri imageUri, boolean delete) {
        if (imageUri == null) {
            return null;
        }
        final int maxWidth = 640;
        Bitmap bitmap = null;
        try {
            final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "r");
            // Decodes at full resolution; scaling happens only after the rotation.
            Bitmap originalBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            // A file that is no image, such as a PDF, decodes to null.
            if (originalBitmap == null) {
                return null;
            }
            // Orientation is read through a second stream from the same Uri, because the
            // descriptor is already consumed and closed.
            final int degree = getRotation(context, imageUri);
            final Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // A 90 or 270 degree rotation swaps the sides, so a 4000x3000 photo becomes 3000x4000.
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            // For example, 3000x4000 is scaled by 640/3000 to 640x853.
            bitmap = resizeForMaxWidth(bitmap, maxWidth);

            // Deletion happens only after a successful decode; an undecodable file returns early
            // and is kept.
            if (delete) {
                deleteFile(context, imageUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 画像の向き（回転）を取得する
     *
     * @return 回転
     */
    public static int getRotation(Context context, Uri imageUri) {
        int rotation = 0;
        // The stream is closed by try-with-resources; any exception, including missing EXIF data,
        // leaves the rotation at 0.
        try (final InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            final ExifInterface exifInterface = new ExifInterface(new BufferedInputStream(in));
            final int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Flipped, transposed or undefined orientations match no case and leave the rotation
            // at 0.
            switch (degree) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }


    /**
     * 画像を180px、90compressedのBitmapFormatで圧縮したBASE64の文字列を返す
     *
     * @return BASE64文字列
     */
    public static String encodeToBASE64(Context context, Uri imageUri, boolean delete) {
        final int resize = 180;
        final int compress = 90;
        // false keeps the file, because the format is still read from the same Uri below; deletion
        // follows after compression.
        Bitmap bitmap = getBitmap(context, imageUri, false);
        if (bitmap == null) {
            return null;
        }
        // For example, 640x480 gives ratio min(180/640, 180/480) = 0.28125, so the result is
        // 180x135.
        bitmap = scaleDown(bitmap, resize, true);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // A file that is neither PNG nor JPEG gives null and falls back to JPEG; for PNG the
        // quality value 90 has no effect.
        if (getBitmapCompressFormat(context, imageUri) == null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress, byteArrayOutputStream);
        } else {
            bitmap.compress(getBitmapCompressFormat(context, imageUri), compress, byteArrayOutputStream);
        }
        if (delete) {
            deleteFile(context, imageUri);
        }

        final byte[] bitmapBytes = byteArrayOutputStream.toByteArray();
        final String str64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

        // Base64.DEFAULT wraps its output across lines, so line breaks are removed to give one
        // continuous string.
        final String withoutNewlines = str64.replaceAll("\n", "");
        return withoutNewlines.replaceAll("\r\n", "");
    }

    /**
     * Scales so that the longer side equals maxImageSize while keeping the aspect ratio; smaller
     * images are enlarged, for example 100x50 with 180 becomes 180x90.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
     * @return encodeBASE64 文字列をデコードしたBitmap
     */
    public static Bitmap decodeToBASE64(String encodeBASE64) {
        byte[] decode;
        if (encodeBASE64 == null || encodeBASE64.isEmpty()) {
            return null;
        } else {
            // 「,」より前のヘッダ部分があれば取り除く
            decode = Base64.decode(encodeBASE64.substring(encodeBASE64.indexOf(",") + 1), Base64.DEFAULT);
        }
        // Returns null when the decoded bytes are not an image.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * Uriが指すファイルを削除する
     */
    public static void deleteFile(Context context, Uri imageUri) {
        // Uris whose authority is "media" are deleted through the content resolver; any other Uri
        // is treated as a file path.
        if ("media".equals(imageUri.getAuthority())) {
            context.getContentResolver().delete(imageUri, "", null);
        } else {
            final File file = new File(imageUri.getPath());
            // Missing paths and directories are left alone, and the boolean result of delete is
            // ignored.
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        }
    }

    /**
     * 横幅を超えないように画像をリサイズ
     * 比率は変えずリサイズ
     */
    public static Bitmap resizeForMaxWidth(Bitmap bitmap, float maxWidth) {
        // An image that is narrow enough is returned as the same object, not as a copy.
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        } else {
            // For example, a width of 1000 gives scale 0.64, which yields 640 px, with the height
            // scaled by the same factor.
            float scale = maxWidth / bitmap.getWidth();
            // 画像のリサイズ
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * Uriが差し示す画像のBitmapの圧縮形式を返す
     * JPEG_PNG以外の形式はnull
     * @return Bitmap圧縮形式
     */
    private static Bitmap.CompressFormat getBitmapCompressFormat(Context context, Uri imageUri){
        Bitmap.CompressFormat mCompressFormat = null;
        try {
            final InputStream inputStream  = context.getContentResolver().openInputStream(imageUri);
            byte bytes[] = new byte[8];
            // A single read of the first 8 bytes; if fewer than 8 arrive, the format stays null.
            final int read = inputStream.read(bytes, 0, 8);
            inputStream.close();
            if(read == 8){
                // Each byte is formatted as two uppercase hex digits, giving a 16-character string
                // to compare.
                final String head = new StringBuffer().append(String.format("%02X", bytes[0])).append(String.format("%02X", bytes[1])).append(String.format("%02X", bytes[2]))
                        .append(String.format("%02X", bytes[3])).append(String.format("%02X", bytes[4])).append(String.format("%02X", bytes[5])).append(String.format("%02X", bytes[6]))
                        .append(String.format("%02X", bytes[7])).toString();
                // An exact match with the 8-byte PNG file signature selects PNG; a file starting
                // with FFD8 selects JPEG.
                if(head.equals("89504E470D0A1A0A")){
                    mCompressFormat = Bitmap.CompressFormat.PNG;
                }else if(head.matches("^FFD8.*")){
                    mCompressFormat = Bitmap.CompressFormat.JPEG;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mCompressFormat;
    }
}
