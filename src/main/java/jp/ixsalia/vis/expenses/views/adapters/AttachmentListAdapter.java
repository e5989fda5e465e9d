/*
 * Lists attachment thumbnails in a RecyclerView and keeps track of which server-held attachments
 * the user has removed. fileNames holds the items on show. removeItem drops an item, and if the
 * item is not a local cache file it also marks it deleted and keeps it in deletedFileNames, so
 * getAll still returns it. onBindViewHolder takes a thumbnail URI from getUri, which picks a
 * cached local URI or a server image URL. Depending on the file extension, getUri then swaps in a
 * converted PDF, a JPEG made from a GIF, or a PNG of the file name drawn as text. http URIs load
 * through ImageLoader's authenticated path and all other URIs load as local thumbnails.
 */
package jp.ixsalia.vis.expenses.views.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.ixsalia.vis.expenses.ImageLoader;
import jp.ixsalia.vis.expenses.R;
import jp.ixsalia.vis.expenses.dtos.AttachmentFileDto;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;
import jp.ixsalia.vis.expenses.utils.PathUtil;

public class AttachmentListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int itemLayoutId;
    /**
     * Server attachments removed through removeItem, each flagged deleted and kept so getAll can
     * report them.
     */
    private List<AttachmentFileDto> deletedFileNames;
    /**
     * Items on show; the list passed to the constructor or to setFileNames is stored as it is,
     * without copying, so later changes act on the caller's list.
     */
    private List<AttachmentFileDto> fileNames;
    private View.OnClickListener removeItemListener;
    private View.OnLongClickListener longRemoveItemListener;
    private Context context;
    private DownloadManager manager;
    /**
     * Selects getView's behaviour: "apply" and "show" wire up the listeners, and any other value
     * hides the image.
     */
    private String mode;

    public AttachmentListAdapter(Context context, int itemLayoutId, List<AttachmentFileDto> objects, View.OnClickListener removeListener, View.OnLongClickListener longRemoveListener, String mode) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
        this.fileNames = objects;
        this.removeItemListener = removeListener;
        this.longRemoveItemListener = longRemoveListener;
        this.context = context;
        this.deletedFileNames = new ArrayList<>();
        this.mode = mode;
    }

    /**
     * Builds "name(size)": a content URI is queried for the provider's display name and size, and
     * a file URI reads both from the file; the size text comes from Formatter.formatFileSize.
     */
    private String getFileNameFromUri(String stringUri) {
        Uri uri = Uri.parse(stringUri);
        String fileName = null;
        long fileSize = 0;

        String scheme = uri.getScheme();
        switch (scheme) {
            case "content":
                String[] projection = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
                Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, null);
                // If the query returns no cursor or no rows, the name stays null and the size
                // stays 0.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                    }
                    cursor.close();
                }
                break;
            case "file":
                File file = new File(uri.getPath());
                fileName = file.getName();
                fileSize = file.length();
                break;
        }

        return String.format(Locale.getDefault(), "%s(%s)", fileName, Formatter.formatFileSize(this.context, fileSize));
    }

    /**
     * ListView-style binding that keeps the ViewHolder in the row's tag, so a recycled convertView
     * skips the inflate and lookup.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AttachmentFileDto item = (AttachmentFileDto) this.fileNames.get(position);
        // Both modes forward taps to the stored listeners, and the long-click lambdas return true
        // so the long press is consumed.
        if (mode.equals("apply")) {
            holder.imageView.setOnClickListener(view -> removeItemListener.onClick(view));
            holder.imageView.setOnLongClickListener(view -> {
                longRemoveItemListener.onLongClick(view);
                return true;
            });
        } else if (mode.equals("show")) {
            holder.imageView.setOnClickListener(view -> removeItemListener.onClick(view));
            holder.imageView.setOnLongClickListener(view -> {
                longRemoveItemListener.onLongClick(view);
                return true;
            });
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public int getCount() {
        return this.fileNames.size();
    }

    public Object getItem(int position) {
        return this.fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public AttachmentFileDto getFileName(int i) {
        return this.fileNames.get(i);
    }

    /**
     * Chooses the base URI (the cached local URI, or a server URL for saved files), takes the
     * extension from it, and then may replace the URI with a converted preview.
     */
    public Uri getUri(int i, boolean isThumbnail) {
        AttachmentFileDto attachmentFile = this.fileNames.get(i);

        Uri getUri;
        String extension = "";
        if (attachmentFile.cache) {
            String fileName = attachmentFile.uri.toString();
            // Delete extension ".tmp"
            fileName = fileName.replaceFirst("\\d+\\.[tT][mM][pP]$", "");
            // The check > 0 ignores a dot at index 0 or no dot at all; the extension then stays
            // empty and the item goes to the default branch.
            if (fileName.lastIndexOf(".") > 0) {
                extension = fileName .substring(fileName.lastIndexOf(".") + 1);
            }
            getUri = attachmentFile.uri;
        } else {
            if (attachmentFile.name.lastIndexOf(".") > 0) {
                extension = attachmentFile.name.substring(attachmentFile.name.lastIndexOf(".") + 1);
            }
            // A saved file is fetched by its id, with the MIME type and the URL-encoded name as
            // query parameters; the converters later read the name back from after "&name=".
            getUri = Uri.parse("https://expense.example//api/common/voucherbox/image/" + (attachmentFile.id) + "?mime=" + attachmentFile.mime + "&name=" + Uri.encode(attachmentFile.name));
        }
        switch(extension.toLowerCase()) {
            case "pdf": getUri = PathUtil.getConvertPdfUri(this.context, getUri, isThumbnail);
                break;
            case "gif" : if (!isThumbnail) {
                    getUri = getConvertGifUri(getUri);
                    break;
                }
                // Gif thumbnails are handled like other files
            default: if (!PathUtil.isImageFile(attachmentFile.name)) {
                    getUri = getConvertTextUri(getUri, isThumbnail, attachmentFile.name);
                }
        }
        return getUri;
    }

    // Convert from gif to jpeg and get a uri
    public Uri getConvertGifUri( Uri gifUri) {
        // A remote GIF is first downloaded into a temp file in the cache directory, and that file
        // is converted to JPEG; a local GIF path is converted directly.
        File jpegFile;
        if (gifUri.toString().startsWith("http")) {
            try {
                // The + 6 skips the "&name=" text itself, so "...&name=receipt.gif" gives the
                // prefix "receipt.gif"; createTempFile rejects prefixes shorter than three
                // characters, which ends in the catch block and a null result.
                File gifFile = File.createTempFile(new File(gifUri.toString().substring(gifUri.toString().indexOf("&name=") + 6)).getName(), ".jpg", context.getCacheDir());
                Thread thread = new Thread(new PathUtil.DownloadRunnable() {
                    @Override
                    public void run() {
                        try {
                            url = new URL(gifUri.toString());
                            file = gifFile;
                            super.run();      // Download the gif file into the temp file
                        } catch(MalformedURLException e) { e.printStackTrace(); }
                    }
                });
                // start a new thread and make main thread wait until another thread does a job
                thread.start();
                thread.join();

                // This runs only after join returns, so the download is finished before
                // conversion; an exception anywhere in this block, including the conversion, makes
                // the method return null.
                jpegFile = new File(PathUtil.convertToJpegFromGif(this.context, gifFile.getPath()));
            } catch (Exception e) {
                return null;
            }
        } else {
            jpegFile = new File(PathUtil.convertToJpegFromGif(this.context, gifUri.getPath()));
        }

        return  Uri.fromFile(jpegFile);
    }

    /**
     * Draws text at 10 px on a bitmap sized exactly to it: the width comes from measureText, the
     * height is the font's bottom plus the absolute value of its top, and the baseline sits at
     * |top| so the tallest glyphs start at y=0.
     */
    public Uri getConvertTextUri(Uri uri, boolean isThumbnail, String text) {
        Uri getUri = uri;
        Paint paint = new Paint();
        Rect typetextBox = new Rect(0,0,text.length() * 10, 10);
        float textsize = 10;

        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(this.context, R.color.blackText)); // text color
        paint.setTextSize(textsize);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) paint.measureText(text);
        int height = (int) (fm.bottom + Math.abs(fm.top));

        paint.getTextBounds(text,0, text.length(), typetextBox);

        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 ) ;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, Math.abs(fm.top), paint);

        FileOutputStream out = null;
        String fileName;
        // Create a name of file
        if (uri.toString().startsWith("http")) {
            // The temp-file prefix uses the same name extraction as getConvertGifUri for server
            // URLs, and the file's last path segment for local URIs.
            fileName = new File(uri.toString().substring(uri.toString().indexOf("&name=") + 6)).getName();
        } else {
            fileName = (new File(uri.getPath())).getName();
        }
        try {
            File file = File.createTempFile(fileName, ".png", this.context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // getUri changes only after the PNG is written; if anything fails, the input URI is
            // returned unchanged.
            getUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (out != null )
                {
                    out.close();
                }

            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return getUri;
    }

    // Media file download
    public void attachmentFileDownload(Uri uri, String name) {
        // Downloads uri into the public Downloads folder under the last path segment of name, with
        // name as the notification title.
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(name);

        // Save file with file name
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(name).getName());
        request.allowScanningByMediaScanner();
        // Download status bar, kept after completion
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The access token read at this moment is sent as a Bearer Authorization header with the
        // download request.
        request.addRequestHeader("Authorization", "Bearer " + AuthInfoUtil.getAccessToken());
        manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

        //Start download
        manager.enqueue(request);
    }


    @NonNull
    @Override
     public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Always inflates list_item_attachment, whatever itemLayoutId the constructor received.
        View view = inflater.inflate(R.layout.list_item_attachment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.imageView.setOnClickListener(removeItemListener);
        viewHolder.imageView.setOnLongClickListener(longRemoveItemListener);

        // The thumbnail flag sends a GIF through the default branch instead of the JPEG
        // conversion, while a PDF still goes through PathUtil.
        Uri thumbnailUri = this.getUri(position, true);
        if (thumbnailUri.toString().startsWith("http")) {
            ImageLoader.getInstance().loadImageAuthen(thumbnailUri.toString(), viewHolder.imageView);
        } else {
            ImageLoader.getInstance().loadLocalThumbnail(thumbnailUri.toString(), viewHolder.imageView);
        }
        // The position is stored under the R.id.imageView key so the shared click listeners can
        // find which row was tapped.
        viewHolder.imageView.setTag(R.id.imageView, position);
    }

    @Override
    public int getItemCount(){
        // The count comes from getFileNames, so items flagged deleted are not counted.
        return this.getFileNames().size();
    }

    /**
     * New items come first and existing ones follow; for example, existing [A, B] with objects [C]
     * becomes [C, A, B], and the passed list itself is changed and kept.
     */
    public void setFileNames(List<AttachmentFileDto> objects) {
        for (int i = 0; i < this.fileNames.size(); i++) {
            objects.add(this.fileNames.get(i));
        }
        this.fileNames = objects;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding only the items that are not flagged deleted, so callers can
     * change it without touching fileNames.
     */
    public List<AttachmentFileDto> getFileNames() {
        List<AttachmentFileDto> fileNames = new ArrayList<>();
        fileNames.addAll(this.fileNames);
        for (Iterator<AttachmentFileDto> iterator = fileNames.iterator(); iterator.hasNext(); ) {
            if (iterator.next().deleted) {
                iterator.remove();
            }
        }
        return fileNames;
    }

    /**
     * A cache item is just dropped, while a saved item is flagged and kept in deletedFileNames so
     * the deletion can still be reported through getAll.
     */
    public void removeItem(int index) {
        AttachmentFileDto attachmentFile = this.fileNames.get(index);
        if (!attachmentFile.cache) {
            attachmentFile.deleted = true;
            this.deletedFileNames.add(attachmentFile);
        }
        this.fileNames.remove(index);
        this.notifyDataSetChanged();
    }

    /**
     * The items on show come first, followed by every removed saved item.
     */
    public List<AttachmentFileDto> getAll() {
        List<AttachmentFileDto> fileNames = new ArrayList<>();
        fileNames.addAll(this.fileNames);
        fileNames.addAll(this.deletedFileNames);
        return fileNames;
    }

    /**
     * Counts the items that are already saved on the server and not flagged deleted.
     */
    public int getSavedActiveFileCount() {
        int i = 0;
        for (AttachmentFileDto f : this.fileNames) {
            if (!f.cache && !f.deleted) {
                i++;
            }
        }
        return i;
    }

    public void setOnClickListener(Object removeItemListener) {
    }

    public void setOnLongClickListener(View.OnLongClickListener longRemoveItemListener) {
    }

    /**
     * Holds the row's image view, which is looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        int position;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }

}
