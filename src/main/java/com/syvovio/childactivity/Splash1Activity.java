/*
 * Splash screen that picks the landscape or portrait main screen. A receiver records HDMI plug
 * state in connected and sets the screen orientation to match. A callback on CoreApp initializes
 * the bound core service and starts its HTTP server at "/". After a background delay of about a
 * second, LandscapeMainActivity starts when connected is set and MainActivity otherwise, and the
 * splash finishes. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.syvovio.childactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.syvovio.alljoyn.simpleclient.DeviceInfo;
import com.syvovio.help.ClickListenerInterface;
import com.syvovio.ss.landscape.LandscapeMainActivity;
import com.syvovio.synergystorage.MainActivity;
import com.syvovio.synergystorage.R;
import com.syvovio.synergystorage.SSApplication;
import com.zaltenix.corestorage.ConnectedService;
import com.zaltenix.corestorage.CoreApp;
import com.zaltenix.corestorage.CoreDeviceListener;
import com.zaltenix.corestorage.CoreHttpServerCB;
import com.zaltenix.corestorage.CoreService;

import java.util.List;

public class Splash1Activity extends Activity {

    private final static String TAG_LOG = "Splash1Activity";
    /**
     * Written by the receiver and read in onPostExecute, both on the main thread; its value when
     * the delay ends decides the next screen.
     */
    private boolean connected = false;
    private Context mContext;
    public static final String ACTION = "android.hardware.usb.action.USB_STATE";
    BroadcastReceiver hdmiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // HDMI plug broadcasts carry the flag under the "state" extra; plugged means
            // landscape, unplugged portrait.
            if (action.equals("android.intent.action.HDMI_PLUGGED"))
            {
                Splash1Activity.this.connected = intent.getExtras().getBoolean(
                        "state");

                if (Splash1Activity.this.connected) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }else
            if (action.equals(ACTION))
            {
                // USB state broadcasts carry the flag under the "connected" extra instead, with
                // the same orientation rule.
                Splash1Activity.this.connected = intent.getExtras().getBoolean("connected");

                if (Splash1Activity.this.connected) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };
    /**
     * Of the HTTP server events, only start and resource push do anything: the start port is
     * stored in SSApplication.service_port and pushed names are logged.
     */
    private CoreHttpServerCB httpServerCB=new CoreHttpServerCB(){

        @Override
        public void onHttpServerStop() {

        }

        @Override
        public void onHttpServerStart(String serverip, int port) {
            SSApplication.service_port=port;
        }

        @Override
        public String onGetRealFullPath(String ip) {

            // Returns null for any ip.
            return null;
        }

        @Override
        public void onTransportUpdata(String percent, String title,
                                      long Totaltime, long RecivedSize, long TotalSize) {
        }



        @Override
        public void recivePushResources(List<String> picture_filenames) {
            if(picture_filenames!=null)
            Log.i("Splash1Activity", picture_filenames.toString());
            else
                Log.i("Splash1Activity", "resourceslist null");
        }

    };
    public ClickListenerInterface clickListenerInterface;

    /**
     * Of the device events only showMessage acts, showing a long toast with the application
     * context.
     */
    private CoreDeviceListener updatedevicecb = new CoreDeviceListener() {
        @Override
        public void updateDeviceList(List<DeviceInfo> ls) {

        }

        @Override
        public void showMessage(String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void startWaiting() {
        }

        @Override
        public void stopWaiting() {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set; paired with unregisterReceiver in onDestroy.
        IntentFilter filterHdmi = new IntentFilter();
        filterHdmi.addAction("android.intent.action.HDMI_PLUGGED");
        registerReceiver(hdmiBroadcastReceiver, filterHdmi);

        setContentView(R.layout.splash);
        mContext = getApplicationContext();

        // The cast requires the application object to be a CoreApp.
        CoreApp app = (CoreApp) getApplicationContext();
        app.setConnectedService(new ConnectedService() {
            @Override
            public void onConnected(final Binder service) {
                // The binder is cast to CoreServiceBinder and initialized before the HTTP callback
                // is attached and the server is started at root "/".
                CoreService.CoreServiceBinder sb = (CoreService.CoreServiceBinder) service;
                sb.init();
                sb.setCoreHttpServerCBFunction(httpServerCB);
                sb.StartHttpServer("/", mContext);

            }
        });

        // The sleep runs off the main thread; onPostExecute then switches screens on the main
        // thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // startTime is read just before loadingTime, so loadingTime is about 0 and seconds is 0
                // / 1000 + 1 = 1, giving a sleep of 1000 ms. The delay rounds up to the next whole
                // second, for example 2500 ms gives seconds = 3 and a sleep of 500 ms. The check always
                // holds, because seconds * 1000 exceeds loadingTime.
                long startTime = System.currentTimeMillis();
                long loadingTime = System.currentTimeMillis() - startTime;
                long seconds = loadingTime / 1000 + 1;
                if (loadingTime <= seconds * 1000) {
                    try {
                        Thread.sleep(seconds * 1000 - loadingTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                Log.i(TAG_LOG,"onPostExecute");
                Intent intent = new Intent();
                // connected holds the last broadcast value, or false if none arrived before the
                // delay ended.
                if (connected) {
                    Log.i("test", "connected.");
                    intent.setClass(Splash1Activity.this,
                            LandscapeMainActivity.class);
                } else {
                    Log.i("test", "disconnected.");
                    intent.setClass(Splash1Activity.this,
                            MainActivity.class);
                }
                startActivity(intent);
                // finish removes the splash from the back stack, and the fade transition is
                // applied after starting the next screen.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }.execute();
    }

    /**
     * State transmit interface
     *
     * @param clickListenerInterface
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * OK: button and Cancel: button Listener
     */
    public class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.push_no:
                    clickListenerInterface.doCancel();
                    break;
                case R.id.push_ok:
                    clickListenerInterface.doConfirm();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(hdmiBroadcastReceiver);
        super.onDestroy();
    }
}
