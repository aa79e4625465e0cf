/*
 * One pan-tilt-zoom command for a camera: stop flag, direction/type, speed, preset, zoom flag and
 * focus flag. toJson gives the object sent as the "cmd" of a {"op":"ptz"} MESSAGE.
 */
package cn.jaldevel.sc_sip.cloudplatform;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudPlatformMessageCmd {
    private final int stop;
    private final int type;
    private final int speed;
    private final int preset;
    private final int zoom;
    private final int focus;

    public CloudPlatformMessageCmd(int stop, int type, int speed, int preset, int zoom, int focus) {
        this.stop = stop;
        this.type = type;
        this.speed = speed;
        this.preset = preset;
        this.zoom = zoom;
        this.focus = focus;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("stop", stop);
            json.put("type", type);
            json.put("speed", speed);
            json.put("preset", preset);
            json.put("zoom", zoom);
            json.put("focus", focus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
