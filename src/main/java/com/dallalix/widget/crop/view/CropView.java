/*
 * Combines an image view that takes gestures with an overlay crop window and a row of cancel,
 * reset, finish and rotate controls. The image is loaded by a background task, and doneLoadBitmap
 * keeps its outcome in mLoadImageResult. The finish button starts a cropping task from that
 * bitmap, the overlay bounds and the current angle. onImageCroppingAsyncComplete turns the task's
 * result into a CropResult for the listener. setCropImageOptions must run before any crop or touch
 * operation, because both read mCropImageOptions.
 */
package com.dallalix.widget.crop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.widget.R;
import com.dallalix.widget.crop.callback.CropImageCanResetListener;
import com.dallalix.widget.crop.callback.CropListener;
import com.dallalix.widget.crop.callback.CropOperationStartListener;
import com.dallalix.widget.crop.callback.CropWindowChangeListener;
import com.dallalix.widget.crop.callback.OverlayViewChangeListener;
import com.dallalix.widget.crop.model.CropImageOptions;
import com.dallalix.widget.crop.model.CropResult;
import com.dallalix.widget.crop.model.LoadImageResult;
import com.dallalix.widget.crop.model.OverlaySettingOptions;
import com.dallalix.widget.crop.util.BitmapCroppingWorkerTask;
import com.dallalix.widget.crop.util.BitmapLoadingWorkerTask;
import com.dallalix.widget.crop.util.CropImageAnimation;
import com.dallalix.widget.crop.util.CropImageRotateAnimation;
import com.dallalix.widget.dialog.WaitingCircleDialog;

import java.lang.ref.WeakReference;

public class CropView extends FrameLayout implements View.OnClickListener{
    static  String LOGTAG = "CropView";
    CropListener mCropListener;
    CropImageOptions  mCropImageOptions;
    BitmapLoadingWorkerTask mLoadBitmapTask;
    /**
     * Gate for rotate taps: it is false while a rotation animation runs and is set back only when
     * that animation ends.
     */
    boolean mIsAnimationEnd = true;
    CropImageAnimation mCropImageAnimation;
    CropImageRotateAnimation mCropImageRotateAnimation;
    LoadImageResult mLoadImageResult = new LoadImageResult();
    /**
     * The task is held weakly. The reference is cleared in the completion callback and read only
     * to cancel a task that is still running.
     */
    private WeakReference<com.dallalix.widget.crop.util.BitmapCroppingWorkerTask> mBitmapCroppingWorkerTask;
    private final OverlayView mViewOverlay;
    CropImageCanResetListener mCropImageCanResetListener = new CropImageCanResetListener() {
        @Override
        public void onCropImageCanReset(boolean canReset) {
            if(canReset){
                mRestTextView.setEnabled(true);
            }else {
                mRestTextView.setEnabled(false);
            }
        }
    };

    Runnable mShowRotateViewRunnable = new Runnable() {
        @Override
        public void run() {
            mRotateImageView.setVisibility(VISIBLE);
        }
    };

    /**
     * This listener is shared by the crop-window animation and the rotate animation; only the
     * rotate animation ending re-enables rotation.
     */
    Animation.AnimationListener mCropImageAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mViewOverlay.clearAnimation();
            showRotateView();
            if(animation == mCropImageRotateAnimation){
                mIsAnimationEnd = true;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    CropOperationStartListener mCropOperationStartListener = new CropOperationStartListener() {
        @Override
        public void onStartCropOperation() {
            // Only with a fixed aspect ratio does a drag or gesture hide the rotate button;
            // free-ratio crops keep it shown.
            if(mCropImageOptions.fixedAspectRatio && mRotateImageView.getVisibility() == VISIBLE){
                mRotateImageView.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onFinishCropOperation() {
            // The button is restored only if the start callback hid it, and it reappears after the
            // delay in showRotateView.
            if(mRotateImageView.getVisibility() == INVISIBLE){
                showRotateView();
            }
        }
    };

    Context mContext;
    private final GestureCropImageView mGestureCropImageView;
    ImageView mRotateImageView;
    TextView mRestTextView;
    LinearLayout mContrlLine;
    WaitingCircleDialog mWaitingCircleDialog;

    public CropView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.crop_view, this);

        mGestureCropImageView = findViewById(R.id.image_view_crop);
        mViewOverlay =findViewById(R.id.view_overlay);
        mRotateImageView = (ImageView)findViewById(R.id.iv_rotate);
        mRestTextView = (TextView)findViewById(R.id.tv_reset);
        mContrlLine = (LinearLayout)findViewById(R.id.ll_contrl);

        mWaitingCircleDialog = new WaitingCircleDialog.Builder()
                .setCancelable(true)
                .setContext(context)
                .build();

        initListener();

        final OverlaySettingOptions overlaySettingOptions = new OverlaySettingOptions();
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Sizes are given in dp and converted with the system display metrics: at density 2.0, 42
        // dp gives an 84 px minimum crop window, 24 dp a 48 px touch radius and 3 dp a 6 px snap
        // radius.
        overlaySettingOptions.minCropWindowWidth =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,dm);
        overlaySettingOptions.minCropWindowHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,dm);
        overlaySettingOptions.touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,dm);
        overlaySettingOptions.snapRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,dm);

        mViewOverlay.setInitialAttributeValues(overlaySettingOptions);
    }

    private void initListener(){
        mRestTextView.setOnClickListener(this);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);

        mViewOverlay.setCropOperationStartListener(mCropOperationStartListener);
        mGestureCropImageView.setCropOperationStartListener(mCropOperationStartListener);
        mGestureCropImageView.setCropImageCanResetListener(mCropImageCanResetListener);
        mViewOverlay.setOverlayViewChangeListener(new OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF rectF) {
                // Each overlay rect update is copied to the image view, so the image works with
                // the same crop rect as the visible window.
                mGestureCropImageView.setCropRect(rectF);
            }
        });
        mViewOverlay.setCropWindowChangeListener(new CropWindowChangeListener() {
            @Override
            public void onCropWindowChanged(RectF endRect) {
                // A new 500 ms animation is built for each change, moving the overlay and the
                // image toward endRect. When it ends, it runs the shared listener.
                mCropImageAnimation = new CropImageAnimation(endRect,
                        mViewOverlay,mGestureCropImageView);

                mCropImageAnimation.setDuration(500);
                mCropImageAnimation.setAnimationListener(mCropImageAnimationListener);
                mViewOverlay.startAnimation(mCropImageAnimation);
            }
        });
        mRotateImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each accepted tap rotates by -90 degrees. Taps during a running rotation are
                // ignored until the listener sets mIsAnimationEnd again.
                if(mIsAnimationEnd){
                    mCropImageRotateAnimation = new CropImageRotateAnimation(mGestureCropImageView);
                    mCropImageRotateAnimation.setAngle(-90);
                    mCropImageRotateAnimation.setAnimationListener(mCropImageAnimationListener);
                    mIsAnimationEnd = false;
                    mGestureCropImageView.startAnimation(mCropImageRotateAnimation);
                }
            }
        });
    }

    public void setCropImageOptions(CropImageOptions cropImageOptions){
        mCropImageOptions = cropImageOptions;

        // A fixed ratio with a zero side falls back to 1:1, which keeps the division below away
        // from zero: 16:9 gives a target ratio of about 1.78, and 0:5 becomes 1:1 and gives 1.0.
        if (cropImageOptions.fixedAspectRatio && (cropImageOptions.aspectX == 0 || cropImageOptions.aspectY == 0)) {
            cropImageOptions.aspectY = cropImageOptions.aspectX = 1;
        }
        if(cropImageOptions.fixedAspectRatio){
            mViewOverlay.setTargetAspectRatio(((float) cropImageOptions.aspectX/cropImageOptions.aspectY));
        }
        mViewOverlay.setFixedAspectRatio(cropImageOptions.fixedAspectRatio);
    }

    public void startLoadBitmap(Uri uri){
        showLoading();
        mLoadBitmapTask = new BitmapLoadingWorkerTask(this);
        // The task runs on the shared thread pool instead of AsyncTask's serial default executor.
        // The loading dialog stays up until doneLoadBitmap calls hideLoading.
        mLoadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    public void doneLoadBitmap(LoadImageResult loadImageResult){
        hideLoading();

        // The result is stored even on failure, so a later finish tap sees a null bitmap and
        // starts no crop.
        mLoadImageResult = loadImageResult;
        if(loadImageResult.bitmap != null){
            mGestureCropImageView.setImageBitmap(loadImageResult.bitmap);
            mViewOverlay.setVisibility(VISIBLE);
        }else {
            // With no bitmap, the overlay is not made visible, and the failure goes to the
            // listener with the uri and exception taken from the result.
            if(mCropListener != null){
                mCropListener.onLoadImageFail(loadImageResult.uri,loadImageResult.exception);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_cancle){
            if(mCropListener != null){
                mCropListener.onCancle();
            }
        }
        else if(v.getId() == R.id.tv_reset){
            mGestureCropImageView.reset();
        }else if(v.getId() == R.id.tv_finish){
            startCropWorkerTask();
        }
    }

    private void showRotateView(){
        // Removing the pending runnable first makes repeated calls restart the 500 ms delay
        // instead of queuing several reveals.
        removeCallbacks(mShowRotateViewRunnable);
        postDelayed(mShowRotateViewRunnable,500);
    }

    private void startCropWorkerTask(){
        Bitmap bitmap = mLoadImageResult.bitmap;
        if (bitmap != null) {
            // 取消所有动画
            mViewOverlay.clearAnimation();
            mGestureCropImageView.clearAnimation();

            // A crop that is still running is cancelled before a new task is created.
            BitmapCroppingWorkerTask currentTask =
                    mBitmapCroppingWorkerTask != null ? mBitmapCroppingWorkerTask.get() : null;
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            // 裁剪图片
            float[] points = mGestureCropImageView.getCropPoints(mGestureCropImageView.getImageRectF(mViewOverlay.getBounds()),mLoadImageResult.loadSampleSize);

            // Without a positive output width, the overlay bounds width is used for both sides:
            // bounds 540 px wide give a 540x540 output.
            if(mCropImageOptions.outputWidth <=0){
                mCropImageOptions.outputWidth = (int)mViewOverlay.getBounds().width();
                mCropImageOptions.outputHeight= mCropImageOptions.outputWidth;
            }
            // The task gets the crop points (computed with the load sample size), the rotation
            // angle truncated to int, the original image width and height, the output uri and
            // format, and quality 100.
            BitmapCroppingWorkerTask task = new BitmapCroppingWorkerTask(this,mCropImageOptions.imageUri, points, (int)mGestureCropImageView.getCurrentAngle(),
                    mCropImageOptions.fixedAspectRatio,
                    mCropImageOptions.aspectX,
                    mCropImageOptions.aspectY,
                    mCropImageOptions.outputWidth,
                    mCropImageOptions.outputHeight,
                    mLoadImageResult.orgWidth,
                    mLoadImageResult.orgHeight,
                    mCropImageOptions.outputUri,
                    mCropImageOptions.outputCompressFormat,
                    100);
            mBitmapCroppingWorkerTask  = new WeakReference<>(task);

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            showLoading();
        }
    }

    /**
     * 裁剪图片完成
     * */
    public void onImageCroppingAsyncComplete(BitmapCroppingWorkerTask.Result result) {
        // The reference is dropped first, so a later detach finds no task to cancel.
        mBitmapCroppingWorkerTask = null;
        hideLoading();

        if(mCropListener != null){
            // There are three outcomes. No result becomes a generic exception. A bitmap means
            // success: the output uri is reported and the bitmap is then recycled. Otherwise the
            // task's error is passed on with its uri.
            if(result == null){
                Exception exception = new Exception("未知错误");
                mCropListener.onFinishCrop(new CropResult(mLoadImageResult.uri,null,exception));
            }else if(result.bitmap != null){
                mCropListener.onFinishCrop(new CropResult(mLoadImageResult.uri,result.uri));
                result.bitmap.recycle();
                result.bitmap = null;
            }else{
                mCropListener.onFinishCrop(new CropResult(mLoadImageResult.uri,result.uri,result.error));
            }
        }
    }

    public void setCropListener(CropListener cropListener){
        mCropListener = cropListener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching cancels both background tasks and frees the loaded bitmap. Nulling the field
        // makes any later finish tap skip cropping.
        if(mLoadBitmapTask != null){
            mLoadBitmapTask.cancel(true);
        }

        BitmapCroppingWorkerTask currentTask =
                mBitmapCroppingWorkerTask != null ? mBitmapCroppingWorkerTask.get() : null;
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        if(mLoadImageResult != null && mLoadImageResult.bitmap != null){
            mLoadImageResult.bitmap.recycle();
            mLoadImageResult.bitmap = null;
        }
    }

    private void showControlLine(){
        mContrlLine.setVisibility(VISIBLE);
    }

    private void hideControlLine(){
        mContrlLine.setVisibility(GONE);
    }

    private void showLoading(){
        // The control row is hidden while the dialog shows, so the buttons cannot be used until
        // hideLoading brings the row back.
        if(!mWaitingCircleDialog.isShowing()){
            mWaitingCircleDialog.show();
        }

        hideControlLine();
    }

    private void hideLoading(){
        if(mWaitingCircleDialog.isShowing()){
            mWaitingCircleDialog.dismiss();
        }

        showControlLine();
    }

}
