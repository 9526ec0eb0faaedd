/*
 * Hosts a full-screen crop screen: it reads crop options from the launching intent, fills in a
 * default output location and format, passes the options to the crop view and starts loading the
 * image. The crop view reports back through one listener. Each of that listener's three callbacks
 * sets the activity result and finishes. Success and load failure both return RESULT_OK, with a
 * CropResult under the same extra key that carried the options in.
 */
package com.dallalix.widget.crop.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dallalix.util.FileUtil;
import com.dallalix.widget.R;
import com.dallalix.widget.common.BaseActivity;
import com.dallalix.widget.common.StatusBarUtil;
import com.dallalix.widget.crop.callback.CropListener;
import com.dallalix.widget.crop.model.CropImageOptions;
import com.dallalix.widget.crop.model.CropResult;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends BaseActivity {

    public static final String CROP_EXTRA = "KEDA_CROP_EXTRA";
    CropListener mCropListener = new CropListener() {
        @Override
        public void onCancle() {
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onLoadImageFail(Uri uri, Exception exception) {
            Intent intent = new Intent();
            intent.putExtra(CROP_EXTRA, new CropResult(uri,exception));
            setResult(RESULT_OK,intent);
            finish();
        }

        @Override
        public void onFinishCrop(CropResult cropResult) {
            Intent intent = new Intent();
            intent.putExtra(CROP_EXTRA, cropResult);
            setResult(RESULT_OK,intent);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        StatusBarUtil.statusBarImmersion(this);
        StatusBarUtil.hideStatusBar(this);
        CropView cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setCropListener(mCropListener);

        CropImageOptions cropImageOptions = getIntent().getParcelableExtra(CROP_EXTRA);
        // Without options or a non-empty image uri there is nothing to load, so the screen shows a
        // toast and closes at once; no result is set, so the caller gets the Activity default,
        // RESULT_CANCELED.
        if (cropImageOptions == null || cropImageOptions.imageUri == null || cropImageOptions.imageUri.equals(Uri.EMPTY)) {
            Toast.makeText(getApplicationContext(), "参数缺失", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cropImageOptions.outputUri = getOutputUri(cropImageOptions);
        // For a square ratio with a positive aspect, outputWidth is narrowed to the smaller side:
        // 800x600 gives outputWidth 600, and outputHeight stays 600.
        if (cropImageOptions.aspectY == cropImageOptions.aspectX && cropImageOptions.aspectX > 0) {
            cropImageOptions.outputWidth = Math.min(cropImageOptions.outputWidth, cropImageOptions.outputHeight);
        }
        cropView.setCropImageOptions(cropImageOptions);
        cropView.startLoadBitmap(cropImageOptions.imageUri);
    }

    /**
     * If no output image uri was requested by caller then create a temp file for the output image
     **/
    protected Uri getOutputUri(CropImageOptions cropImageOptions) {
        Uri outputUri = cropImageOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                // When no format was requested, it is chosen from the image path's suffix: "jpg",
                // "png" and "webp" map to their formats, and anything else falls back to JPEG.
                if (cropImageOptions.outputCompressFormat == null) {
                    String type = FileUtil.getFileSuffix(cropImageOptions.imageUri.getPath());
                    switch (type) {
                        case "jpg":
                            cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;
                            break;
                        case "png":
                            cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.PNG;
                            break;
                        case "webp":
                            cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.WEBP;
                            break;
                        default:
                            cropImageOptions.outputCompressFormat = Bitmap.CompressFormat.JPEG;
                            break;
                    }
                }
                // The suffix follows the chosen format, so PNG gives a temp file ending in .png;
                // every format other than JPEG and PNG gets .webp.
                String suffix;
                if(cropImageOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG){
                    suffix = ".jpg";
                }else if(cropImageOptions.outputCompressFormat == Bitmap.CompressFormat.PNG){
                    suffix = ".png";
                }else {
                    suffix = ".webp";
                }
                outputUri = Uri.fromFile(File.createTempFile("cropped", suffix, getCacheDir()));
            } catch (IOException e) {
                // Failure to create the file is rethrown unchecked, so it propagates out of
                // onCreate instead of being handled here.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }
}
