/*
 * Pages through the local pictures and videos (ImgProvider, VideoProvider) for the picker: each
 * call returns the next page of 40.
 */
package cn.velvirio.sc_uni_app.utils.file;

import android.content.Context;

import java.util.List;

import cn.velvirio.sc_uni_app.vo.ShowBean;

public class ProviderManager {
    private static final int PAGE = 40;
    private final ImgProvider imgProvider;
    private final VideoProvider videoProvider;
    private int imgOffset;
    private int videoOffset;

    public ProviderManager(Context context) {
        imgProvider = new ImgProvider(context);
        videoProvider = new VideoProvider(context);
    }

    public List<ShowBean> getImgBeanList() {
        List<ShowBean> list = imgProvider.getList(PAGE, imgOffset);
        if (list != null) imgOffset += list.size();
        return list;
    }

    public List<ShowBean> getVideoBeanList() {
        List<ShowBean> list = videoProvider.getList(PAGE, videoOffset);
        if (list != null) videoOffset += list.size();
        return list;
    }
}
