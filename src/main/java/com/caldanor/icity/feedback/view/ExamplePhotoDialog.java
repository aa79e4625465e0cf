/*
 * Shows a full-screen dialog with a title and an example image, configured through a nested fluent
 * builder. The builder collects the values, and builder() copies them into a new dialog through
 * the builder constructor. onCreateDialog later inflates the layout and applies the title and
 * image. Tapping the close area only forwards to the caller's OnBtnClickListener, so dismissing is
 * left to that listener. Cancelling the dialog finishes the hosting activity.
 */
package com.caldanor.icity.feedback.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.caldanor.icity.base.dialog.IcityBaseDialog;
import com.caldanor.icity.feedback.R;

public class ExamplePhotoDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private int textColor;
    private int textSize;
    private int photoDrawable;
    private OnBtnClickListener btnListener;

    /**
     * The fragment framework needs a no-argument constructor to recreate the dialog. An instance
     * made this way has no title, image or listener, because only the builder constructor sets
     * them, so onCreate dismisses it.
     */
    public ExamplePhotoDialog() {
    }

    public ExamplePhotoDialog(ExamplePhotoDialogBuilder builder) {
        this.mTitle = builder.mTitle;
        this.textColor = builder.textColor;
        this.textSize = builder.textSize;
        this.photoDrawable = builder.photoDrawable;
        this.btnListener = builder.btnListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after rotation or process death through the no-argument constructor.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final IcityBaseDialog dialog = new IcityBaseDialog(getActivity(), R.style.wallet_set_password);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fb_example_photo_dialog, null);
        TextView title = view.findViewById(R.id.hint_dialog_title);
        ImageView iv = view.findViewById(R.id.iv_example_demo_photo);
        FrameLayout fl = view.findViewById(R.id.fl_example_demo_photo_close);
        title.setText(mTitle);
        if (textColor != 0) {
            title.setTextColor(textColor);
        }
        if (textSize > 0) {
            title.setTextSize(textSize);
        }
        // Glide ties the image load to this fragment's lifecycle. photoDrawable is passed to it as
        // a resource id.
        Glide.with(this).load(photoDrawable).into(iv);
        fl.setOnClickListener(this);
        dialog.setContentView(view);
        // Outside touches don't cancel, so onCancel (which finishes the activity) only runs
        // through other cancel paths.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // The window attributes are read, changed and written back so the dialog fills the screen
        // with no x or y offset.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling closes the hosting activity as well as the dialog, so getActivity() must
        // still be attached at this point.
        getActivity().finish();
    }

    public interface OnBtnClickListener {
        void onClick(ExamplePhotoDialog dialog);
    }

    @Override
    public void onClick(View v) {
        // The id check makes sure only the close frame triggers the callback. With a null listener
        // the tap does nothing.
        if (R.id.fl_example_demo_photo_close == v.getId()) {
            if (btnListener != null) {
                btnListener.onClick(this);
            }
        }
    }

    /**
     * Each setter returns this so calls can chain. Values never set keep Java defaults: a null
     * title and 0 for the ints.
     */
    public static class ExamplePhotoDialogBuilder {

        private String mTitle;
        private int textColor;
        private int textSize;
        private int photoDrawable;
        private Context context;
        private OnBtnClickListener btnListener;

        public ExamplePhotoDialogBuilder(Context context) {

        }

        public ExamplePhotoDialogBuilder title(String title) {
            this.mTitle = title;
            return this;
        }

        public ExamplePhotoDialogBuilder textColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public ExamplePhotoDialogBuilder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public ExamplePhotoDialogBuilder buttonClose(OnBtnClickListener listener) {
            this.btnListener = listener;
            return this;
        }

        public ExamplePhotoDialogBuilder photoDrawable(int photoDrawable) {
            this.photoDrawable = photoDrawable;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * produce several dialogs.
         */
        public ExamplePhotoDialog builder() {

            ExamplePhotoDialog dialog = new ExamplePhotoDialog(this);
            return dialog;
        }
    }
}
