/*
 * Paints a dimmed overlay with a clear square window, corner marks and a caption below it, then
 * runs a gradient band down through the window on its own thread. surfaceCreated computes the
 * window geometry in init and paints the first frame. surfaceChanged starts the drawing thread if
 * none is alive, and surfaceDestroyed clears isRunning and waits for that thread to end. The
 * callbacks set the geometry, paints and shader before the thread starts and share them with it.
 */
package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.teldarix.R;
import com.utils.DensityUtils;

public class SurfaceTopView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public int left;
    public int right;
    public int top;
    public int bottom;

    public int recWidth;  //绘制矩形宽度
    public int bmpWidth;  //绘制bmp宽度
    public int bmpHeight; //绘制bmp高度

    /**
     * Loop flag read by run; surfaceCreated sets it true again so a recreated surface can draw
     * after surfaceDestroyed cleared it.
     */
    public boolean isRunning = true;
    private SurfaceHolder mHolder;
    private Thread drawThread;
    int width, height = 0;

    Paint pBackground = null;
    Paint pLine = null;
    Paint pText = null;


    int cBackground;
    int cCenter;
    int cLine;

    Bitmap bmp_lt, bmp_lb, bmp_rt, bmp_rb, bmpLine;

    /**
     * Vertical travel of the band in pixels from the window top; it grows by 5 each frame and
     * wraps in run.
     */
    int offSet = 0;

    GradientDrawable gradDrawble;
    Shader shader;

    public SurfaceTopView(Context context) {
        super(context);
        initHolder();
    }

    public SurfaceTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public SurfaceTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHolder();
    }


    /**
     * Renders a drawable at its intrinsic size, using RGB_565 only for opaque drawables and
     * ARGB_8888 otherwise so transparency is kept. A drawable with no intrinsic size reports -1,
     * which Bitmap.createBitmap rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        //注意，下面三行代码要用到，否则在View或者SurfaceView里的canvas.drawBitmap会看不到图
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * init has to run before the shader and gradient are built, because both use the left, top and
     * recWidth it computes; SurfaceHolder calls surfaceChanged after this, so the thread finds
     * them ready.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        int[] colors = new int[2];//分别为开始颜色，结束颜色

        colors[0] = Color.parseColor("#DDCCCCCC");
        colors[1] = Color.parseColor("#88CCCCCC");

        Canvas canvas = holder.lockCanvas();
        init(canvas);
        drawBackground(canvas);
        // The gradient spans half the window height from its top, and MIRROR tiling repeats it
        // back and forth beyond that; it stays fixed to the window rather than moving with the
        // band.
        shader = new LinearGradient(left, top, left, top + recWidth / 2, Color.parseColor("#44CCCCCC"), Color.parseColor("#CCFFFFFF"),
                Shader.TileMode.MIRROR);

        gradDrawble = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradDrawble.setBounds(left, top, right, bottom);
        holder.unlockCanvasAndPost(canvas);
        isRunning = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A drawing thread is started only if none is alive; it stops once surfaceDestroyed clears
        // isRunning.
        if (drawThread == null || !drawThread.isAlive()) {
            drawThread = new Thread(this);
            drawThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag first lets the loop exit, and join waits for the thread to finish its
        // current frame and end.
        isRunning = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
    }

    /**
     * Example: a 1080 × 1920 canvas gives recWidth 810, left 135, right 945, top 455 and bottom
     * 1265, a square window centered across and 100 px above the vertical center.
     */
    void init(Canvas canvas) {
        cBackground = Color.RED;
        cCenter = Color.parseColor("#000000");
        cLine = Color.RED;
        pBackground = new Paint();
        pBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        pBackground.setColor(cCenter);
        pBackground.setAlpha(155);

        pLine = new Paint();
        pLine.setColor(Color.GRAY);

        pText = new Paint();
        pText.setColor(Color.WHITE);
        pText.setTextAlign(Paint.Align.CENTER);
        pText.setTextSize(DensityUtils.dip2px(getContext(), 14));
        pText.setAntiAlias(true);

        bmp_lt = BitmapFactory.decodeResource(getResources(), R.drawable.ico_left_top);
        bmp_lb = BitmapFactory.decodeResource(getResources(), R.drawable.ico_left_bottom);
        bmp_rt = BitmapFactory.decodeResource(getResources(), R.drawable.ico_right_top);
        bmp_rb = BitmapFactory.decodeResource(getResources(), R.drawable.ico_right_bottom);

        width = canvas.getWidth();
        height = canvas.getHeight();
        recWidth = (width * 3) / 4;

        left = (width - recWidth) / 2;
        right = left + recWidth;
        top = (height - recWidth) / 2 - 100;
        bottom = top + recWidth;
        bmpWidth = bmpHeight = recWidth;

    }

    void initHolder() {
        // 初始化SurfaceHolder对象，并获取其对象引用
        mHolder = this.getHolder();
        // 为SurfaceHolder添加回调
        mHolder.addCallback(this);
        // 设置为半透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);

        if (!isInEditMode()) {  //不处于编辑模式
            setZOrderOnTop(false);
        }

    }

    /**
     * Four rectangles cover everything except the window; the corner images then sit inside its
     * corners and the caption is centered 100 px below it.
     */
    private void drawBackground(Canvas canvas) {
        //上
        canvas.drawRect(0, 0, width, top, pBackground);
        //左
        canvas.drawRect(0, top, left, bottom + 1, pBackground);
        //下
        canvas.drawRect(0, bottom + 1, width, height, pBackground);
        //右
        canvas.drawRect(right + 1, top, width, bottom + 1, pBackground);

        canvas.drawBitmap(bmp_lt, left, top, pBackground);
        canvas.drawBitmap(bmp_rt, right - bmp_rt.getWidth(), top, pBackground);
        canvas.drawBitmap(bmp_lb, left, bottom - bmp_lb.getHeight(), pBackground);
        canvas.drawBitmap(bmp_rb, right - bmp_rt.getWidth(), bottom - bmp_lb.getHeight(), pBackground);
        canvas.drawText(getResources().getString(R.string.msg_accode), width / 2, bottom + 100, pText);
        Log.e("surfaceCreated", "left:" + left
                + " top:" + top
                + " right:" + right
                + " bottom:" + bottom);
    }

    @Override
    public void run() {
        while (isRunning) {
            Canvas canvas = mHolder.lockCanvas();

            // A null canvas means the surface is not available, and the loop ends instead of
            // retrying.
            if (canvas == null)
                break;

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBackground(canvas);
            // Clipping after the background keeps the gradient fill and the band inside the
            // window.
            canvas.clipRect(left, top, right, bottom);
            gradDrawble.draw(canvas);

            pLine.setShader(shader);
            // A stroke of recWidth / 2 centered at top - recWidth / 4 + offSet makes the band run
            // from top - recWidth / 2 + offSet down to top + offSet.
            pLine.setStrokeWidth((recWidth / 2));
            canvas.drawLine(left, (top - (recWidth / 4)) + offSet, right, (top - (recWidth / 4)) + offSet, pLine);

            // The band restarts once its lower edge is half a window below the bottom, that is
            // when offSet reaches 1.5 × recWidth; with recWidth 810 that is 1215 px, after 243
            // steps of 5.
            if ((top + offSet) >= (bottom + (recWidth / 2))) {
                offSet = 0;
            }
            offSet += 5;

            mHolder.unlockCanvasAndPost(canvas);

            Log.e("isRunning", "drawLine...");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
