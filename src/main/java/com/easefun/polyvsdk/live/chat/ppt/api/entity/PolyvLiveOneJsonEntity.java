/*
 * Parses the data object of the page-images answer. jsonToObject reads autoId and the
 * images.imageUrls array into an Images holder, and both toString methods print the parsed values.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pages of one PPT document (autoId): images.imageUrls holds one image address per page, page
 * 0 first.
 */
public class PolyvLiveOneJsonEntity {
    public final long autoId;
    public final Images images;

    public static PolyvLiveOneJsonEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        long autoId = jsonObject.optLong("autoId");
        List<String> imageUrls = new ArrayList<>();
        // A missing images object or imageUrls array gives an empty list, and a missing autoId
        // gives 0.
        JSONObject images = jsonObject.optJSONObject("images");
        JSONArray array = images == null ? null : images.optJSONArray("imageUrls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element adds one entry, non-strings as their text, so index i stays page i.
                imageUrls.add(array.optString(i));
            }
        }
        // Wrapped as unmodifiable so holders of the entity cannot change the parsed page list.
        return new PolyvLiveOneJsonEntity(autoId, new Images(Collections.unmodifiableList(imageUrls)));
    }

    public PolyvLiveOneJsonEntity(long autoId, Images images) {
        this.autoId = autoId;
        this.images = images;
    }

    @Override
    public String toString() {
        return "PolyvLiveOneJsonEntity{" +
                "autoId=" + autoId +
                ", images=" + images +
                '}';
    }

    public static class Images {
        public final List<String> imageUrls;

        public Images(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public String toString() {
            return "Images{" +
                    "imageUrls=" + imageUrls +
                    '}';
        }
    }
}
