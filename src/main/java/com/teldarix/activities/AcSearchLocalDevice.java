/*
 * Searches for local devices and returns the one the user picks to the caller. startSearch shows a
 * progress state and hands MyRunnable to a thread pool. The runnable runs the blocking search and
 * posts the found entries to han, which shows the list again, builds the adapter and wires the
 * item click. The "isIp" extra sets the title and is passed on to the adapter.
 */
package com.teldarix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.Player.Core.PlayerClient;
import com.Player.Source.TSearchDev;
import com.teldarix.R;
import com.teldarix.adapter.LocalDeviceAdapter2;
import com.teldarix.base.BaseActivity;
import com.utils.JsonUtils;
import com.utils.L;
import com.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class AcSearchLocalDevice extends BaseActivity {

    @BindView(R.id.rightBtn)
    ImageButton rightBtn;
    @BindView(R.id.lv_localdevices)
    ListView lvLocaldevices;
    @BindView(R.id.searching_layout)
    ViewGroup searchingLayout;
    /**
     * One runnable instance is reused for every search, including each tap on the search button.
     */
    private final MyRunnable myRunnable = new MyRunnable();
    List<TSearchDev> list;
    boolean isIp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_searchlocaldevice);
        ButterKnife.bind(this);
        initParam();
        startSearch();
    }

    void initParam() {
        isIp = getIntent().getBooleanExtra("isIp",false);
        if (isIp){
            setTitle(R.string.title_ip);
        }else{
            setTitle(R.string.title_p2p);
        }
        rightBtn.setImageResource(R.drawable.nav_icon_search);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        list = new ArrayList<>();

    }

    void startSearch() {
        showProgress();
        searchingLayout.setVisibility(View.VISIBLE);
        lvLocaldevices.setVisibility(View.INVISIBLE);
        ThreadPool.getInstance().submit(myRunnable);

    }



    class MyRunnable implements Runnable {

        @Override
        public void run() {
            PlayerClient client = new PlayerClient();
            // The returned value is used as the count of results; zero or a negative value gives
            // an empty list.
            int result = client.StartSearchDev(10);
            Log.d(TAG, "StartSearchDev result = "+result);
            // A new list is filled on the worker thread. It replaces list and the adapter is built
            // from it only after the message reaches the main thread.
            List<TSearchDev> found = new ArrayList<>();
            for (int i = 0; i < result; i++) {
                TSearchDev searchRet = client.SearchDevByIndex(i);
                found.add(searchRet);
                L.d(TAG,"index " + i + " data:"+ JsonUtils.javaBean2Json(searchRet));
            }
            // The search is stopped only after every result has been read by index.
            client.StopSearchDev();
            han.obtainMessage(1, found).sendToTarget();
        }
    }

    /**
     * Created together with the activity on its thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler han = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissProgress();
            searchingLayout.setVisibility(View.INVISIBLE);
            lvLocaldevices.setVisibility(View.VISIBLE);
            list = (List<TSearchDev>) message.obj;
            LocalDeviceAdapter2 adapter = new LocalDeviceAdapter2(AcSearchLocalDevice.this,list);
            adapter.setOnItemClickListener(new LocalDeviceAdapter2.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Writes the chosen entry into the activity's own launch intent and returns
                    // that intent with RESULT_OK, so the caller reads it under "device".
                    getIntent().putExtra("device",list.get(position));
                    setResult(RESULT_OK,getIntent());
                    finish();
                }
            });
            adapter.isIp = isIp;
            lvLocaldevices.setAdapter(adapter);
            return false;
        }
    });
}
