/*
 * Base screen for the app's activities. It forces portrait, keeps the screen on, and counts live
 * activities on the shared APP object. It also records the task and the current screen there. On
 * Android M and later, it sends the user to a permission screen when camera, storage or audio
 * access is missing. setContentView(int) wraps any titleBar view, wires the back button and title,
 * and registers a connectivity receiver whose changes come back through onChangeListener. Touches
 * that start at the left edge drag the whole window, which then either slides out and finishes or
 * animates back.
 */
package com.teldarix.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.activities.AcPermissionActivity;
import com.teldarix.receiver.NetBroadcastReceiver;
import com.nineoldandroids.view.ViewHelper;
import com.utils.AlarmUtils;
import com.utils.L;
import com.utils.ScreenUtils;
import com.utils.T;
import com.utils.Utils;
import com.utils.VelocityTrackerTool;
import com.widget.ShowProgress;

/**
 * Subclasses get all of this by extending it. It implements the network-change callback so the
 * receiver registered in setContentView can report new states.
 */
public class BaseActivity extends AppCompatActivity implements NetBroadcastReceiver.NetChangeListener {
    /**
     * 显示进度框
     */
    protected ShowProgress progress;
    /**
     * Set in onCreate to the subclass's simple name plus a fixed suffix, so log lines show which
     * concrete screen wrote them.
     */
    protected String TAG;
    /**
     * Holds the application context from initActivity, not the activity itself.
     */
    protected Context context;
    public APP app;

    // ===标题栏===
    protected View leftBtn;

    protected View rightBtn;

    protected TextView tv_title;

    /**
     * Message codes understood by msgHandler, for subclasses to report the outcome of background
     * work.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;

    /**
     * Every message first dismisses the progress dialog. FAIL then shows a failure toast, SUCCESS
     * shows a success toast and closes the screen, and any other what value only dismisses.
     * Returning false lets Handler.handleMessage run as well.
     */
    protected Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            L.d("BaseActivity msgHandler what:" + msg.what);
            dismissProgress();
            switch (msg.what) {
                case FAIL:
                    T.showS(getResources().getString(R.string.msg_failure));
                    break;
                case SUCCESS:
                    T.showS(getResources().getString(R.string.msg_success));
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TAG = this.getClass().getSimpleName() + "_Yeake_xunxun";
        L.i(TAG, "onCreate");
        // initActivity must come first because it assigns app, which the next two lines
        // dereference.
        initActivity();
        app.activityCount++;
        app.taskId = getTaskId();
        L.e("Task ID:" + app.taskId);
        // decorView, trackerUtil and screenWidth are read by the touch and swipe code, so they
        // must be set here before any touch arrives.
        decorView = getWindow().getDecorView();
        trackerUtil = new VelocityTrackerTool();
        screenWidth = ScreenUtils.getScreenWidth(BaseActivity.this);

        // Runtime checks exist only from Android M on. If any one of the three permissions is
        // missing, the permission screen opens through the overridden startActivity, so it also
        // gets the enter animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(BaseActivity.this,AcPermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // 设置为全屏
        ScreenUtils.hideStatuesBar(this);
        // The layout is inflated without a parent, so its root must be a ViewGroup or this cast
        // fails.
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(v);

        // When the layout has a view with id titleBar, it is detached from the root and put into a
        // new full-width RelativeLayout. The wrapper copies its background, fits system windows,
        // takes over the titleBar id and is inserted as the root's first child. removeView only
        // detaches a direct child of the root.
        View titleBar = findViewById(R.id.titleBar);
        if (titleBar != null) {
            v.removeView(titleBar);
            titleContent = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleContent.setLayoutParams(params);
            titleContent.setBackground(titleBar.getBackground());
            titleContent.addView(titleBar);
            if (Build.VERSION.SDK_INT >= 21)
                titleContent.setTransitionName("titleContent");
            titleContent.setFitsSystemWindows(true);
            titleContent.setId(R.id.titleBar);
            v.addView(titleContent, 0);
        }

        // Both calls run on every call to this method. The receiver method unregisters any earlier
        // receiver first, so repeated calls keep a single registration.
        registerNetBroadcastReceiver();
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy");
        // Balances the increment made in onCreate.
        app.activityCount--;
        if (netBroadcastReceiver != null) {
            this.unregisterReceiver(netBroadcastReceiver);
        }
        // The static listener is cleared only while it still points at this activity, since a
        // later screen may have replaced it.
        if (listener == this) {
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
    }

    // 初始化activity
    private void initActivity() {
        // 初始化
        app = (APP) getApplication();
        context = getApplicationContext();
        progress = new ShowProgress(this);
        progress.setCanceledOnTouchOutside(false);
        // 设置進度条可以取消
        progress.setCancelable(true);
        //强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initViews() {
        leftBtn = findViewById(R.id.leftBtn);
        rightBtn = findViewById(R.id.rightBtn);
        // A listener already set on the left button stays in place; otherwise the button goes to
        // onBackClick.
        if (leftBtn != null && !leftBtn.hasOnClickListeners()) {
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
        // A subclass that assigned tv_title itself keeps its own view. Otherwise the view is
        // looked up and stays null if the layout has none, which turns both setTitle methods into
        // no-ops.
        if (tv_title == null)
            tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume");
        // 设置当前activity信息
        app.currentActivity = getLocalClassName();
        L.e("currentActivity:" + app.currentActivity);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.bg_titlebar));
        }
        // Called on each resume, not just once.
        AlarmUtils.initPush(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG, "onPause");
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //关闭子类的提示键盘，实现页面滑动消失功能
    boolean needHandleDrag;//是否需要处理拖动?
    private int screenWidth;//屏幕宽度
    private VelocityTrackerTool trackerUtil;//速度检测工具
    /**
     * The window's top-level view; moving it moves the whole screen during a swipe.
     */
    View decorView;
    private ViewDragHelper dragHelper;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event feeds the velocity tracker and startX here, including ones a child view will
        // consume, because onTouchEvent only sees events no child handled.
        trackerUtil.handleMotionEvent(ev);

        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before super passes the up event on to onTouchEvent, whose up branch
                // reads only needHandleDrag and decorView.
                startX = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //关闭开启的软键盘
                hideSoftInputMethod();
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag is taken over only when the press began within 30 px of the left edge. A
                // press at exactly 0 never counts, because 0 also means no press was recorded. For
                // example, a press at x 10 moved to 410 places the window at 400.
                if (startX != 0) {
                    if (startX < 30) {
                        needHandleDrag = true;
                    }
                }

                if (needHandleDrag) {
                    ViewHelper.setX(decorView, event.getX() - startX);
                    L.i("x:" + decorView.getX());
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!needHandleDrag) {
                    break;
                }

                if (needFinish(decorView.getX())) {
                    doFinish(decorView.getX());
                } else {
                    restorePosition();
                    L.e("开始还原动画");
                }

                needHandleDrag = false;
                break;
        }
        // Always consumes the event, so the later moves and the up arrive here.
        return true;
    }
    private float startX;//按下的屏幕点

    /**
     * 本页面是否需要结束：滑过屏幕一半，或x轴方向速度足够大。
     *
     * @param x
     * @return 是否需要结束？
     */
    boolean needFinish(final float x) {
        L.d("BaseActivity needFinish x:" + x);

        boolean result = false;
        // Integer division halves the width, e.g. 1081 px gives 540, and past that point the swipe
        // always finishes. Short of it, it finishes only when speedY does not exceed speedX,
        // isXVelocity is true and speedX is above 2000. With width 1080, x 400 and speedX 2500
        // finish, while x 400 and speedX 1500 spring back.
        if (trackerUtil.speedY > trackerUtil.speedX) {//若速度不平衡，即Y轴方向速度大，那么定义为滑动模式
            result = x > screenWidth / 2 ? true : false;
        } else {//若是平衡的或x轴方向速度大
            if (x > screenWidth / 2) {
                result = true;
            } else {//或者是x轴方向速度大
                if (!trackerUtil.isXVelocity()) {
                    result = false;
                } else if (trackerUtil.speedX > 2000) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 页面滑出后结束Activity
     *
     * @param x
     */
    void doFinish(float x) {
        L.d("BaseActivity doFinish x:" + x);
        // The slide time is the remaining distance divided by speedX, times 1000, capped at 200;
        // without a positive speedX it stays 200. Example: width 1080, x 600 and speedX 3000 give
        // 480 / 3000 * 1000 = 160.
        long duration = 200;//页面滑出动画的最长时间
        if (trackerUtil.speedX > 0) {
            duration = (long) ((screenWidth - x) / trackerUtil.speedX * 1000);
        }

        if (duration > 200) {
            duration = 200;
        }

        // Animates translationX from the release point to the right edge and finishes the activity
        // only when the animation ends.
        ValueAnimator anim = ValueAnimator.ofFloat(x, screenWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                decorView.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.setDuration(duration);
        anim.start();
    }

    /**
     * 若不结束了，那么页面动画回到初始位置
     */
    void restorePosition() {
        L.d("BaseActivity restorePosition ");

        float x = decorView.getX();
        // Springs back to 0 over a fixed 200 ms; the caller clears needHandleDrag right after, so
        // a new drag needs a fresh edge press.
        ValueAnimator anim = ValueAnimator.ofFloat(x, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                decorView.setTranslationX((float) animation.getAnimatedValue());
            }
        });

        anim.setDuration(200);
        anim.start();
    }

    /*
     * 隐藏输入法
     */
    void hideSoftInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder windowToken = decorView.getWindowToken();
        // The token is null while the view is not attached to a window, and then nothing is
        // hidden.
        if (windowToken != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    //////////////////////////////////////////////////////////////////////////////


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Both start overrides apply the same enter and exit pair, so every screen launched from a
        // subclass uses it.
        overridePendingTransition(R.anim.anim_act_enter, R.anim.anim_act_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_act_enter, R.anim.anim_act_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every close path, including the swipe-out, the back button and SUCCESS in
        // msgHandler.
        overridePendingTransition(R.anim.anim_act_enter_1, R.anim.anim_act_exit_1);
    }

    /**
     * 左键点击事件
     */
    protected void onBackClick() {
        L.d("BaseActivity onBackClick()");
        finish();
    }

    public void setTitle(String title) {
        if (tv_title == null)
            return;
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        if (tv_title == null)
            return;
        tv_title.setText(getString(resId));
    }

    /**
     * 显示进度框
     *
     * @param message
     */
    protected void showProgress(String message) {
        progress.setMessage(message);
        progress.show();
    }

    /**
     * 显示进度框
     *
     * @param msgRes
     */
    protected void showProgress(int msgRes) {
        showProgress(getString(msgRes));
    }

    /**
     * 显示进度框
     */
    protected void showProgress() {
        // Leaves the dialog's message as it was.
        progress.show();
    }

    /**
     * 关闭进度框
     */
    protected void dismissProgress() {
        progress.dismiss();
    }

    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * Static, so it holds one activity at a time: the one that registered most recently.
     */
    public static NetBroadcastReceiver.NetChangeListener listener;

    /**
     * 网络断开与连接监听
     */
    public void registerNetBroadcastReceiver() {
        listener = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (netBroadcastReceiver != null) {
            this.unregisterReceiver(netBroadcastReceiver);
        }
        netBroadcastReceiver = new NetBroadcastReceiver();
        this.registerReceiver(netBroadcastReceiver, intentFilter);
        // Checks right away, so a disconnected device gets the error toast as soon as the layout
        // is set.
        checkNet();
    }

    /**
     * Cached network state from Utils.getNetWorkState or the receiver callback; isNetConnect reads
     * only this value.
     */
    private int netType;

    /**
     * 获取网络并且提示
     */
    public boolean checkNet() {
        netType = Utils.getNetWorkState(this);
        if (!isNetConnect())
            T.showS(this.getResources().getString(R.string.msg_network_error));
        return isNetConnect();
    }

    /**
     * 网络是否连接
     */
    public boolean isNetConnect() {
        // Only the values 2 and 1 count as connected; -1 and every other value mean disconnected.
        if (netType == 2) {
            return true;
        } else if (netType == 1) {
            return true;
        } else if (netType == -1) {
            //网络未连接
            return false;
        }
        return false;
    }

    @Override
    public void onChangeListener(int netMobile) {
        // Takes the receiver's value instead of querying again, then toasts when the state is not
        // connected.
        netType = netMobile;
        if (!isNetConnect())
            T.showS(this.getResources().getString(R.string.msg_network_error));
    }

    /**
     * The wrapper built around titleBar in setContentView; it stays null when the layout has no
     * titleBar.
     */
    ViewGroup titleContent;
}
