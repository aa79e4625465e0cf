/*
 * Lists the user's saved monitoring points from VideoDataManager and opens one for viewing.
 * getData reloads the saved list and toggles the empty text, and the refresh paths then hand the
 * list to the adapter, either when the page becomes visible or, through dealData, on resume after
 * a pause. A tap opens VideoInfoActivity with the item's VideoLayerInfo, and a long press asks for
 * confirmation, deletes the saved entry by id and refreshes the list.
 */
package cn.velvirio.sc_uni_app.view.video.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.view.base.BaseFragment;
import cn.velvirio.sc_uni_app.view.video.activity.VideoInfoActivity;
import cn.velvirio.sc_uni_app.view.video.adapter.CollectVideoAdapter;
import cn.velvirio.sc_uni_app.widget.BaseDialog;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import velvirio.sc_video.VideoDataManager;
import velvirio.sc_video.model.CollectVideoBean;
import velvirio.sc_video.model.VideoLayerInfo;

/**
 * 描述： 收藏的监控
 */
public class CollectVideoFragment extends BaseFragment {

    RecyclerView mCollectView;
    TextView mTvNone;
    private CollectVideoAdapter adapter;
    private List<CollectVideoBean> mDatas = new ArrayList<>();
    /**
     * Starts false and is set on every pause, so onResume reloads only after the fragment has been
     * paused at least once; the first load comes from setUserVisibleHint.
     */
    private boolean isGetData = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_recentvideo;
    }

    @Override
    protected void initView() {
        mCollectView = rootView.findViewById(R.id.recyc_recenvideo);
        mTvNone = rootView.findViewById(R.id.tv_none);
        mTvNone.setText("暂时没有播放记录");

        // The adapter starts with the field's current list; getData later replaces the field with
        // new lists, so the adapter only sees them through upDateData.
        adapter = new CollectVideoAdapter(getActivity(), R.layout.item_recyc_video_search, mDatas);
        mCollectView.setLayoutManager(new LinearLayoutManager(getContext()));//这里用线性显示 类似于listview
        mCollectView.setItemAnimator(new DefaultItemAnimator());
        mCollectView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                VideoLayerInfo mVideoLayerInfo = adapter.getDatas().get(position).getMVideoLayerInfo();

                // A saved entry may have no layer info; the user is told and nothing is opened.
                if (mVideoLayerInfo == null) {
                    Toast.makeText(getContext(), "监控信息不存在", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(VideoInfoActivity.EXTRA_DATA, mVideoLayerInfo);
                startActivity(VideoInfoActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                new BaseDialog(mContext).builder().setMessage(R.string.audio_collection_delete)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry is looked up in the fragment's own list at the pressed
                                // position, and its id is used for the delete in storage.
                                CollectVideoBean bean = mDatas.get(position);
                                VideoDataManager.getInstance().getCollectVideoManager().deleteById(bean.getId());

                                // The list is reloaded and handed to the adapter right away.
                                getData();
                                adapter.upDateData(mDatas);
                            }
                        }).show();
                return true;
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads every time the page becomes visible; setting the adapter again covers the case
        // where the RecyclerView has lost it.
        if (isVisibleToUser) {
            getData();
            if (mCollectView == null) {
                return;
            }
            if (mCollectView.getAdapter() == null) {
                mCollectView.setAdapter(adapter);
            } else {
                adapter.upDateData(mDatas);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dealData();
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = true;
    }

    private void dealData() {
        if (isGetData) {
            getData();

            if (mCollectView.getAdapter() == null) {
                mCollectView.setAdapter(adapter);
            } else {
                adapter.upDateData(mDatas);
            }
        }
    }

    private void getData() {

        // Without a collection manager the list is just empty, and the empty-state text shows.
        if (VideoDataManager.getInstance().getCollectVideoManager() != null) {
            mDatas = VideoDataManager.getInstance().getCollectVideoManager().getCollectVideoInfo();
        } else {
            mDatas = new ArrayList<>(0);
        }


        // This may run from setUserVisibleHint before initView has found the views, so a missing
        // text view is skipped.
        if (mTvNone != null) {
            if (mDatas.size() == 0) {
                mTvNone.setVisibility(View.VISIBLE);
            } else {
                mTvNone.setVisibility(View.GONE);
            }
        }

    }
}
