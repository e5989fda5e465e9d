package jp.ixsalia.vis.expenses;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.ixsalia.vis.expenses.networks.ApiClient;
import jp.ixsalia.vis.expenses.utils.AuthInfoUtil;

/**
 * 画像をImageViewに読み込む
 * Server images are fetched with the access token; local images are file or content URIs (or
 * paths).
 */
public class ImageLoader {

    /**
     * Receives the loaded image, always as a BitmapDrawable.
     */
    public interface Callback {
        void onLoaded(Drawable drawable);
    }

    /**
     * Share of the full size loaded first by loadLocalThumbnail.
     */
    private static final float THUMBNAIL_SIZE_MULTIPLIER = 0.1f;

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * サーバーの画像を認証付きで読み込む
     */
    public void loadImageAuthen(String url, ImageView imageView) {
        Glide.with(imageView).load(authenUrl(url)).into(imageView);
    }

    /**
     * サーバーの画像を認証付きで読み込み、読み込んだ画像をcallbackにも渡す
     */
    public void loadImageAuthen(String url, ImageView imageView, Callback callback) {
        Glide.with(imageView).asBitmap().load(authenUrl(url)).into(new CallbackTarget(imageView, callback));
    }

    /**
     * 端末内の画像を読み込む
     */
    public void loadLocalImage(String uri, ImageView imageView) {
        Glide.with(imageView).load(uri).into(imageView);
    }

    /**
     * 端末内の画像を読み込み、読み込んだ画像をcallbackにも渡す
     */
    public void loadLocalImage(String uri, ImageView imageView, Callback callback) {
        Glide.with(imageView).asBitmap().load(uri).into(new CallbackTarget(imageView, callback));
    }

    /**
     * 端末内の画像をサムネイルとして読み込む
     * A reduced copy shows first while the image loads at the view's size.
     */
    public void loadLocalThumbnail(String uri, ImageView imageView) {
        Glide.with(imageView).load(uri).thumbnail(THUMBNAIL_SIZE_MULTIPLIER).into(imageView);
    }

    private GlideUrl authenUrl(String url) {
        return new GlideUrl(ApiClient.resolveUrl(url), new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + AuthInfoUtil.getAccessToken())
                .build());
    }

    /**
     * Shows the bitmap in the view, then hands it to the callback.
     */
    private static class CallbackTarget extends BitmapImageViewTarget {
        private final Callback callback;

        CallbackTarget(ImageView view, Callback callback) {
            super(view);
            this.callback = callback;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            super.onResourceReady(resource, transition);
            callback.onLoaded(new BitmapDrawable(getView().getResources(), resource));
        }
    }
}
