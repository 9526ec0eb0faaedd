/*
 * Screen for renaming channels. It reads the device node passed in the intent, looks up that
 * node's channel list in the app's camera map, and shows a vertical list through
 * HorizontalChannelAdapter. initParam must run before initViews because the adapter is built from
 * node.
 */
package com.teldarix.activities;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldarix.R;
import com.teldarix.adapter.HorizontalChannelAdapter;
import com.teldarix.base.BaseActivity;
import com.teldarix.entity.PlayNode;

import java.util.List;

/**
 * 修改通道名
 */
public class AcModifyCameraName extends BaseActivity {

    @BindView(R.id.rvChannels)
    RecyclerView rvChannels;

    @BindView(R.id.leftBtn)
    ImageButton leftBtn;

    LinearLayoutManager linearManager;
    GridLayoutManager gridManager;
    HorizontalChannelAdapter adapter;

    private List<PlayNode> channels;

    private PlayNode node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_modifycameraname);
        // Binding must come before initViews, which uses rvChannels.
        ButterKnife.bind(this);
        initParam();
        initViews();
    }

    void initParam() {
        // The intent needs a "node" extra; without it node is null and the next line throws.
        node = (PlayNode) getIntent().getSerializableExtra("node");
        // Map keys are the parent id as a string; for example, dwParentNodeId 17 looks up "17".
        channels = app.cameraMap.get(node.node.dwParentNodeId + "");
    }

    void initViews() {
        setTitle(R.string.title_modifyname);
        gridManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        linearManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new HorizontalChannelAdapter(this, app, node);
        rvChannels.setAdapter(adapter);
        // The list uses the vertical linear manager, with a divider between rows.
        rvChannels.setLayoutManager(linearManager);
        rvChannels.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
}
