/*
 * Shows an OFD document in the OFD viewer (an OFDView inside its ParentLayout, which adds the side
 * panels). The H5 bridge ("view_odf") routes here with the document's path (a local file, or an
 * http(s) address that is downloaded first) and its title. Load errors, such as the engine
 * refusing an unlicensed open, go to OnOFDViewErrorListener and are shown on the screen.
 */
package com.caldanor.icity.odf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.odf.utils.OnOFDViewErrorListener;
import com.caldanor.icity.odf.utils.SaveDialog;
import com.caldanor.icity.odf.utils.WaitDialog;
import com.dorvador.ofdview.OFDView;
import com.dorvador.widgets.ParentLayout;

import java.io.File;

@Route(path = "/odf/ReadActivity")
public class ReadActivity extends AppCompatActivity {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TITLE = "title";

    private OFDView mOfdView;
    private TextView mMessageView;
    private WaitDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.odf_activity_read);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.odf_read_title)).setText(title);
        findViewById(R.id.odf_read_back).setOnClickListener(v -> onBackPressed());
        mMessageView = findViewById(R.id.odf_read_message);
        mOfdView = ((ParentLayout) findViewById(R.id.odf_read_view)).getOFDView();
        if (TextUtils.isEmpty(path)) {
            showMessage(getString(R.string.odf_no_document));
            return;
        }
        ODFApplogic.setLicense(getApplicationContext());
        mWaitDialog = new WaitDialog();
        mWaitDialog.show(getSupportFragmentManager(), "odf_wait");
        OFDView.Configurator configurator;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            configurator = mOfdView.fromUrl(path, new File(getCacheDir(), "odf").getPath(), false);
        } else {
            configurator = mOfdView.fromFile(new File(path), null);
        }
        final OnOFDViewErrorListener errorListener = new OnOFDViewErrorListener();
        configurator.onLoad(() -> {
            dismissWait();
            mMessageView.setVisibility(View.GONE);
        }).onError(t -> {
            dismissWait();
            errorListener.onError(t);
            showMessage(getString(R.string.odf_open_failed, t.getMessage()));
        }).load();
    }

    private void dismissWait() {
        if (mWaitDialog != null && mWaitDialog.isAdded()) {
            mWaitDialog.dismissAllowingStateLoss();
        }
    }

    private void showMessage(String text) {
        mMessageView.setText(text);
        mMessageView.setVisibility(View.VISIBLE);
    }

    /** Offers to save changes to the document before leaving. */
    @Override
    public void onBackPressed() {
        if (mOfdView != null && mOfdView.getDocument() != null && mOfdView.isModify()) {
            final SaveDialog dialog = new SaveDialog(this);
            dialog.setOnButtonClickListener(new SaveDialog.OnButtonClickListener() {
                @Override
                public void onMiddle() {
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    mOfdView.save();
                    finish();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        super.onBackPressed();
    }
}
