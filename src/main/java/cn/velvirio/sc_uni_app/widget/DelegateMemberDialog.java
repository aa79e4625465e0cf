/*
 * Builds a full-width dialog anchored to the bottom of the screen, with a message and two text
 * buttons, through a fluent chain: construct with a Context, call builder(), then the setters,
 * then show(). builder() must come first, because the setters write into TextViews that it looks
 * up and show() uses the Dialog that it creates. Each button view passes taps to the listener its
 * setter stored last, with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Neither button
 * dismisses the dialog on its own, so a listener must do that.
 */
package cn.velvirio.sc_uni_app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

public class DelegateMemberDialog {

    protected Context mContext;
    /**
     * Created only by builder(), so calling show() before builder() throws a NullPointerException.
     */
    private Dialog dlg;
    /**
     * Read when the tap happens, not when builder() runs, so a listener set after builder() still
     * takes effect; null makes the tap do nothing.
     */
    protected DialogInterface.OnClickListener mPositiveBtnClickListener;
    protected DialogInterface.OnClickListener mNegativeBtnClickListener;
    protected TextView mMessage;
    protected TextView mPositiveBtnText;
    protected TextView mNegativeBtnText;

    public DelegateMemberDialog(Context context){
        this.mContext = context;
    }

    public DelegateMemberDialog builder() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dlg = new Dialog(mContext, R.style.BaseDialogStyle);
        // A touch outside the window closes the dialog without calling either button listener.
        dlg.setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.popupwindow_delegate_member, null);
        dlg.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // set content
        mMessage = view.findViewById(R.id.txtMsg);

        mPositiveBtnText = view.findViewById(R.id.delegate_text);
        mPositiveBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPositiveBtnClickListener != null) {
                    // The dialog itself is passed so the listener can dismiss it.
                    mPositiveBtnClickListener.onClick(dlg, Dialog.BUTTON_POSITIVE);
                }
            }
        });

        mNegativeBtnText = view.findViewById(R.id.cancel_text);
        mNegativeBtnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mNegativeBtnClickListener != null) {
                    mNegativeBtnClickListener.onClick(dlg, Dialog.BUTTON_NEGATIVE);
                }
            }
        });

        dlg.setContentView(view);

        final Window dialogWindow = dlg.getWindow();
        // Bottom gravity, zero decor padding and a MATCH_PARENT width together pin the panel to
        // the bottom edge across the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
        return this;
    }

    public DelegateMemberDialog setMessage(int messageId) {
        // getText may return styled text; toString drops the styling before the text reaches the
        // view.
        String message = mContext.getText(messageId).toString();
        mMessage.setText(message);
        return this;
    }

    public DelegateMemberDialog setMessage(String message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * Resolves the label from a string resource through the Context; the listener replaces any
     * earlier positive listener, and null removes it.
     */
    public DelegateMemberDialog setPositiveButton(int sureId, DialogInterface.OnClickListener onClickListener) {
        CharSequence sure = mContext.getText(sureId);
        mPositiveBtnText.setText(sure);
        mPositiveBtnClickListener = onClickListener;
        return this;
    }

    public DelegateMemberDialog setPositiveButton(String sure, DialogInterface.OnClickListener onClickListener) {
        mPositiveBtnText.setText(sure);
        mPositiveBtnClickListener = onClickListener;
        return this;
    }

    public DelegateMemberDialog setNegativeButton(int cancleId, DialogInterface.OnClickListener onClickListener) {
        CharSequence cancle = mContext.getText(cancleId);
        mNegativeBtnText.setText(cancle);
        mNegativeBtnClickListener = onClickListener;
        return this;
    }

    public DelegateMemberDialog setNegativeButton(String cancle, DialogInterface.OnClickListener onClickListener) {
        mNegativeBtnText.setText(cancle);
        mNegativeBtnClickListener = onClickListener;
        return this;
    }

    public void show() {
        dlg.show();
    }
}
