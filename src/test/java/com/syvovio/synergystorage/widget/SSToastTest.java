package com.syvovio.synergystorage.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.syvovio.synergystorage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SSToastTest {
    @Test public void showsTheTextInTheToastLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSToast.makeText(activity, "hello").showShort();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast);
        assertEquals("hello", text.getText().toString());
    }
}
