/*
 * Decodes, scales, recompresses and grayscales Android bitmaps, and converts between bitmaps and
 * encoded byte arrays. The two createBitmap overloads first read only the image bounds, then pick
 * a power-of-two sample size so the decoded image stays at least as large as the target on one
 * chosen side. The createScaleBitmap overloads and resize instead scale a fully decoded bitmap
 * with a Matrix. bmp2byteArray, byte2bmp and compressBitmap chain BitmapFactory decoding with
 * Bitmap.compress, and releaseBitmap recycles a bitmap only when it is non-null and not yet
 * recycled.
 */
package jp.ixsalia.vis.expenses.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {
    /**
     * 画像サイズにあわせて縮小したBitmap画像を返す
     */
    public static Bitmap createBitmap(String pic, int width, int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: decodeFile fills outWidth and outHeight without allocating pixels, so
        // the real decode below can choose a sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pic,options);
        // An image narrower or shorter than the target is decoded at full size with no sampling.
        if(options.outWidth<width || options.outHeight<height){
            return BitmapFactory.decodeFile(pic);
        }
        float rate_x = ((float)width/options.outWidth);
        float rate_y = ((float)height/options.outHeight);
        int max,secondMax,rate=1;
        // The axis with the larger ratio, meaning the one needing less shrink, drives sampling;
        // e.g. 4000x3000 into 1000x1000 gives rate_x 0.25 and rate_y 0.333, so height 3000 is
        // compared against 1000.
        if(rate_x>rate_y){
            max=options.outWidth;
            secondMax=width;
        }else{
            max=options.outHeight;
            secondMax=height;
        }
        int size=max;
        // Doubles rate until max/rate no longer exceeds the target, then the step below halves it
        // once so the sampled side stays above the target; for 3000 against 1000 the loop stops at
        // rate 4 (750) and the final rate is 2, about 1500 pixels.
        while(size>secondMax){
            rate=rate*2;
            size=max/rate;
        }
        if(rate!=1)rate=rate/2;
        // Second pass decodes the pixels with the chosen power-of-two inSampleSize.
        options.inJustDecodeBounds = false;
        options.inSampleSize = rate;
        return BitmapFactory.decodeFile(pic,options);
    }
    /**
     * Same two-pass sampling as the file-path overload, applied to encoded image bytes held in
     * memory.
     */
    public static Bitmap createBitmap(byte[] pic, int width, int height){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pic,0,pic.length,options);
        if(options.outWidth<width || options.outHeight<height){
            return  BitmapFactory.decodeByteArray(pic,0,pic.length);
        }
        float rate_x = ((float)width/options.outWidth);
        float rate_y = ((float)height/options.outHeight);
        int max,secondMax,rate=1;
        if(rate_x>rate_y){
            max=options.outWidth;
            secondMax=width;
        }else{
            max=options.outHeight;
            secondMax=height;
        }
        int size=max;
        while(size>secondMax){
            rate=rate*2;
            size=max/rate;
        }
        if(rate!=1)rate=rate/2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = rate;
        return BitmapFactory.decodeByteArray(pic,0,pic.length,options);
    }
    public static Bitmap createScaleBitmap(byte[] pic, int width, int height) {
        Bitmap bitmap = byte2bmp(pic);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to 80% of the target, so the aspect ratio can change;
        // e.g. 2000x1000 into 1000x1000 gives factors 0.4 and 0.8, a 800x800 result.
        float rate_x = ((float)width/bitmap.getWidth())*0.8f;
        float rate_y = ((float)height/bitmap.getHeight())*0.8f;
        matrix.postScale(rate_x,rate_y);
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }
    /**
     * Decodes the whole file through a stream and stretches it to exactly width by height with
     * filtering; a missing file returns null.
     */
    public static Bitmap createScaleBitmap(String pic, int width, int height) {
        Matrix matrix = new Matrix();
        Bitmap bitmap  = null;
        try (FileInputStream in = new FileInputStream(pic)) {
            bitmap = BitmapFactory.decodeStream(in);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return null;
        }catch(IOException e){
            e.printStackTrace();
        }
        float rate_x = ((float) width / bitmap.getWidth());
        float rate_y = ((float) height / bitmap.getHeight());
        matrix.postScale(rate_x, rate_y);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);
    }
    /**
     * 最大横幅、縦幅に基づき画像を縮小する
     * @param src 画像
     * @param maxWidth 最大幅
     * @param maxHeight 最大高さ
     * @return 縮小した画像
     */
    public static Bitmap resize(Bitmap src, int maxWidth, int maxHeight) {
        if (src == null){
            return null;
        }
        final int w = src.getWidth();
        final int h = src.getHeight();
        // One factor from the tighter bound keeps the aspect ratio; e.g. 400x200 with limits
        // 100x100 gives min(0.25, 0.5) = 0.25 and a 100x50 result, while a ratio above 1 enlarges
        // the image.
        final float resizeRatio = Math.min((float) maxWidth / w, (float) maxHeight / h);
        Matrix matrix = new Matrix();
        matrix.postScale(resizeRatio, resizeRatio);
        return  Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);
    }
    /**
     * ビットマップをバイト配列に変換します。
     * @return Byte配列
     */
    public static byte[] bmp2byteArray(Bitmap bitmap,Bitmap.CompressFormat format){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest setting; the PNG format ignores the quality value.
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }
    public static byte[] bmp2byteArray(Bitmap bitmap,Bitmap.CompressFormat format,int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }
    /**
     * バイト配列をビットマップに変換します。
     */
    public static Bitmap byte2bmp(byte[] bytes) {
        // Null input returns null, as do bytes that decodeByteArray cannot decode.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }
    public static byte[] compressBitmap(byte[] bytes,Bitmap.CompressFormat format,int quality){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Decodes and re-encodes, so the output uses the given format and quality whatever the
        // input encoding was.
        byte2bmp(bytes).compress(format,quality,baos);
        return  baos.toByteArray();
    }
    /**
     *
     * @param src Bitmap instance.
     * @return monocrome Bitmap.
     */
    public static Bitmap monocrome(Bitmap src) {
        // Works on a mutable ARGB_8888 copy so src itself is left unchanged.
        Bitmap dest = src.copy(Bitmap.Config.ARGB_8888, true);
        int c, r, g, b, y;
        int width = dest.getWidth();
        int height = dest.getHeight();

        for (int y2 = 0; y2 < height; y2++) {
            for (int x = 0; x < width; x++) {
                c = dest.getPixel(x, y2);
                r = Color.red(c);
                g = Color.green(c);
                b = Color.blue(c);
                // BT.601 luma weights; e.g. pure red (255, 0, 0) becomes gray 76, and Color.rgb
                // makes the pixel fully opaque, dropping any alpha.
                y = (int) ((0.299 * r) + (0.587 * g) + (0.114 * b));
                dest.setPixel(x, y2, Color.rgb(y, y, y));
            }
        }
        return dest;
    }

    public static void releaseBitmap(Bitmap bitmap){
        if(bitmap!=null &&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    public  static Bitmap heifToBitmap(String imagePath){
        String lowerPath=imagePath.toLowerCase();
        // Only paths ending in heic or heif are decoded, through ImageDecoder, which needs API
        // level 28; any other path, or an IOException while decoding, returns null.
        if(lowerPath.endsWith("heic")||lowerPath.endsWith("heif")){
            ImageDecoder.Source source=ImageDecoder.createSource(new File(imagePath));
            try {
                return  ImageDecoder.decodeBitmap(source);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return  null;
    }

    // 0: 4:3, 1: 16:9, 2: その他
    public static int getAspectRatioKind(int width, int height) {
        // Both orientations match, e.g. 800x600 passes because 800*3 == 600*4; products must be
        // exactly equal, so 1366x768 falls to kind 2.
        if(width * 3 == height * 4 || width * 4 == height * 3) {
            return 0;
        }else if(width * 9 == height * 16 || width * 16  == height * 9) {
            return 1;
        }
        return 2;
    }
}
