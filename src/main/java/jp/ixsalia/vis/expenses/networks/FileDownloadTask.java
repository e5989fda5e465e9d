/*
 * Downloads one URL to a local file on a background thread and hands the result to an optional
 * listener on the main thread. execute takes the URL first and the destination path second, and
 * doInBackground passes both to downloadFile. downloadFile sends an authenticated GET and streams
 * the response body to disk. Listener.onSuccess receives the written File or null, so the listener
 * sees a failure as null rather than through a separate callback. The listener must be set before
 * the task finishes, or the result is dropped.
 */
package jp.ixsalia.vis.expenses.networks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;

public class FileDownloadTask extends AsyncTask<String, Void, File> {

    /**
     * This is the only callback, and it is also called with null when the download did not
     * complete.
     */
    public interface Listener {
        /**
         * 成功時
         */
        public void onSuccess(File file);
    }



    private Listener listener;

    /**
     * Async内で非同期処理を行う
     */
    @Override
    protected File doInBackground(String... params) {
        // Arguments after index 1 are ignored. Fewer than two arguments throw
        // ArrayIndexOutOfBoundsException on the worker thread.
        String url = params[0];
        String filePath = params[1];

        return downloadFile(url, filePath);
    }

    // プログレス更新
    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * 終了時に呼ばれる
     *
     */
    @Override
    protected void onPostExecute(File file) {
        // With no listener set, the result is discarded, including a null from a failed download.
        if (this.listener != null) {
            this.listener.onSuccess(file);
        }
    }

    private File downloadFile(String link , String filePath) {
        File downloadFile = new File(filePath);

        URL imageUrl = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        boolean completed = false;

        try {
            imageUrl = new URL(link);
            conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx response fails the HTTP_OK check below and the
            // method returns null.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Accept-Language", "jp");
            conn.setRequestProperty("Authorization", header());
            conn.connect();

            final int responseCode = conn.getResponseCode();

            // Any status other than 200, such as 204 or 206, writes nothing and leaves completed
            // false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    is = conn.getInputStream();
                    os = new FileOutputStream(downloadFile);

                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = is.read(buffer)) != -1) {
                        os.write(buffer, 0, size);
                    }
                    os.close();
                    is.close();
                    completed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("debug", "downloadImage error");
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Null unless this request wrote the whole file.
        return completed ? downloadFile : null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    String header() {
        return "Bearer " + AuthInfoUtil.getAccessToken();
    }
}
