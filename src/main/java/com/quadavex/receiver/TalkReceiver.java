/*
 * Handles JPush broadcasts, acting only on notifications that arrive or are opened and ignoring
 * registration and custom-message events. An arriving notification's extras JSON goes to
 * stringOfJson, which stores its type and id in the map field and prints them. An opened
 * notification's extras are parsed again, and the type value picks the screen: "course" opens
 * course details with an integer id, "article" opens the article details screen with a filled
 * EntityCourse.
 */
package com.quadavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavex.baoli.BLCourseDetailsActivity;
import com.quadavex.entity.EntityCourse;
import com.quadavex.org.InformationDetailsActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

public class TalkReceiver extends BroadcastReceiver {

    /**
     * Replaced with a new map on each stringOfJson call, so it only ever holds the latest
     * notification's type and id.
     */
    private Map<String,String> map;
    /**
     * Receives messages and notifications pushed by JPush.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // registration is not handled
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            // custom messages are not handled
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
             String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            System.out.println("extras : "+extras);
		  stringOfJson(extras,"");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            System.out.println("[MyReceiver] \u7528\u6237\u70b9\u51fb\u6253\u5f00\u4e86\u901a\u77e5");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject jsonObject = null;
            try {
                // If extra is not JSON, lacks "type" or has an id that is not a decimal integer, the
                // catch below swallows it and no screen opens.
                jsonObject = new JSONObject(extra);
                String type = jsonObject.getString("type");
                if("course".equals(type)) { // open the course
                    // The two type checks are independent, but one string can match at most one of
                    // them, so at most one activity starts.
                    Intent courseIntent = new Intent(context, BLCourseDetailsActivity.class);
                    courseIntent.putExtra("courseId", Integer.parseInt(jsonObject.getString("id")));
                    // A BroadcastReceiver context is not an Activity, so Android needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
                    courseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(courseIntent);
                }
                if("article".equals(type)) {  // open the article
                    Intent articleIntent = new Intent(context, InformationDetailsActivity.class);
                    articleIntent.putExtra("informationTitle","\u5168\u90e8\u8d44\u8baf");

                    EntityCourse entityCourse = new EntityCourse();
                    // Every one of id, picture, description and title must be present; if any is
                    // missing, getString throws, and nothing is started.
                    entityCourse.setId(Integer.parseInt(jsonObject.getString("id")));
                    entityCourse.setPicture(jsonObject.getString("picture"));
                    entityCourse.setDescription(jsonObject.getString("description"));
                    entityCourse.setTitle(jsonObject.getString("title"));
                    articleIntent.putExtra("entity",entityCourse);
                    articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(articleIntent);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the type and id of a JSON object string into the map and prints them.
     * @param jsonStr
     * @param tag
     */
    public void stringOfJson(String jsonStr,String tag) {
        // Both values are read before either is put, so when "type" or "id" is missing or the
        // string is not JSON, the map stays empty and the loop prints nothing.
        map = new HashMap<String,String>();
        JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
			String type = jsonObject.getString("type");
			String id = jsonObject.getString("id");
			map.put("type", type);
			map.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
        
        // HashMap gives no order, so "type" and "id" may print in either order.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            System.out.println("key=" + key + " value=" + map.get(key));
        }
    }
}
