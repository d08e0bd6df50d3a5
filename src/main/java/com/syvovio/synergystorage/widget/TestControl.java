/*
 * Activity that fills a grid with control entries built from two parallel resource arrays and logs
 * the index of whichever entry is clicked.
 */
package com.syvovio.synergystorage.widget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.ListView;

import com.syvovio.synergystorage.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TestControl extends Activity {
	private static final String LOG_TAG = "TestControl";
	private ListView listviewControl;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.test_control);  
        GridView gridViewControl = (GridView) findViewById(R.id.gridview_control);
        
        TypedArray iconArray = getResources().obtainTypedArray(R.array.control_icons);
        TypedArray iconstrArray = getResources().obtainTypedArray(R.array.control_icons_str);
        ArrayList<HashMap<String, String>> controlList = new ArrayList<HashMap<String,String>>();
        // The loop runs over the icon array's length; if the name array is shorter, getResourceId
        // falls back to 0 and that entry's name becomes "0".
        for (int idx = 0; idx < iconArray.length(); idx++) {
        	HashMap<String, String> item = new HashMap<String, String>();
        	// Resource ids are kept as decimal strings by concatenating them with an empty string.
        	item.put("icon", iconArray.getResourceId(idx, 0) + "");
        	item.put("icon_name", iconstrArray.getResourceId(idx, 0) + "");
        	controlList.add(item);
        }
        // Both arrays are recycled only after the loop, because the ids must be read out before
        // each TypedArray is released.
        iconArray.recycle();
        iconstrArray.recycle();
        
        SSControlAdapter controlAdapter = new SSControlAdapter(this, controlList, new SSControlListener() {
			@Override
			public void onItemClick(int item) {
				Log.i(LOG_TAG, "OnClick control: " + item);
			}
        });
        gridViewControl.setAdapter(controlAdapter);
    }
}
