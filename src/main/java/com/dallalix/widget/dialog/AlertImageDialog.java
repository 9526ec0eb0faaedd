/*
 * Adds an image to the alert dialog, taken from one of a Bitmap, a drawable resource id, a URI
 * string or a File. Each image setter stores its value and records its kind in nImageResourceType.
 * After the parent fills in the title, message and button, initView switches on that kind to put
 * the image into nImageView, using ImageLoader for URI and File sources. Builder gathers the same
 * choices, and setBuilder picks one of them in a fixed priority order. The last setter called
 * decides the source, and onDestroy drops the image view reference.
 */
package com.dallalix.widget.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallalix.imageloader.ImageLoader;
import com.dallalix.widget.R;

import java.io.File;

/**
 * Presenting an image through image-loader framework<br>
 * 展示图片对话框<br>
 */

public class AlertImageDialog extends AlertDialog {
    ImageView nImageView;
    /**
     * Starts at 0, which matches no TYPE_ constant, so initView shows no image until a setter or
     * setBuilder picks a source.
     */
    int nImageResourceType;
    /**
     * The kind codes run 1 to 4, each one more than the one before.
     */
    final int TYPE_BITMAP = 1;
    final int TYPE_RESID = TYPE_BITMAP + 1;
    final int TYPE_URI = TYPE_RESID + 1;
    final int TYPE_FILE = TYPE_URI + 1;

    /**
     * Load resource to initialize dialog.<br>
     * 传入bitmap资源
     */
    Bitmap nBitmap;
    /**
     * Load resource to initialize dialog.<br>
     * 传入resourceId资源
     */
    int nResId;
    /**
     * Load resource to initialize dialog.<br>
     * 传入uri资源
     */
    String nUri;
    /**
     * Load resource to initialize dialog.<br>
     * 传入File类型资源
     */
    File nFile;
    /**
     * Load placeholder.
     */
    @DrawableRes
    Integer nPlaceholder;
    /**
     * Load error.
     */
    @DrawableRes
    Integer nError;

    /**
     * Has the concrete builder type; setBuilder fills this field and, through super, the parent's
     * mBuilder.
     */
    private AlertImageDialog.Builder mBuilder;

    /**
     * @deprecated use {@link AlertImageDialog#setImageUri(String)}
     */
    @Deprecated
    public void setImageHttpConfig(ImageHttpConfig imageHttpConfig) {
        // Unlike setImageUri, this also replaces placeholder and error with the config's ints,
        // which are 0 if the config never set them.
        this.nUri = imageHttpConfig.uri;
        this.nPlaceholder = imageHttpConfig.placeholder;
        this.nError = imageHttpConfig.error;
        nImageResourceType = TYPE_URI;
    }

    /**
     * 传入bitmap对象
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Setting a new source does not clear the others; only nImageResourceType decides which
        // one initView uses.
        this.nBitmap = bitmap;
        nImageResourceType = TYPE_BITMAP;
    }

    /**
     * 传入resourceId
     */
    public void setImageResource(int res) {
        this.nResId = res;
        nImageResourceType = TYPE_RESID;
    }

    /**
     * @deprecated use {@link AlertImageDialog#setImageUri(String)}
     */
    @Deprecated
    public void setImageUrl(String url) {
        nImageResourceType = TYPE_URI;
        this.nUri = url;
    }

    /**
     * 传入路径uri
     */
    public void setImageUri(String uri) {
        nImageResourceType = TYPE_URI;
        this.nUri = uri;
    }

    /**
     * 传入File类型
     */
    public void setImageFile(File file) {
        this.nFile = file;
        nImageResourceType = TYPE_FILE;
    }

    @Override
    protected void setBuilder(AlertDialog.BaseBuilder builder) {
        // The parent copies the title, message, button text, listener and gravity first. The cast
        // requires an AlertImageDialog.Builder; any other builder throws ClassCastException.
        super.setBuilder(builder);
        mBuilder = (AlertImageDialog.Builder) builder;
        // A config takes precedence over every other image source on the builder.
        if (mBuilder.imageHttpConfig != null) {
            nUri = mBuilder.imageHttpConfig.uri;
            nPlaceholder = mBuilder.imageHttpConfig.placeholder;
            nError = mBuilder.imageHttpConfig.error;
            nImageResourceType = TYPE_URI;
        } else {
            // The priority is bitmap, then file, then resource id, then URI. For example, a
            // builder given both imageFile and imageUri shows the file. If none is set, the kind
            // stays 0 and no image is loaded.
            if (mBuilder.imageBitmap != null) { // 先从bitmap判断
                setImageBitmap(mBuilder.imageBitmap);
            } else if (mBuilder.imageFile != null) {//bitmap没有在从file看看
                setImageFile(mBuilder.imageFile);
            } else if (mBuilder.imageResourceId != null) { // 然后再看下是否有drawbleId
                setImageResource(mBuilder.imageResourceId);
            } else if (mBuilder.uri != null) { // 最后在uri看看
                setImageUri(mBuilder.uri);
            }
            // Copied even when no source was chosen; the builder's defaults are 0.
            nPlaceholder = mBuilder.placeholder;
            nError = mBuilder.error;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must hold the same ids that the parent initView looks up, plus imageView.
        View view = getCompatLayoutInflater().inflate(R.layout.lib_dialog_alert_image, container, false);
        initStyle();
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog no longer references the destroyed view; initView assigns it again when a new
        // view is created.
        nImageView = null;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        nImageView = view.findViewById(R.id.imageView);
        //resource
        switch (nImageResourceType) {
            case TYPE_BITMAP:
                nImageView.setImageBitmap(nBitmap);
                break;
            case TYPE_RESID:
                // The id is resolved with the image view's context; an id that is not a drawable
                // makes getDrawable throw Resources.NotFoundException.
                Drawable drawable = nImageView.getContext().getResources().getDrawable(nResId);
                nImageView.setImageDrawable(drawable);
                break;
            case TYPE_URI:
                // A null URI skips loading, and loadImage also returns early for an empty string.
                if (nUri != null) {
                    loadImage(nImageView, nUri);
                }
                break;
            case TYPE_FILE:
                // File sources pass no placeholder or error drawable, unlike URI sources.
                ImageLoader.display(nImageView.getContext())
                        .asDrawable()
                        .file(nFile)
                        .into(nImageView);
                break;
        }
    }

    /**
     * Takes its context from nImageView but loads into iv; in the one call, from initView, these
     * are the same view.
     */
    private void loadImage(ImageView iv, String uri) {
        if (TextUtils.isEmpty(uri)) return;
        ImageLoader.display(nImageView.getContext())
                .asDrawable()
                .uri(Uri.parse(uri))
                .placeholder(nPlaceholder)
                .error(nError)
                .into(iv);
    }

    /**
     * Holds a URI plus placeholder and error drawable ids. The ids are primitive ints, so unset
     * ids are 0, and each setter returns this for chaining.
     */
    public static class ImageHttpConfig {
        /**
         * The image address<br>
         * 图片链接
         */
        public String uri;
        /**
         * Load placeholder.
         */
        @DrawableRes
        public int placeholder;
        /**
         * Load error.
         */
        @DrawableRes
        public int error;

        public ImageHttpConfig() {
        }

        public ImageHttpConfig(String uri) {
            this.uri = uri;
        }

        public ImageHttpConfig(String uri, int placeholder, int error) {
            this.uri = uri;
            this.placeholder = placeholder;
            this.error = error;
        }

        public String getUri() {
            return uri;
        }

        public ImageHttpConfig setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public int getPlaceholder() {
            return placeholder;
        }

        public ImageHttpConfig setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public int getError() {
            return error;
        }

        public ImageHttpConfig setError(int error) {
            this.error = error;
            return this;
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
        ImageHttpConfig imageHttpConfig;
        Bitmap imageBitmap;
        File imageFile;
        Integer imageResourceId;
        String uri;
        @DrawableRes
        Integer placeholder = 0;
        @DrawableRes
        Integer error = 0;

        @Deprecated
        public Builder imageHttpConfig(ImageHttpConfig imageHttpConfig) {
            this.imageHttpConfig = imageHttpConfig;
            return this;
        }

        public Builder imageResourceId(@IdRes int imageResourceId) {
            this.imageResourceId = imageResourceId;
            return this;
        }

        public Builder imageFile(File imageFile) {
            this.imageFile = imageFile;
            return this;
        }

        public Builder imageBitmap(Bitmap imageBitmap) {
            this.imageBitmap = imageBitmap;
            return this;
        }

        public Builder imageUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder imagePlaceholder(@DrawableRes int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder imageError(@DrawableRes int error) {
            this.error = error;
            return this;
        }

        public AlertImageDialog build() {
            AlertImageDialog dialog = new AlertImageDialog();
            // setBuilder still takes the config branch afterwards, because imageHttpConfig stays
            // non-null.
            if (imageHttpConfig != null) {
                uri = imageHttpConfig.uri;
                placeholder = imageHttpConfig.placeholder;
                error = imageHttpConfig.error;
            }
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
