package com.lanviren.sdk.internal;

import com.lanviren.sdk.LanvirenConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The SDK's state for one app start: the app's config and the API queue.
 */
public class LanvirenInstance {

    private static final LanvirenLog logger = LanvirenLog.getLogger("LanvirenInstance");
    private static LanvirenInstance instance;

    private final LanvirenConfig config;
    private final ApiManager apiManager = new ApiManager();

    private LanvirenInstance(LanvirenConfig config) {
        this.config = config;
    }

    /**
     * Replaces any earlier instance, so each app start begins with an empty queue.
     */
    public static LanvirenInstance init(LanvirenConfig config) {
        instance = new LanvirenInstance(config);
        return instance;
    }

    /**
     * The current instance, or null before Lanviren.init.
     */
    public static LanvirenInstance getInstance() {
        return instance;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    /**
     * Queues one event API: its name (n), type (__TYPE__ EVENT), time (__TIMESTAMP__, ms), the
     * app's API key (a) and, when given, its data as JSON text (e).
     */
    public void event(String name, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("__TYPE__", "EVENT");
            json.put("__TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
            json.put("n", name);
            json.put("a", config.getApiKey());
            if (data != null) {
                json.put("e", data.toString());
            }
            apiManager.enqueue(BaseApi.from(json.toString()));
        } catch (JSONException e) {
            logger.error("Error in JSON serialization", e);
        } catch (IOException e) {
            logger.error("Error in JSON serialization", e);
        }
    }
}
