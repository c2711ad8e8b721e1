package com.quadavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quadavex.Wait;
import com.quadavex.entity.PublicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class AddressBackendTest {

    @Test
    public void asyncHttpClientReachesStandInThroughAddress() {
        Backend.start();
        final String[] body = new String[1];
        RequestParams params = new RequestParams();
        params.put("courseId", 10);
        params.put("userId", 0);
        params.put("currentCourseId", 11);
        new AsyncHttpClient().post(Address.COURSE_DETAILS, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                body[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                body[0] = "failure " + statusCode + " " + throwable;
            }
        });
        Wait.until(() -> body[0] != null);
        assertNotNull("no answer", body[0]);
        PublicEntity entity = JSON.parseObject(body[0], PublicEntity.class);
        assertTrue(body[0], entity.isSuccess());
        assertTrue(entity.getEntity().isIsok());
        assertEquals(2, entity.getEntity().getCoursePackageList().size());
        // currentCourseId picks the package whose chapters are listed
        assertEquals("习题一", entity.getEntity().getCourseKpoints().get(0).getName());
        assertEquals(1101, entity.getEntity().getCourseKpoints().get(0).getChildKpoints().get(0).getId());
    }
}
