package jp.ixsalia.vis.expenses.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import jp.ixsalia.vis.expenses.constants.GlobalConstants;
import jp.ixsalia.vis.expenses.networks.ApiClient;

/**
 * ファイルパスの取得と、送信・表示用のファイル変換を行うutil
 * Converted files are written to the app's cache directory.
 */
public class PathUtil {

    /** 画像として扱う拡張子 */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    /** 添付できる拡張子 (画像 + 添付ファイル選択で選べる文書) */
    private static final List<String> ATTACHABLE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif",
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

    /** JPEG保存時の画質 */
    private static final int JPEG_QUALITY = 90;
    /** PDFのページを画像にするときの倍率 (72dpi → 144dpi) */
    private static final int PDF_RENDER_SCALE = 2;
    /** PDFサムネイルの横幅 */
    private static final int PDF_THUMBNAIL_WIDTH = 300;
    /** 添付画像を縮小するときの読み込み時の長辺の上限 */
    private static final int ATTACHMENT_MAX_SIDE = 4096;
    /** 添付画像を縮小するときの1回の縮小率 */
    private static final float ATTACHMENT_RESIZE_STEP = 0.8f;

    /**
     * Uriからファイルのパスを取得する
     *
     * @return the file path, or "" when the Uri names no file this app can reach by path
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // e.g. "primary:Download/receipt.pdf"
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return "";
                case "com.android.providers.downloads.documents":
                    // e.g. "raw:/storage/emulated/0/Download/receipt.pdf"
                    if (documentId.startsWith("raw:")) {
                        return documentId.substring("raw:".length());
                    }
                    return getDataColumn(context, uri, null, null);
                case "com.android.providers.media.documents":
                    // e.g. "image:1234"
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return "";
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return "";
    }

    /**
     * カメラで撮影した画像のUri(MediaStore)からファイルのパスを取得する
     *
     * @return the file path, or "" when none is known
     */
    public static String getPathCamera(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    /**
     * The _data column of the first row, or "" when the provider has none.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Providers without the column throw instead of answering null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.log().e(e.toString());
        }
        return "";
    }

    /**
     * 全てのファイルが添付できる種類か
     */
    public static boolean checkAttachableFile(String[] filePaths) {
        for (String filePath : filePaths) {
            if (!ATTACHABLE_EXTENSIONS.contains(getExtension(filePath))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 画像ファイルか (拡張子で判定)
     */
    public static boolean isImageFile(String filePath) {
        return IMAGE_EXTENSIONS.contains(getExtension(filePath));
    }

    /**
     * HEIC/HEIFファイルか (拡張子で判定)
     */
    public static boolean isHeicOrHeifFile(String filePath) {
        String extension = getExtension(filePath);
        return extension.equals("heic") || extension.equals("heif");
    }

    /**
     * Lower-case extension after the last dot, ignoring a temp-file suffix of digits + ".tmp"
     * ("cacheIMG_1.jpg123.tmp" gives "jpg"). "" when there is none.
     */
    private static String getExtension(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = new File(filePath.replaceFirst("\\d+\\.[tT][mM][pP]$", "")).getName();
        int index = name.lastIndexOf(".");
        return index > 0 ? name.substring(index + 1).toLowerCase() : "";
    }

    /**
     * Name without its extension ("IMG_1.jpg" gives "IMG_1").
     */
    private static String getBaseName(String fileName) {
        String name = new File(fileName).getName();
        int index = name.lastIndexOf(".");
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * HEIC/HEIFをJPEGに変換する
     * The JPEG is a temp file named "cache" + name + ".jpg" + digits + ".tmp", from which the
     * attachment name is taken back.
     *
     * @return the JPEG path, or filePath when it cannot be converted
     */
    public static String convertJpegFromHeif(Context context, String filePath) {
        Bitmap bitmap = BitmapUtil.heifToBitmap(filePath);
        if (bitmap == null) {
            return filePath;
        }
        try {
            File jpegFile = File.createTempFile("cache" + getBaseName(filePath) + ".jpg", null, context.getCacheDir());
            writeJpeg(bitmap, jpegFile, JPEG_QUALITY);
            return jpegFile.getPath();
        } catch (IOException e) {
            LogUtil.log().e(e.toString());
            return filePath;
        }
    }

    /**
     * 添付画像を添付上限サイズ(5MB)以下に縮小する
     * The JPEG is a temp file named "cache" + name + ".jpg" + digits + ".tmp", from which the
     * attachment name is taken back.
     *
     * @return the resized JPEG path, or filePath when the image cannot be read
     */
    public static String resizeAttachmentFile(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > ATTACHMENT_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        bitmap = rotate(bitmap, PictureUtil.getRotation(context, Uri.fromFile(new File(filePath))));
        try {
            File jpegFile = File.createTempFile("cache" + getBaseName(filePath) + ".jpg", null, context.getCacheDir());
            writeJpeg(bitmap, jpegFile, JPEG_QUALITY);
            // Shrinks step by step until the file fits.
            while (jpegFile.length() > GlobalConstants.ATTACHABLE_MAX_FILE_SIZE) {
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.round(bitmap.getWidth() * ATTACHMENT_RESIZE_STEP),
                        Math.round(bitmap.getHeight() * ATTACHMENT_RESIZE_STEP), true);
                writeJpeg(bitmap, jpegFile, JPEG_QUALITY);
            }
            return jpegFile.getPath();
        } catch (IOException e) {
            LogUtil.log().e(e.toString());
            return filePath;
        }
    }

    /**
     * 送信前に画像を縮小・圧縮する (横幅最大640px、回転補正済みのJPEG)
     *
     * @param filePath 画像のパス (空の場合はuriから読み込む)
     * @param fileName 送信ファイル名 (nullの場合は元のファイル名)、拡張子は.jpgになる
     * @param uri      画像のUri (回転の取得に使う)
     * @return the JPEG path in the cache directory, or null when the image cannot be read
     */
    public static String resizeAndCompressImageBeforeSend(Context context, String filePath, String fileName, Uri uri) {
        Bitmap bitmap;
        if (filePath == null || filePath.isEmpty()) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, sampleOptions(context, uri));
            } catch (IOException e) {
                LogUtil.log().e(e.toString());
                return null;
            }
            if (fileName == null) {
                fileName = uri.getLastPathSegment();
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (fileName == null) {
                fileName = new File(filePath).getName();
            }
        }
        return compressForSend(context, bitmap, fileName, uri);
    }

    /**
     * 送信前にContentProviderから読み込んだファイルを縮小・圧縮する
     * An image becomes a JPEG as in resizeAndCompressImageBeforeSend; any other file (PDF) is
     * written as it is under fileName.
     *
     * @return the path in the cache directory, or null when data is null or cannot be written
     */
    public static String resizeAndCompressImageBeforeSendForContentProvider(Context context, byte[] data, String fileName, Uri uri) {
        if (data == null) {
            return null;
        }
        if (isImageFile(fileName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            return compressForSend(context, bitmap, fileName, uri);
        }
        File file = new File(context.getCacheDir(), new File(fileName).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.log().e(e.toString());
            return null;
        }
    }

    /**
     * Decode options for an image Uri, sampled as sampleSize decides.
     */
    private static BitmapFactory.Options sampleOptions(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Largest power of two that keeps the shorter side at least BITMAP_RESIZE_MAX_WIDTH, so the
     * width stays large enough whichever way the image is rotated.
     */
    private static int sampleSize(BitmapFactory.Options bounds) {
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (shorter / (sampleSize * 2) >= GlobalConstants.BITMAP_RESIZE_MAX_WIDTH) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Rotates upright, shrinks to BITMAP_RESIZE_MAX_WIDTH and writes a JPEG named after fileName
     * with the extension ".jpg".
     */
    private static String compressForSend(Context context, Bitmap bitmap, String fileName, Uri uri) {
        if (bitmap == null) {
            return null;
        }
        bitmap = rotate(bitmap, PictureUtil.getRotation(context, uri));
        bitmap = PictureUtil.resizeForMaxWidth(bitmap, GlobalConstants.BITMAP_RESIZE_MAX_WIDTH);
        File jpegFile = new File(context.getCacheDir(), getBaseName(fileName) + ".jpg");
        try {
            writeJpeg(bitmap, jpegFile, JPEG_QUALITY);
            return jpegFile.getPath();
        } catch (IOException e) {
            LogUtil.log().e(e.toString());
            return null;
        }
    }

    /**
     * GIF(の最初のコマ)をJPEGに変換する
     *
     * @return the JPEG path, or filePath when the GIF cannot be read
     */
    public static String convertToJpegFromGif(Context context, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return filePath;
        }
        File jpegFile = new File(context.getCacheDir(), new File(filePath).getName() + ".jpg");
        try {
            writeJpeg(bitmap, jpegFile, JPEG_QUALITY);
            return jpegFile.getPath();
        } catch (IOException e) {
            LogUtil.log().e(e.toString());
            return filePath;
        }
    }

    /**
     * PDFの1ページ目を画像にしてそのUriを返す
     * An http(s) source is downloaded first with the access token; it blocks until done, so it may
     * be called on the UI thread. Other sources are opened through the ContentResolver.
     *
     * @param isThumbnail true: 300px wide; false: the page at 144dpi
     * @return file Uri of the JPEG, or src when the PDF cannot be read or rendered
     */
    public static Uri getConvertPdfUri(Context context, Uri src, boolean isThumbnail) {
        // One file per source and size, overwritten on each call.
        String name = "pdf" + Integer.toHexString(src.toString().hashCode()) + (isThumbnail ? "_thumbnail" : "");
        File imageFile = new File(context.getCacheDir(), name + ".jpg");
        try {
            ParcelFileDescriptor descriptor;
            if (src.toString().startsWith("http")) {
                File pdfFile = new File(context.getCacheDir(), name + ".pdf");
                DownloadRunnable download = new DownloadRunnable();
                download.url = new URL(src.toString());
                download.file = pdfFile;
                // The download runs on its own thread because network access is not allowed on
                // the UI thread; join waits for it.
                Thread thread = new Thread(download);
                thread.start();
                thread.join();
                descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                descriptor = context.getContentResolver().openFileDescriptor(src, "r");
            }
            try (ParcelFileDescriptor pdfDescriptor = descriptor;
                 PdfRenderer renderer = new PdfRenderer(pdfDescriptor);
                 PdfRenderer.Page page = renderer.openPage(0)) {
                int width = isThumbnail ? PDF_THUMBNAIL_WIDTH : page.getWidth() * PDF_RENDER_SCALE;
                int height = Math.max(1, width * page.getHeight() / page.getWidth());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Pages are transparent where nothing is drawn.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                writeJpeg(bitmap, imageFile, JPEG_QUALITY);
            }
            return Uri.fromFile(imageFile);
        } catch (Exception e) {
            LogUtil.log().e(e.toString());
            return src;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bitmap as JPEG; transparent parts become white.
     */
    private static void writeJpeg(Bitmap bitmap, File file, int quality) throws IOException {
        Bitmap opaque = bitmap;
        if (bitmap.hasAlpha()) {
            opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(opaque);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            opaque.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * url を file にダウンロードする (アクセストークン付き)
     * Only a 200 answer writes the file. Subclasses may set url and file in run() before calling
     * super.run().
     */
    public static class DownloadRunnable implements Runnable {
        protected URL url;
        protected File file;

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(ApiClient.resolveUrl(url.toString())).openConnection();
                connection.setConnectTimeout(GlobalConstants.TIMEOUT_SEC * 1000);
                connection.setReadTimeout(GlobalConstants.TIMEOUT_SEC * 1000);
                connection.setRequestProperty("Authorization", "Bearer " + AuthInfoUtil.getAccessToken());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int size;
                        while ((size = in.read(buffer)) != -1) {
                            out.write(buffer, 0, size);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtil.log().e(e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
