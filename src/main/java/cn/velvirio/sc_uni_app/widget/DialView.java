/*
 * A dial-pad view that builds a phone number one key at a time, lets the user delete or clear it,
 * and hands it to voice-call, video-call or confirm/cancel listeners. Each key tap can play a DTMF
 * tone through the ToneGenerator, then appends its character in onDialKeyDown. That method updates
 * the number TextView and reports the old and new values to OnTelNumberChangeListener. The
 * TextView is the only store of the number, and every path reads it back from there.
 * showCallButton decides whether the call buttons or the confirm/cancel pair is shown.
 */
package cn.velvirio.sc_uni_app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;

/**
 * 拨号盘
 */
public class DialView extends LinearLayout {

    // 拨号盘是否有音调
    private static boolean DTMFToneEnabled;
    // 拨号盘时长
    private static final int DTMF_DURATION_MS = 120;

    private TextView tvTelNumber;
    /**
     * layoutCall and layoutConfirm are kept mutually exclusive by showCallButton.
     */
    private LinearLayout layoutCall;
    private View layoutConfirm;
    private LinearLayout key1Layout, key2Layout, key3Layout, key4Layout, key5Layout, key6Layout, key7Layout, key8Layout, key9Layout,
            key0Layout, keyStarLayout, keyPoundLayout;
    private ImageView ivDelete;
    private ImageButton btnVoiceCall, btnVideoCall;
    private TextView tvCancel, tvConfirm;

    /**
     * 线程锁对象
     */
    private final Object toneGeneratorLock = new Object();
    /**
     * Created in the constructor, and again on reattach, only when the system setting allows tones,
     * and released on detach; its creation, release and every startTone run under toneGeneratorLock.
     */
    private ToneGenerator toneGenerator;

    /**
     * 是否显示拨号号码
     */
    private boolean showTelNumber = true;

    /**
     * 是否展示拨号声音
     */
    private boolean showTone = true;

    /**
     * 号码改变监听器
     */
    private OnTelNumberChangeListener onTelNumberChangeListener;

    /**
     * 拨打电话按钮点击监听器
     */
    private OnCallButtonClickListener onCallButtonClickListener;

    /**
     * 拨号是否确认点击监听器
     */
    private OnConfirmButtonClickListener onConfirmButtonClickListener;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with attachToRoot true, so the layout's root becomes a child of this
        // LinearLayout and the returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dial_view, this, true);
        initEvent(view);

        // 获取系统的拨号盘音调
        try {
            // The flag is static, so each new DialView overwrites it for every instance; a missing
            // setting counts as enabled through the default of 1.
            DTMFToneEnabled = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (toneGeneratorLock) {
                if (toneGenerator == null && DTMFToneEnabled) {
                    // Plays on the DTMF audio stream at volume 80 on ToneGenerator's 0 to 100
                    // scale.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as ToneGenerator construction throwing, turns tones off so
            // playTone returns early instead of using a missing generator.
            DTMFToneEnabled = false;
            toneGenerator = null;
        }
    }

    /**
     * Called once from the constructor after inflation; every lookup assumes the widget_dial_view
     * layout contains these ids.
     */
    private void initEvent(View view) {
        tvTelNumber = view.findViewById(R.id.tv_tel_number);
        layoutCall = view.findViewById(R.id.ll_call);
        layoutConfirm = view.findViewById(R.id.ll_confirm);

        key1Layout = view.findViewById(R.id.ll_1);
        key2Layout = view.findViewById(R.id.ll_2);
        key3Layout = view.findViewById(R.id.ll_3);
        key4Layout = view.findViewById(R.id.ll_4);
        key5Layout = view.findViewById(R.id.ll_5);
        key6Layout = view.findViewById(R.id.ll_6);
        key7Layout = view.findViewById(R.id.ll_7);
        key8Layout = view.findViewById(R.id.ll_8);
        key9Layout = view.findViewById(R.id.ll_9);
        keyStarLayout = view.findViewById(R.id.ll_s);
        key0Layout = view.findViewById(R.id.ll_0);
        keyPoundLayout = view.findViewById(R.id.ll_p);

        key1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each key passes its digit as the tone; star uses 10 and pound 11, matching
                // ToneGenerator's DTMF constants. The tone starts before the text changes.
                if (showTone) {
                    playTone(Integer.valueOf(1));
                }
                onDialKeyDown("1");
            }
        });
        key2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(2));
                }
                onDialKeyDown("2");
            }
        });
        key3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(3));
                }
                onDialKeyDown("3");
            }
        });
        key4Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(4));
                }
                onDialKeyDown("4");

            }
        });
        key5Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(5));
                }
                onDialKeyDown("5");
            }
        });
        key6Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(6));
                }
                onDialKeyDown("6");
            }
        });
        key7Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(7));
                }
                onDialKeyDown("7");
            }
        });
        key8Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(8));
                }
                onDialKeyDown("8");
            }
        });
        key9Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(9));
                }
                onDialKeyDown("9");
            }
        });
        keyStarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(10));
                }
                onDialKeyDown("*");
            }
        });
        key0Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(0));
                }
                onDialKeyDown("0");
            }
        });
        keyPoundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTone) {
                    playTone(Integer.valueOf(11));
                }
                onDialKeyDown("#");
            }
        });

        ivDelete = view.findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap removes only the last character, so "123" becomes "12"; an empty number
                // returns early with no callback.
                String oldNumber = tvTelNumber.getText() == null ? "" : tvTelNumber.getText().toString();
                if (TextUtils.isEmpty(oldNumber)) {
                    return;
                } else {
                    String telNumber = oldNumber.substring(0, oldNumber.length() - 1);
                    tvTelNumber.setText(telNumber);
                    // The view hides as soon as the number becomes empty, whatever showTelNumber
                    // is set to.
                    if (TextUtils.isEmpty(telNumber))
                        tvTelNumber.setVisibility(GONE);
                    if (onTelNumberChangeListener != null) {
                        onTelNumberChangeListener.onNumberChange(oldNumber, telNumber);
                    }
                }
            }
        });
        ivDelete.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press clears the whole number and reports the full old number with an
                // empty new one; returning true consumes the event, so the normal click handler
                // does not also run.
                CharSequence oldNumber = tvTelNumber.getText() == null ? "" : tvTelNumber.getText();
                tvTelNumber.setText("");
                tvTelNumber.setVisibility(GONE);
                if (onTelNumberChangeListener != null) {
                    onTelNumberChangeListener.onNumberChange(oldNumber.toString(), "");
                }
                return true;
            }
        });

        btnVoiceCall = view.findViewById(R.id.btn_voice_call);
        btnVideoCall = view.findViewById(R.id.btn_video_call);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirm = view.findViewById(R.id.tv_confirm);

        btnVoiceCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets whatever the view holds, which may be empty; no check is made
                // before the call.
                if (onCallButtonClickListener != null)
                    onCallButtonClickListener.onVoiceCallClick(tvTelNumber.getText().toString());
            }
        });
        btnVideoCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCallButtonClickListener != null)
                    onCallButtonClickListener.onVideoCallClick(tvTelNumber.getText().toString());
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmButtonClickListener != null)
                    onConfirmButtonClickListener.onCancelClick();
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmButtonClickListener != null)
                    onConfirmButtonClickListener.onConfirmClick(tvTelNumber.getText().toString());
            }
        });
    }

    /**
     * Shorthand that always notifies the change listener.
     */
    public void setTelNumber(String telNumber) {
        setTelNumber(telNumber, true);
    }

    /**
     * 设置电话号码
     *
     * @param telNumber           电话号码
     * @param needInvokeCallBacks 是否回调接口
     */
    public void setTelNumber(String telNumber, boolean needInvokeCallBacks) {
        CharSequence oldNumber = tvTelNumber.getText();

        // Unlike key taps, this leaves visibility alone. A number set while the view is GONE stays
        // hidden until a later key tap or setShowTelNumber(true).
        tvTelNumber.setText(telNumber);
        if (needInvokeCallBacks && onTelNumberChangeListener != null) {
            // Fires even when telNumber equals the old value, since the two are never compared.
            onTelNumberChangeListener.onNumberChange(oldNumber.toString(), telNumber);
        }
    }

    /**
     * 清空数字号码
     */
    public void cleanTelNumber(boolean needInvokeCallBacks) {
        // Clearing this way does not hide the view, unlike a long press on delete.
        setTelNumber("", needInvokeCallBacks);
    }

    /**
     * 设置是否显示拨打的电话
     *
     * @param showTelNumber 是否显示
     */
    public void setShowTelNumber(boolean showTelNumber) {
        this.showTelNumber = showTelNumber;
        // Turning display on reveals the view only when the number is non-empty; turning it off
        // hides the view if it is visible. The flag also decides visibility on later key taps in
        // onDialKeyDown.
        if (showTelNumber && tvTelNumber.getText().length() > 0) {
            tvTelNumber.setVisibility(VISIBLE);
        } else if (!showTelNumber && tvTelNumber.getVisibility() == VISIBLE) {
            tvTelNumber.setVisibility(GONE);
        }
    }

    /**
     * 设置是否显示打电话还是显示确认组件
     *
     * @param showCall true：显示打电话组件 false：显示确认组件
     */
    public void showCallButton(boolean showCall) {
        if (showCall) {
            layoutCall.setVisibility(VISIBLE);
            layoutConfirm.setVisibility(GONE);
        } else {
            layoutCall.setVisibility(GONE);
            layoutConfirm.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否允许拨号盘有音调，和系统默认的音调可能冲突
     *
     * @param playTones 是否允许
     */
    public void setShowTone(boolean playTones) {
        // Affects only future key taps; the system DTMF setting must still be on for playTone to
        // make a sound.
        showTone = playTones;
    }

    /**
     * 设置号码改变监听器
     *
     * @param onTelNumberChangeListener 监听器
     */
    public void setOnTelNumberChangeListener(OnTelNumberChangeListener onTelNumberChangeListener) {
        this.onTelNumberChangeListener = onTelNumberChangeListener;
    }

    /**
     * 设置拨打电话按钮点击监听器
     *
     * @param onCallButtonClickListener 拨打电话按钮点击监听器
     */
    public void setOnCallButtonClickListener(OnCallButtonClickListener onCallButtonClickListener) {
        this.onCallButtonClickListener = onCallButtonClickListener;
    }

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener onConfirmButtonClickListener) {
        this.onConfirmButtonClickListener = onConfirmButtonClickListener;
    }

    /**
     * Appends one key's character: with "12" shown and "3" pressed, the view shows "123" and the
     * listener receives ("12", "123"). The view becomes visible only when showTelNumber is true.
     */
    protected void onDialKeyDown(String pressedStr) {
        CharSequence oldNumber = tvTelNumber.getText() == null ? "" : tvTelNumber.getText();
        StringBuilder phoneNumber = new StringBuilder(oldNumber);
        phoneNumber.append(pressedStr);
        tvTelNumber.setText(phoneNumber.toString());
        if (phoneNumber.length() > 0 && showTelNumber) {
            tvTelNumber.setVisibility(VISIBLE);
        }

        if (onTelNumberChangeListener != null) {
            onTelNumberChangeListener.onNumberChange(oldNumber.toString(), phoneNumber.toString());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (toneGeneratorLock) {
            if (toneGenerator == null && DTMFToneEnabled) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                } catch (Exception e) {
                    e.printStackTrace();
                    toneGenerator = null;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        super.onDetachedFromWindow();
    }

    protected void playTone(Integer tone) {
        // A null tone or a disabled system setting skips all audio work.
        if (!DTMFToneEnabled || tone == null) {
            return;
        }

        // 获取响铃模式
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        // 响铃模式非震动模式和无声
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (toneGeneratorLock) {
            // The generator can be missing even when the static flag is true, because another
            // instance may have set the flag after this view failed to create one or found the
            // setting off.
            if (toneGenerator == null) {
                return;
            }
            // The tone stops by itself after DTMF_DURATION_MS, which is 120 ms.
            toneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

    /**
     * 拨打电话按钮点击监听接口
     */
    public interface OnCallButtonClickListener {
        void onVoiceCallClick(String phoneNumber);

        void onVideoCallClick(String phoneNumber);
    }

    /**
     * 拨号盘内容改变监听
     */
    public interface OnTelNumberChangeListener {
        /**
         * Called after the view already shows newNumber.
         */
        void onNumberChange(String oldNumber, String newNumber);
    }

    public interface OnConfirmButtonClickListener {
        void onCancelClick();
        /**
         * Receives the current text, which may be empty.
         */
        void onConfirmClick(String phoneNumber);
    }
}
