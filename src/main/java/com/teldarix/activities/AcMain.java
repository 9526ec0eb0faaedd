/*
 * Hosts five sections behind a sliding menu. onCreate fills menu.fragments in the same order as
 * MENU_ITEMS, so a click on the entry at index i shows the fragment at index i.
 * fragmentTransaction puts that fragment in the content area and closes the menu. The device list
 * inside the menu reads the app's device tree. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.teldarix.activities;

import android.app.Fragment;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.teldarix.R;
import com.teldarix.adapter.DevicelistAdapter;
import com.teldarix.base.BaseActivity;
import com.teldarix.fragment.FgAlarmMessage2;
import com.teldarix.fragment.FgFile;
import com.teldarix.fragment.FgLocalPhoto;
import com.teldarix.fragment.FgLocalVideo;
import com.teldarix.fragment.FgMore2;
import com.teldarix.receiver.RefreshReceiver;
import com.widget.SlidingMenu;

/**
 * 主界面：左侧滑动菜单，右侧为当前栏目
 */
public class AcMain extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the section fragments in its fragments list, which onCreate fills once before any
     * section is shown.
     */
    SlidingMenu menu;
    RefreshReceiver refreshReceiver;
    /** The menu entries, in the order of menu.fragments. */
    private static final int[] MENU_ITEMS = {R.id.menu_file, R.id.menu_alarm, R.id.menu_more, R.id.menu_video, R.id.menu_photo};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        menu = findViewById(R.id.sliding_menu);
        // 0: local files (FgFile)
        menu.fragments.add(FgFile.getInstance(menu));

        // 1: alarm messages (FgAlarmMessage2)
        menu.fragments.add(FgAlarmMessage2.getInstance(menu));

        // 2: settings (FgMore2)
        menu.fragments.add(FgMore2.getInstance(menu));

        // 3: local videos (FgLocalVideo), 4: local photos (FgLocalPhoto)
        menu.fragments.add(FgLocalVideo.getInstance(menu));
        menu.fragments.add(FgLocalPhoto.getInstance(menu));

        // Every menu entry routes its clicks to onClick here; an id absent from ac_main makes
        // findViewById return null and this line throw.
        for (int id : MENU_ITEMS) {
            findViewById(id).setOnClickListener(this);
        }

        // 设备列表，收到 "refresh_data" 广播时刷新
        DevicelistAdapter devicelistAdapter = new DevicelistAdapter(this, app);
        ((ListView) findViewById(R.id.lv_devicelist)).setAdapter(devicelistAdapter);
        // Kept in a field so onDestroy unregisters the same instance that was registered.
        refreshReceiver = new RefreshReceiver(devicelistAdapter);
        registerReceiver(refreshReceiver, new IntentFilter("refresh_data"));
        // opens on section 0 (FgFile); the first layout hides the menu (SlidingMenu.onLayout)
        fragmentTransaction(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view back to its position in MENU_ITEMS, which is also its fragment
        // index; clicks from any other id do nothing.
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            if (MENU_ITEMS[i] == v.getId()) {
                fragmentTransaction(i);
            }
        }
    }

    /** Shows the section at index in the content area and closes the menu. */
    public void fragmentTransaction(int index) {
        // index must be one of the positions added in onCreate, 0 to 4.
        Fragment fragment = menu.fragments.get(index);
        // replace removes whichever section was shown before. The same fragment instances are
        // reused on every switch, so each keeps its fields between visits.
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        menu.closeMenu();
    }
}
