package com.easefun.polyvsdk.live.chat;

import android.graphics.Bitmap;

import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a document (autoId, pageId): its image and the strokes drawn on it, oldest first.
 */
public class PolyvLivePPTDrawEntity {
    public Bitmap bitmap;
    public long autoId;
    public int pageId;
    public final List<PolyvLiveOnSliceDraw> onSliceDraws = new ArrayList<>();

    public void add(PolyvLiveOnSliceDraw onSliceDraw) {
        onSliceDraws.add(onSliceDraw);
    }

    @Override
    public String toString() {
        return "PolyvLivePPTDrawEntity{" +
                "autoId=" + autoId +
                ", pageId=" + pageId +
                ", onSliceDraws=" + onSliceDraws +
                '}';
    }
}
