package com.syvovio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.syvovio.alljoyn.simpleclient.ClientBusHandler;
import com.syvovio.synergystorage.SSApplication;
import com.zaltenix.corestorage.CoreApp;
import com.zaltenix.corestorage.CoreService;

import java.io.File;
import java.net.InetAddress;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's part for a test or the start: the device's storage, system services and core service. */
public final class Host {
    private Host() {
    }

    /**
     * Mounts an empty external storage at SSApplication.HEAD, with the app's external files folder
     * on it as on a device, and lets the app make its folders.
     */
    public static File mountStorage() {
        File head = new File(SSApplication.HEAD);
        clear(head);
        ShadowEnvironment.setExternalStorageDirectory(head.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(head.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(head, 4000000, 3000000, 2500000);
        ((SSApplication) RuntimeEnvironment.getApplication()).createDir();
        return head;
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            clear(children[i]);
            children[i].delete();
        }
    }

    /**
     * The system's part in starting the core: permissions, a device id, Wi-Fi on this machine, and
     * CoreService bound for CoreApp's intent. Returns its binder, not yet initialised.
     */
    public static CoreService.CoreServiceBinder startCore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("111");
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setSSID("local");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        Intent intent = new Intent("com.zaltenix.corestorage.CoreService").setPackage(app.getPackageName());
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CoreService.class), binder);
        return (CoreService.CoreServiceBinder) binder;
    }

    /** Shuts the core down and forgets the devices it found, so the next test starts afresh. */
    public static void stopCore(CoreService.CoreServiceBinder binder) throws InterruptedException {
        binder.deinit();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CoreService-bus")) {
                t.join(10000);
            }
        }
        ClientBusHandler.List_DeviceInfo.clear();
    }

    /**
     * Starts the app from the manifest's launcher, as the system does, after the host's part:
     * storage, media provider, core service; an HDMI display when asked. Returns the screen the
     * splash goes on to.
     */
    public static Activity launch(boolean hdmi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!new File(SSApplication.download_folder).isDirectory()) {
            mountStorage();
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        SSApplication.service_port = 0;
        core = startCore();
        if (hdmi) {
            app.sendStickyBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        Wait.until(() -> splash.isFinishing() && CoreApp.mBinder == core);
        return next(Activity.class);
    }

    /** The core service of the last launch. */
    public static CoreService.CoreServiceBinder core;

    /** Creates, starts and resumes the activity the app started last, as the system would. */
    public static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return expected.cast(Robolectric.buildActivity(type, intent).setup().get());
    }
}
