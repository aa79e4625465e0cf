package com.caldanor.icity.dazhousc.modules.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.main.view.MainActivity;

/**
 * 新版本首次启动的引导页：左右翻看几张图，最后一页点“立即体验”（或任一页点“跳过”）进入首页
 */
public class GuideActivity extends BaseActivity {

    static final int[] PAGES = {R.drawable.shell_guide_1, R.drawable.shell_guide_2, R.drawable.shell_guide_3};

    private ViewPager mViewPager;
    private View mEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSetStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shell_activity_guide);
        mViewPager = findViewById(R.id.vp_guide);
        mEnter = findViewById(R.id.tv_guide_enter);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(PAGES[position]);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mEnter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mEnter.setVisibility(PAGES.length == 1 ? View.VISIBLE : View.GONE);
        NoDoubleClickListener toMain = new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                goToMain();
            }
        };
        mEnter.setOnClickListener(toMain);
        findViewById(R.id.tv_guide_skip).setOnClickListener(toMain);
    }

    void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public String getTitleName() {
        return getString(R.string.shell_guide_title);
    }
}
