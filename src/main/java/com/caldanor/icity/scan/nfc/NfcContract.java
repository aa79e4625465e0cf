package com.caldanor.icity.scan.nfc;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.nfc.NdefRecord;
import android.nfc.Tag;

public interface NfcContract {
    interface NfcPresenter extends BasePresenter<NfcContract.NfcView> {
        void parseNdef(NdefRecord ndefRecord);
        void parseIsoDep(Tag tag);
    }
    interface NfcView extends BaseView<NfcContract.NfcPresenter> {
        void showResult(String data);
    }
}
