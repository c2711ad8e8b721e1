package com.easefun.polyvsdk.live.chat.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolyvLiveSliceParsersTest {

    @Test
    public void controlFullAndPartial() throws Exception {
        PolyvLiveOnSliceControl full = PolyvLiveOnSliceControl.jsonToObject("{\"EVENT\":\"onSliceControl\",\"data\":{\"type\":\"delete\","
                + "\"autoId\":1001,\"pageId\":2,\"ID\":3,\"timeStamp\":123456789012,\"isShareOpen\":1,\"isCamClosed\":1}}");
        assertEquals("onSliceControl", full.EVENT);
        assertEquals("Data{type='delete', autoId=1001, pageId=2, ID=3, timeStamp=123456789012, isShareOpen=1, isCamClosed=1}",
                full.data.toString());
        // a delete without an ID removes nothing (-1), other numbers are 0
        PolyvLiveOnSliceControl partial = PolyvLiveOnSliceControl.jsonToObject("{\"data\":{\"type\":\"delete\",\"pageId\":1}}");
        assertEquals("Data{type='delete', autoId=0, pageId=1, ID=-1, timeStamp=0, isShareOpen=0, isCamClosed=0}",
                partial.data.toString());
        assertNull(PolyvLiveOnSliceControl.jsonToObject("{\"EVENT\":\"onSliceControl\"}"));
    }

    @Test
    public void drawFullAndPartial() throws Exception {
        PolyvLiveOnSliceDraw full = PolyvLiveOnSliceDraw.jsonToObject("{\"EVENT\":\"onSliceDraw\",\"data\":{\"color\":\"#FF0000\","
                + "\"type\":\"text\",\"size\":2.5,\"points\":[{\"x\":1.5,\"y\":2},{\"x\":3,\"y\":4}],\"clientWidth\":800,"
                + "\"clientHeight\":600,\"content\":\"讲义\",\"autoId\":1001,\"pageId\":1,\"ID\":7}}");
        assertEquals("Data{color='#FF0000', type='text', size=2.5, points=[(1.5,2.0), (3.0,4.0)], clientWidth=800, "
                + "clientHeight=600, content='讲义', autoId=1001, pageId=1, ID=7}", full.data.toString());
        // black when no colour is sent, so the stroke can still be drawn
        PolyvLiveOnSliceDraw partial = PolyvLiveOnSliceDraw.jsonToObject("{\"data\":{\"type\":\"line\",\"points\":[{\"x\":5}]}}");
        assertEquals("Data{color='#000000', type='line', size=0.0, points=[(5.0,0.0)], clientWidth=0, "
                + "clientHeight=0, content='', autoId=0, pageId=0, ID=0}", partial.data.toString());
        assertTrue(PolyvLiveOnSliceDraw.jsonToObject("{\"data\":{}}").data.points.isEmpty());
    }

    @Test
    public void openFullAndPartial() throws Exception {
        assertEquals("Data{autoId=1001, pageId=3, timeStamp=42}", PolyvLiveOnSliceOpen.jsonToObject(
                "{\"EVENT\":\"onSliceOpen\",\"data\":{\"autoId\":1001,\"pageId\":3,\"timeStamp\":42}}").data.toString());
        assertEquals("Data{autoId=1001, pageId=0, timeStamp=0}",
                PolyvLiveOnSliceOpen.jsonToObject("{\"data\":{\"autoId\":1001}}").data.toString());
        assertNull(PolyvLiveOnSliceOpen.jsonToObject("{\"data\":\"none\"}"));
    }
}
