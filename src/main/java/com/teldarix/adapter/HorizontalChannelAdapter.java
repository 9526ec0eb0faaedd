/*
 * Shows the sibling channels of one node as rows with a thumbnail and a name, and lets the user
 * rename a channel through one shared dialog. The constructor looks up the channel list and builds
 * the dialog once. Each bound row's edit button opens that dialog prefilled with its channel, and
 * the dialog's OK button, rebound on every open, sends the rename from a background thread. The
 * reply comes back through the handler, which on success writes the new name into the cached node
 * and redraws the whole list. The fields name and currentChannel carry the request's text and list
 * index from the send step to the reply handler.
 */
package com.teldarix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.teldarix.R;
import com.teldarix.base.APP;
import com.teldarix.entity.PlayNode;
import com.squareup.picasso.Picasso;
import com.utils.Path;
import com.utils.T;
import com.utils.Utils;
import com.widget.ShowProgress;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HorizontalChannelAdapter extends RecyclerView.Adapter<HorizontalChannelAdapter.Holder>{
    LayoutInflater inflater;
    private APP app;
    private Context context;
    private List<PlayNode> channels;
    private PlayNode node;
    int currentChannel = -1;
    View contentView;
    EditText etChannelName;//名称
    Button btnOk;//确定按钮
    Button btnCancel;//取消按钮
    Dialog editDialog;//修改名称dialog
    ShowProgress progress;
    String name;
    public HorizontalChannelAdapter(Context context, APP app, PlayNode node) {
        this.app = app;
        this.node = node;
        // The list is the cameraMap entry keyed by the parent id as a string, so the rows are the
        // channels stored under node's parent id; node is used here only to find that key.
        channels = app.cameraMap.get(node.node.dwParentNodeId+"");

        this.context = context;
        inflater = LayoutInflater.from(context);
        // The dialog is built once per adapter and shared by all rows, which is why its views are
        // held in fields.
        initModifyDialog();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_horizontal_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.imgThumbnail.setDrawingCacheEnabled(false);
        final PlayNode tempNode = channels.get(position);
        // Thumbnails are looked up by node id under Path.THUMBNAILS, e.g. id 12 gives THUMBNAILS +
        // "12.jpeg"; when the file is missing the image is cleared and painted black so a reused
        // row does not keep another channel's picture.
        String thumbPath = Path.THUMBNAILS + tempNode.getNodeId() + ".jpeg";
        File file = new File(thumbPath);
        if (file.exists()) {
            Picasso.with(context).load(file).into(holder.imgThumbnail);
        } else{
            holder.imgThumbnail.setImageBitmap(null);
            holder.imgThumbnail.setBackgroundColor(Color.BLACK);
        }

        holder.tvChannelName.setText(tempNode.getName());
        // A new listener per bind captures this row's node, so the dialog edits the channel shown
        // in the row even after the holder is reused.
        holder.ibtnEdit.setOnClickListener(new showModifyDialog(tempNode));
    }

    private void initModifyDialog() {

        // Guarded by contentView so a second call reuses the existing dialog instead of inflating
        // another.
        if(contentView == null){//加载dialog布局
            contentView = View.inflate(context, R.layout.layout_modifydialog,null);
            etChannelName = (EditText) contentView.findViewById(R.id.et_channelname);
            etChannelName.requestFocus();
            btnOk = (Button) contentView.findViewById(R.id.btn_sure);
            btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etChannelName.clearFocus();
                    editDialog.dismiss();
                    hideSoftInputMethod(context);
                }
            });
            editDialog = new Dialog(context);
            editDialog.setContentView(contentView);
            // However the dialog closes, including the success path in the handler, focus is
            // dropped and the keyboard hidden; Cancel does the same before dismissing.
            editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    etChannelName.clearFocus();
                    hideSoftInputMethod(context);
                }
            });
            Window window = editDialog.getWindow();
            // If the dialog has no window only the layout change is skipped; the dialog itself is
            // already usable.
            if(window == null)
                return;
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full window width, height fitted to the
            // content, centred.
            params.width = -1;
            params.height = -2;
            window.setAttributes(params);

        }
    }

    private void hideSoftInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs context to be an Activity, because the token of its window is used to close the
        // keyboard.
        imm.hideSoftInputFromWindow(((Activity)context).getWindow().getAttributes().token, 0);
    }
    @Override
    public int getItemCount() {
        return channels.size();
    }
    class Holder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail;
        TextView tvChannelName;
        ImageButton ibtnEdit;

        Holder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            tvChannelName = (TextView) itemView.findViewById(R.id.tv_channelname);
            ibtnEdit = (ImageButton) itemView.findViewById(R.id.ibtn_edit);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created the adapter; msg.obj
     * is read as the ResponseCommon reply, and a null response or header only closes the progress
     * dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog shown when OK was pressed is closed first, whatever the outcome.
            progress.dismiss();
            ResponseCommon response = (ResponseCommon)msg.obj;
            if(response != null ){
                if(response.h != null){
                    if(response.h.e == 200 ){//修改成功
                        T.showS(R.string.msg_set_params_success);
                        // currentChannel and name were set by the OK listener before the request,
                        // so the new name goes into the node at that index; on failure both stay
                        // unchanged and the dialog remains open for another try.
                        channels.get(currentChannel).node.sNodeName = name;
                        currentChannel = -1;
                        editDialog.dismiss();
                        notifyDataSetChanged();
                    }else if(response.h.e == 405 || response.h.e == 451 ){//登录超时
                        T.showS(R.string.login_timed_out_please_try_again);
                    }else{
                        T.showS(R.string.msg_set_params_fail);
                    }
                }
            }
            return false;
        }
    });

    private class showModifyDialog implements View.OnClickListener{
        PlayNode node;
        showModifyDialog(PlayNode node){
            this.node = node;
        }
        @Override
        public void onClick(final View v) {   //显示修改名称dialog
            etChannelName.setText(node.getName());
            etChannelName.setSelection(node.getName().length());//光标在最后
            editDialog.show();
            // OK is rebound on every open so it renames the node of the row that opened the
            // dialog, not one opened earlier.
            btnOk.setOnClickListener(new onModifyNameListener(node));
            // The keyboard is requested 300 ms after show(), from the timer's thread, so the
            // dialog's field is on screen first; cancelling the timer inside the task ends that
            // thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etChannelName, 0);
                    timer.cancel();
                }
            }, 300);
        }
    }

    private class onModifyNameListener implements View.OnClickListener {
        PlayNode node;
        onModifyNameListener(PlayNode node){
            this.node = node;
        }
        @Override
        public void onClick(View v) {// 修改名称请求
            // The text is trimmed, so a name made only of spaces is rejected as empty.
            name = etChannelName.getText().toString().trim();
            if (Utils.isEmpty(name)) {
                T.showS(R.string.msg_input_cannot_empty);
                return;
            }
            etChannelName.clearFocus();
            hideSoftInputMethod(context);
            progress = new ShowProgress(context);
            progress.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The index is found by PlayNode equality in the shared channel list; the
                    // handler later reads this index.
                    currentChannel = channels.indexOf(node);
                    // The node's stored connection fields are sent unchanged with only the name
                    // replaced, and the handler is passed so the reply arrives on its thread.
                    app.client.modifyNodeInfo(node.getNodeId() + "", name,
                            node.getInfo().iNodeType, node.node.id_type, node.getInfo().dwVendorId,
                            node.umid, node.getInfo().pAddress, node.getInfo().devport,
                            node.getInfo().pDevUser, node.getInfo().pDevPwd,
                            node.getInfo().iChNo, node.getInfo().streamtype, "", 1,handler);
                }
            }).start();
        }
    }
}
