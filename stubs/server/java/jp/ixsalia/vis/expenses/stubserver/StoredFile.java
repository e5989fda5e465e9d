package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One uploaded file (POST /api/CacheFiles/Post), kept in Store.files under its id, and what can be
 * read from its bytes: the pixel size, resolution and colour depth of a JPEG or PNG, the page size
 * of a PDF (in points, at 72 dpi).
 */
final class StoredFile {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    final String id;
    final int userId;
    final String name;
    final String mime;
    final byte[] bytes;
    final LocalDateTime uploadedAt;

    int width;
    int height;
    int horizontalResolution;
    int verticalResolution;
    int colorDepth;
    /** Whether the bytes are a JPEG, PNG or PDF whose size could be read. */
    boolean readable;

    private StoredFile(String id, int userId, String name, String mime, byte[] bytes) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.mime = mime;
        this.bytes = bytes;
        this.uploadedAt = LocalDateTime.now();
        if ("image/jpeg".equals(mime)) {
            readJpeg();
        } else if ("image/png".equals(mime)) {
            readPng();
        } else if ("application/pdf".equals(mime)) {
            readPdf();
        }
    }

    /** Stores the bytes under the next id. The mime is the part's, or the one its name's extension gives. */
    static StoredFile save(Map<String, StoredFile> files, int userId, String name, String mime, byte[] bytes) {
        String type = mime == null || mime.isEmpty() || mime.equals("application/octet-stream") ? mimeOf(name) : mime;
        StoredFile file = new StoredFile(String.valueOf(files.size() + 1), userId, name, type, bytes);
        files.put(file.id, file);
        return file;
    }

    static String mimeOf(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    boolean isImageOrPdf() {
        return mime.startsWith("image/") || mime.equals("application/pdf");
    }

    /** The ImageItem of the upload answer: upload date, uploader and what the bytes tell. */
    JsonObject imageItem() {
        JsonObject image = new JsonObject();
        image.addProperty("entryDate", uploadedAt.format(DATE));
        image.addProperty("entryDateTime", uploadedAt.format(DATE_TIME));
        image.addProperty("registUserId", userId);
        image.addProperty("width", width);
        image.addProperty("height", height);
        image.addProperty("horizontalResolution", horizontalResolution);
        image.addProperty("verticalResolution", verticalResolution);
        image.addProperty("colorDepth", colorDepth);
        image.addProperty("numberOfPixels", width * height);
        image.addProperty("checkResult", readable || !isImageOrPdf());
        return image;
    }

    private int u8(int i) {
        return bytes[i] & 0xff;
    }

    private int u16(int i) {
        return (u8(i) << 8) | u8(i + 1);
    }

    private int u32(int i) {
        return (u16(i) << 16) | u16(i + 2);
    }

    /** Segments up to the first frame header (SOFn); the JFIF header gives the density. */
    private void readJpeg() {
        if (bytes.length < 4 || u8(0) != 0xff || u8(1) != 0xd8) {
            return;
        }
        int i = 2;
        while (i + 4 <= bytes.length && u8(i) == 0xff) {
            int marker = u8(i + 1);
            int length = u16(i + 2);
            int data = i + 4;
            if (marker == 0xe0 && data + 12 <= bytes.length
                    && new String(bytes, data, 4, StandardCharsets.US_ASCII).equals("JFIF")) {
                int units = u8(data + 7);
                int x = u16(data + 8);
                int y = u16(data + 10);
                if (units == 1) {
                    horizontalResolution = x;
                    verticalResolution = y;
                } else if (units == 2) {
                    horizontalResolution = (int) Math.round(x * 2.54);
                    verticalResolution = (int) Math.round(y * 2.54);
                }
            }
            boolean frame = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (frame && data + 6 <= bytes.length) {
                height = u16(data + 1);
                width = u16(data + 3);
                colorDepth = u8(data) * u8(data + 5);
                readable = width > 0 && height > 0;
                return;
            }
            i = data + length - 2;
        }
    }

    /** IHDR gives size and depth; pHYs, when there, the density in pixels per metre. */
    private void readPng() {
        if (bytes.length < 33 || u8(0) != 0x89 || !new String(bytes, 1, 3, StandardCharsets.US_ASCII).equals("PNG")) {
            return;
        }
        width = u32(16);
        height = u32(20);
        int bitDepth = u8(24);
        int colorType = u8(25);
        int channels = colorType == 2 ? 3 : colorType == 4 ? 2 : colorType == 6 ? 4 : 1;
        colorDepth = bitDepth * channels;
        readable = width > 0 && height > 0;
        int i = 8;
        while (i + 8 <= bytes.length) {
            int length = u32(i);
            String type = new String(bytes, i + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("pHYs") && i + 17 <= bytes.length && u8(i + 16) == 1) {
                horizontalResolution = (int) Math.round(u32(i + 8) * 0.0254);
                verticalResolution = (int) Math.round(u32(i + 12) * 0.0254);
            }
            if (type.equals("IDAT") || length < 0) {
                return;
            }
            i += 12 + length;
        }
    }

    /** The first page's MediaBox, in points (72 per inch). */
    private void readPdf() {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return;
        }
        Matcher m = MEDIA_BOX.matcher(text);
        if (m.find()) {
            width = (int) Math.round(Double.parseDouble(m.group(3)) - Double.parseDouble(m.group(1)));
            height = (int) Math.round(Double.parseDouble(m.group(4)) - Double.parseDouble(m.group(2)));
            horizontalResolution = 72;
            verticalResolution = 72;
        }
        readable = true;
    }
}
