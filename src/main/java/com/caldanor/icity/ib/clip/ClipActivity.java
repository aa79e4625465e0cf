package com.caldanor.icity.ib.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 头像裁剪：按拍照角度转正后取中间的正方形，保存后把新文件路径作为 "path" 返回
 */
public class ClipActivity extends BaseActivity {

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        int degree = getIntent().getIntExtra("degree", 0);
        mBitmap = load(path, degree);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(mBitmap);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> finishWithClip());
        root.addView(ok);
        setContentView(root);
    }

    static Bitmap load(String path, int degree) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    static Bitmap centerSquare(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
    }

    void finishWithClip() {
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File out = new File(FileUtils.getTempPath(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            centerSquare(mBitmap).compress(Bitmap.CompressFormat.JPEG, 90, os);
            setResult(RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
        } catch (Exception e) {
            LogProxy.e("ClipActivity", "clip", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public String getTitleName() {
        return "裁剪头像";
    }
}
