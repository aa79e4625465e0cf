/*
 * The download page of a file message (EXTRA_MSG_UUID): file name and size, a progress bar fed
 * by the IM layer's download-progress broadcasts, a download button that (re)queues the file,
 * and, once the file is on the device, an open button that hands it to another app.
 */
package cn.velvirio.sc_uni_app.view.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import velvirio.cn.message.event.FileDownloadProgressEventArgs;
import velvirio.cn.message.manager.MessageManager;
import velvirio.cn.message.model.MessageFile;

public class MessageFileDownloadActivity extends BaseActivity {
    public static final String EXTRA_MSG_UUID = "extra_msg_uuid";

    private String uuid;
    private MessageManager messageManager;
    private ProgressBar progressBar;
    private Button btnDownload;
    private Button btnOpen;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileDownloadProgressEventArgs args = intent.getParcelableExtra(FileDownloadProgressEventArgs.EXTRA_ARGS);
            if (args != null && uuid.equals(args.getUuid())) refresh();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_file_download;
    }

    @Override
    public void initView() {
        uuid = getIntent().getStringExtra(EXTRA_MSG_UUID);
        messageManager = SipManager.getInstance().getMessageManager();
        progressBar = findViewById(R.id.progress);
        btnDownload = findViewById(R.id.btn_download);
        btnOpen = findViewById(R.id.btn_open);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageManager.messageFileDownloadAgain(uuid);
                refresh();
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        registerReceiver(progressReceiver, new IntentFilter(FileDownloadProgressEventArgs.ACTION_DOWNLOAD_PROGRESS));
        refresh();
    }

    private MessageFile file() {
        return uuid == null ? null : messageManager.getDaoManager().getMessageFileByUUID(uuid);
    }

    private void refresh() {
        MessageFile f = file();
        if (f == null) {
            ToastUtil.showToast(this, R.string.message_file_not_exist);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(f.getFileName());
        ((TextView) findViewById(R.id.tv_size)).setText(Formatter.formatShortFileSize(this, f.getFileLength()));
        boolean available = f.localFileAvailable();
        MessageManager.DownloadProgress p = messageManager.getDownloadProgress(uuid);
        progressBar.setVisibility(p != null ? View.VISIBLE : View.GONE);
        if (p != null && p.getTotal() > 0) {
            progressBar.setProgress((int) (p.getProgress() * 100 / p.getTotal()));
        }
        btnDownload.setVisibility(!available && p == null ? View.VISIBLE : View.GONE);
        btnOpen.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    private void open() {
        MessageFile f = file();
        if (f == null || !f.localFileAvailable()) return;
        Uri uri = StorageUtil.getUriForFile(this, new File(f.getFileLocalPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, FileUtils.getMimeType(f.getFileName()));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.message_file_no_app);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }
}
