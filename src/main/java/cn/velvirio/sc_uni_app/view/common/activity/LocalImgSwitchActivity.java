/*
 * Shows local images or videos from ProviderManager in a four-column grid, lets the user tick
 * items, and returns the ticked ShowBeans to the caller. The caller passes how many items it
 * already holds in CHOOSE_NUM, and getChoseNum adds this screen's picks to it, so
 * CHOOSE_COUNT_LIMIT caps the combined total. Each tap checks the count limit and a per-file size
 * limit before it updates choseList, the ShowBean flag and the item's tick view. Pulling to load
 * more calls loadShowBeanList again, which appends further results to mShowBeanList, the list the
 * adapter shares.
 */
package cn.velvirio.sc_uni_app.view.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.utils.file.ProviderManager;
import cn.velvirio.sc_uni_app.view.common.adapter.SwitchPhotoAdapter;
import cn.velvirio.sc_uni_app.vo.ShowBean;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalImgSwitchActivity extends AppCompatActivity {
    private static final String TAG = LocalImgSwitchActivity.class.getCanonicalName();


    /**
     * 选择类型。图片
     */
    public static final int TYPE_ACC = 0;
    /**
     * 选择类型。视频
     */
    public static final int TYPE_CHAT = 1;

    /**
     * EXTRA_DATA 返回选中的列表
     */
    public static final String EXTRA_DATA = "EXTRA_DATA." + LocalImgSwitchActivity.class.getCanonicalName();
    public static final String EXTRA_TYPE = "EXTRA_TYPE." + LocalImgSwitchActivity.class.getCanonicalName();

    //初始化 type 用来选择是图片还是视频
    public int type = TYPE_ACC;

    public static final String CHOOSE_NUM = "choose_num";
    public static final String CHOOSE_TYPE = "choose_type";

//    不能超过50M
    public static final long MAX_FILE_LENGTH = 50L * 1024 * 1024;
    public static final int CHOOSE_COUNT_LIMIT = 10;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    private TextView tvTitle;
    private TextView tvNum;
    private TextView tvCommit;
    private ImageView ivBack;
    //选择数量
    private int choseNum = 0;
    private List<ShowBean> choseList = new ArrayList<ShowBean>();
    /**
     * The same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged refreshes the grid.
     */
    private List<ShowBean> mShowBeanList = new ArrayList<ShowBean>();

    private SwitchPhotoAdapter mSwitchPhotoAdapter;

    private ProviderManager mProviderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_img_switch);
//        隐藏actionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        tvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.rlv_img);
        mRefreshLayout = findViewById(R.id.srl_img);
        tvNum = findViewById(R.id.tv_num);
        tvCommit = findViewById(R.id.tv_commit);
        ivBack = findViewById(R.id.iv_back);

        mProviderManager = new ProviderManager(this);

        choseNum = getIntent().getIntExtra(CHOOSE_NUM, 0);
        // A missing extra defaults to 0, which is TYPE_ACC and therefore the image list.
        type = getIntent().getIntExtra(CHOOSE_TYPE, 0);

        tvNum.setText("已选择：" + choseNum + "/" + CHOOSE_COUNT_LIMIT + "项目");
        tvTitle.setText(type == TYPE_CHAT ? R.string.picture_select_title_video : R.string.picture_select_title);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mSwitchPhotoAdapter = new SwitchPhotoAdapter(this, R.layout.item_rlv_switch_photo, mShowBeanList);
        mRecyclerView.setAdapter(mSwitchPhotoAdapter);

        mSwitchPhotoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                ShowBean showBean = mShowBeanList.get(position);
                // The tap flips the item's current state, so the new state decides whether to add
                // or remove it.
                boolean selected = !showBean.isSelected();

                if (selected) {
                    // For example, with CHOOSE_NUM 7 and 3 items picked here, getChoseNum is 10
                    // and a further selection is refused. Deselecting is never blocked.
                    if (getChoseNum() >= CHOOSE_COUNT_LIMIT) {
                        Toast.makeText(getApplicationContext(), "最多只能选" + CHOOSE_COUNT_LIMIT + "张", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The size is checked only when selecting. An oversized file gets a message
                    // that depends on type and is left unselected.
                    if (new File(showBean.getPath()).length() > MAX_FILE_LENGTH) {
                        if (type == LocalImgSwitchActivity.TYPE_CHAT) {
                            Toast.makeText(getApplicationContext(), R.string.picture_select_video_out_of_limit, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.picture_select_image_out_of_limit, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    choseList.add(showBean);
                } else {
                    choseList.remove(showBean);
                }
                showBean.setSelected(selected);
                ((ImageView)((FrameLayout) view).findViewById(R.id.img_choice)).setSelected(selected);
                tvNum.setText("已选择："+getChoseNum()+"/"+CHOOSE_COUNT_LIMIT+"项目");
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitChoseList();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadShowBeanList();
            }
        });

        loadShowBeanList();
    }

    /**
     * Loads images for TYPE_ACC and videos for TYPE_CHAT. Any other type loads nothing, and the
     * load-more indicator is not finished.
     */
    private void loadShowBeanList() {

        if(type == TYPE_ACC){
            notifyImgDataChange(mProviderManager.getImgBeanList());
        }else if(type == TYPE_CHAT){
            notifyImgDataChange(mProviderManager.getVideoBeanList());
        }

    }

    private void commitChoseList() {
        if (choseList.size() == 0) {
            Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        // The cast works because choseList is an ArrayList. Only the items picked on this screen
        // are returned, not the CHOOSE_NUM count.
        bundle.putSerializable(EXTRA_DATA,(Serializable) choseList);

        Intent it = new Intent();
        it.putExtras(bundle);

        setResult(RESULT_OK, it);
        finish();
        Log.e("MessageManager","commitChoseList end " + System.currentTimeMillis());
    }

    private void notifyImgDataChange(List<ShowBean> list) {
        // Results are appended rather than replacing the list, and finishLoadmore ends the
        // pull-to-load indicator before the grid is refreshed.
        mShowBeanList.addAll(list);
        mRefreshLayout.finishLoadmore();
        mSwitchPhotoAdapter.notifyDataSetChanged();
    }

    private int getChoseNum() {
        return choseNum + choseList.size();
    }


}
