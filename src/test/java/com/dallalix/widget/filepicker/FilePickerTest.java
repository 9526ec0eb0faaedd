package com.dallalix.widget.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.widget.R;
import com.dallalix.widget.WidgetLibSetting;
import com.dallalix.widget.filepicker.bean.FilePickerItem;
import com.dallalix.widget.filepicker.bean.FilePickerOptions;
import com.dallalix.widget.filepicker.bean.TabTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FilePickerActivity's storage tab over a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text) != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text, once it is there. */
    private static void tap(RecyclerView list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), text) != null) {
                    list.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void picksTwoFilesOfAFolderAndRefusesAThird() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        assertTrue(docs.mkdirs());
        for (String name : new String[]{"a.txt", "b.txt", "c.txt", "photo.png"}) {
            assertTrue(new File(docs, name).createNewFile());
        }
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "internal", UserHandle.getUserHandleForUid(Process.myUid()), "mounted").build());

        // the host's provider, as a plug-in host names it (the JVM's class loader is no PathClassLoader)
        WidgetLibSetting.setFileProviderAuthority(app.getPackageName() + ".library.widgets.fileprovider");
        FilePickerOptions options = new FilePickerOptions().setMaxPickerCount(2)
                .setVisibleTabs(TabTypeEnum.STORAGE).setStorageFilesTypes(new ArrayList<>(Arrays.asList(".txt")));
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(app, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_NAME_FILEPICKER, options))
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_filelist);
        tap(list, "docs");
        tap(list, "a.txt");
        tap(list, "c.txt");
        tap(list, "b.txt");
        assertEquals(app.getString(R.string.lib_mediapicker_msg_amount_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(null, find(list, "photo.png"));

        picker.findViewById(R.id.tv_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        for (FilePickerItem item : shadowOf(picker).getResultIntent().<FilePickerItem>getParcelableArrayListExtra(
                FilePickerActivity.EXTRA_NAME_FILEPICKER_RESULT)) {
            picked.add(item.getName() + "@" + new File(item.getPath()).getParent());
        }
        assertEquals(Arrays.asList("a.txt@" + docs, "c.txt@" + docs), picked);
    }
}
