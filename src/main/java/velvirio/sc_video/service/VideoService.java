/*
 * Retrofit interface of the video server (camera tree). The path is the one the stand-in server serves.
 */
package velvirio.sc_video.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import velvirio.sc_video.model.VideoResponse;

public interface VideoService {

    /** The children of a camera tree node; id 0 gives the top level. */
    @GET("video/layer/list")
    Call<VideoResponse> getLayerVideoList(@Query("id") long id);
}
