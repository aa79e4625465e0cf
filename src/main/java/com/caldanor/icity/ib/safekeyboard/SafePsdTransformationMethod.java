package com.caldanor.icity.ib.safekeyboard;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码显示为圆点，不显示最后输入的明文字符
 */
public class SafePsdTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new Masked(source);
    }

    private static class Masked implements CharSequence {
        private final CharSequence source;

        Masked(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '\u2022';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new Masked(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length(); i++) sb.append('\u2022');
            return sb.toString();
        }
    }
}
