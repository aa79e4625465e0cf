/*
 * A stream session parsed from JSON. Its id comes from the keys named in idJsonKey, and its viewer
 * count comes from watchNum or NumOutputs. The id carries a ".sdp" suffix that formatId adds and
 * getRoomId strips.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey = "id,name")
public class EasyVideo extends IDObject {

    private static final long serialVersionUID = 1L;

    String url;
    @JsonAnnotation(jsonKey = "watchNum,NumOutputs")
    int NumOutputs;

    public EasyVideo(String id) {
        super(id);
    }

    public int getOutNum() {
        return NumOutputs;
    }

    public static String formatId(String id) {
        return id + ".sdp";
    }

    /**
     * Cuts at the first dot: "room1.sdp" gives "room1", "a.b.sdp" gives "a"; an id without a dot
     * is returned unchanged.
     */
    public String getRoomId() {
        String roomId = getId();
        if (roomId.contains(".")) {
            roomId = roomId.substring(0, roomId.indexOf("."));
        }
        return roomId;
    }
}
