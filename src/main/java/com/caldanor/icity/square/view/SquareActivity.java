/*
 * The app square (new type): "my collection" on top, then every category of apps. Taps open an
 * app; in edit mode a category app can be added to the collection and a collected one removed.
 * Data comes from AppsRemoteDataSource, the cached copy first and then the server's; every change
 * of the collection is sent as the whole list of collected app ids and the list is reloaded.
 */
package com.caldanor.icity.square.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.square.R;
import com.caldanor.icity.square.model.SquareBean;
import com.caldanor.icity.square.view.ytsquare.ApplicationSectionNewType;
import com.caldanor.icity.square.view.ytsquare.AppsRemoteDataSource;
import com.caldanor.icity.square.view.ytsquare.NewApplicationAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/square/SquareActivity")
public class SquareActivity extends BaseActivity implements NewApplicationAdapter.AddToCollectionListener,
        ApplicationSectionNewType.RemoveFromCollectionListener {
    private static final int SPAN_COUNT = 4;

    private final AppsRemoteDataSource dataSource = AppsRemoteDataSource.getInstance();
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final ArrayList<SquareBean> squares = new ArrayList<>();
    private SectionedRecyclerViewAdapter collectionAdapter;
    private NewApplicationAdapter appsAdapter;
    private TextView editView;
    private boolean isEditing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sq_activity_square);
        findViewById(R.id.fl_square_back).setOnClickListener(v -> finish());
        editView = findViewById(R.id.tv_square_edit);
        editView.setOnClickListener(v -> setEditing(!isEditing));

        collectionAdapter = new SectionedRecyclerViewAdapter();
        setUp(findViewById(R.id.rv_square_collection), collectionAdapter);
        appsAdapter = new NewApplicationAdapter(this, squares);
        appsAdapter.setAddToCollectionListener(this);
        setUp(findViewById(R.id.rv_square_apps), appsAdapter);
        load(Observable.concat(dataSource.getAppLstByCityForSquareLocal(), dataSource.getAppLstByCityForSquare()));
    }

    /** A four-column grid whose section headers take a whole row. */
    private void setUp(RecyclerView recyclerView, SectionedRecyclerViewAdapter adapter) {
        GridLayoutManager manager = new GridLayoutManager(this, SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    private void load(Observable<String> response) {
        disposable.add(response.observeOn(AndroidSchedulers.mainThread()).subscribe(this::show,
                throwable -> UIToolKit.getInstance().showToast(this, getString(R.string.sq_load_failed))));
    }

    /** The collection first, then the categories. */
    private void show(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        if (!TextUtils.equals(object.optString("code"), "0000")) {
            UIToolKit.getInstance().showToast(this, object.optString("message"));
            return;
        }
        JSONObject data = object.getJSONObject("data");
        SquareBean collection = new SquareBean();
        collection.name = getString(R.string.sq_my_collection);
        collection.type = "collection";
        collection.appCount = data.optString("collectLimit");
        collection.list = FastJsonUtils.getArray(data.optString("collectList"), SquareBean.SquareItemBean.class);
        squares.clear();
        squares.add(collection);
        squares.addAll(FastJsonUtils.getArray(data.optString("appList"), SquareBean.class));

        ApplicationSectionNewType section = new ApplicationSectionNewType(this, collection, null, 0);
        section.setRemoveFromCollectionListener(this);
        section.setEditing(isEditing);
        collectionAdapter.removeAllSections();
        collectionAdapter.addSection(collection.type, section);
        collectionAdapter.notifyDataSetChanged();
        appsAdapter.setData(squares);
        appsAdapter.onEditState(isEditing);
    }

    private void setEditing(boolean editing) {
        isEditing = editing;
        editView.setText(editing ? R.string.sq_done : R.string.sq_edit);
        for (Object section : collectionAdapter.getSectionsMap().values()) {
            ((ApplicationSectionNewType) section).setEditing(editing);
        }
        collectionAdapter.notifyDataSetChanged();
        appsAdapter.onEditState(editing);
    }

    /** Sends the whole collection and shows the answer. */
    private void saveCollection(List<SquareBean.SquareItemBean> collected) {
        StringBuilder ids = new StringBuilder();
        for (SquareBean.SquareItemBean item : collected) {
            if (ids.length() > 0) ids.append(',');
            ids.append(item.id);
        }
        load(dataSource.collectApp(ids.toString()).concatMap(s -> {
            JSONObject object = new JSONObject(s);
            return TextUtils.equals(object.optString("code"), "0000") ? dataSource.getAppLstByCityForSquare() : Observable.just(s);
        }));
    }

    @Override
    public void addToCollection(SquareBean.SquareItemBean item) {
        List<SquareBean.SquareItemBean> collected = new ArrayList<>(squares.get(0).list);
        collected.add(item);
        saveCollection(collected);
    }

    @Override
    public void removeFromCollectionFromSection(SquareBean.SquareItemBean squareItemBean) {
        List<SquareBean.SquareItemBean> collected = new ArrayList<>(squares.get(0).list);
        collected.remove(squareItemBean);
        saveCollection(collected);
    }

    @Override
    public void callClickFromAppSection() {
        setEditing(true);
    }

    @Override
    public String getTitleName() {
        return "应用广场";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
