package com.teldarix.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.widget.ShowProgress;
import com.widget.SlidingMenu;

/**
 * Base of AcMain's sections: the host's SlidingMenu, the app, a context and a progress dialog.
 */
public class BaseFragment extends Fragment {
    protected View view;
    protected SlidingMenu menu;
    protected APP app;
    protected Context context;
    protected ShowProgress progress;
    /** Set by a section that handles the back key itself. */
    public boolean requiresOnkeyDown;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context.getApplicationContext();
        app = APP.getInstance(context);
        progress = new ShowProgress(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
