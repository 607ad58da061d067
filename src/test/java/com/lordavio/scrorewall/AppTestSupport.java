/*
 * Sets up a fake phone for the Robolectric tests that extend this class. Before each test it
 * starts GameServer, copies everything written to System.out and System.err into a shared buffer,
 * resets the BeeplaySDK and RequestHelper static state, and sets the Android ID, permissions,
 * IMEI, Wi-Fi, the downloads provider package and a storage root. Tests then drive the app through
 * startApp, download and the bridge, and read the captured text with heard, which empties the
 * buffer, or with await, which only polls it. settle and await both advance the main looper in 20
 * ms steps while sleeping in real time, so that OkHttp calls on other threads can finish; each
 * gives up after 15 seconds.
 */
package com.lordavio.scrorewall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lordavio.lib.BeeplaySDK;
import com.lordavio.lib.utils.RequestHelper;
import com.playhub.server.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The phone around the app: the server stand-in up, permissions answered, and what Unity hears (and the server logs) captured.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Set as the IMEI before every test; StartTest expects stage 1 with this value and stage 2
     * with any other IMEI.
     */
    protected static final String LUCKY_IMEI = "860000000000001";
    /**
     * One buffer for both streams. Every access locks on it, because the server and OkHttp threads
     * write while the test thread reads and resets.
     */
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    /**
     * The streams as they were before this test, kept so that restoreStreams can put them back;
     * otherwise each test would wrap the previous test's tee again.
     */
    private PrintStream out;
    private PrintStream err;
    protected Application app;

    /**
     * Runs once, after every test in the class, while GameServer.start is called before each test.
     */
    @AfterClass
    public static void stopServer() {
        GameServer.stop();
    }

    @Before
    public void setUpPhone() throws Exception {
        GameServer.start();
        out = System.out;
        err = System.err;
        // Each stream is wrapped in a tee, so output still reaches the console while it is
        // captured; autoflush pushes each println through at once.
        System.setOut(new PrintStream(tee(out), true));
        System.setErr(new PrintStream(tee(err), true));
        app = RuntimeEnvironment.getApplication();
        // a new process: the SDK's state starts over
        BeeplaySDK sdk = BeeplaySDK.getInstance();
        // StartTest expects 1 after the game route and 2 after the H5 route; the singleton
        // outlives a test, so it is set back to 0.
        sdk.stage = 0;
        sdk.clientAsk = false;
        sdk.H5StartPage = "";
        // WechatTest expects BindWechat to be refused until OnLogin sets a token, so a token left
        // by an earlier test has to be cleared.
        RequestHelper.accessToken = "";
        // LibraryTest and StartTest look for this value as the device id and as the IMEI fallback.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Granted up front; single tests deny one of them to reach the prompt and refusal paths.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setImei(LUCKY_IMEI);
        setWifi(true);
        // UpdateTest disables this same package to reach the dialog that opens its settings.
        installPackage("com.android.providers.downloads");
        // one storage root for the whole run: FileProvider keeps the roots it has read
        Path storage = Paths.get(System.getProperty("java.io.tmpdir"), "phone-storage");
        // Both calls get the same folder, so files reached through either API sit under the one
        // root.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    @After
    public void restoreStreams() {
        System.setOut(out);
        System.setErr(err);
    }

    /**
     * Writes each byte or range to the shared buffer under its lock, then to the original stream
     * outside the lock.
     */
    private OutputStream tee(PrintStream original) {
        return new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (heard) {
                    heard.write(b);
                }
                original.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) { // a whole line at once, so the server's lines don't cut into Unity's
                synchronized (heard) {
                    heard.write(b, off, len);
                }
                original.write(b, off, len);
            }
        };
    }

    /**
     * Registers a minimal PackageInfo with its ApplicationInfo so that the package manager lists
     * the package; it is used for the downloads provider and for com.tencent.mm.
     */
    protected void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * A null IMEI is how LibraryTest reaches the Android ID fallback.
     */
    protected void setImei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
    }

    /**
     * Sets a connected active network of type WIFI or MOBILE; UpdateTest uses mobile to check that
     * DownInBack queues nothing.
     */
    protected void setWifi(boolean wifi) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Starts the app as the launcher does and waits until its channel routing is done. */
    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume; settle then lets the
        // routing that follows, including its requests, run to the end.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The phone's DownloadManager moves the newest download to the given state, and tells the app as it would. */
    protected DownloadManager.Request download(int status, long bytesSoFar, long total) {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request to change is the one with the largest COLUMN_ID; for example, with ids 1 and
        // 2 queued, request 2 is changed.
        long newest = 0;
        for (Cursor cursor = downloads.query(new DownloadManager.Query()); cursor.moveToNext(); ) {
            newest = Math.max(newest, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(newest);
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(bytesSoFar);
        shadowOf(request).setTotalSize(total);
        // Success is sent as the completion broadcast; any other status is sent only as a content
        // change on the downloads URI.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else { // the download provider tells of a change from one of its own threads
            Thread provider = new Thread(() -> app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null));
            provider.start();
            try {
                // Joining makes sure the change has been sent before settle runs the looper.
                provider.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Lets the app react to the broadcast or change before the request is returned.
        settle();
        return request;
    }

    /** Lets the main looper (its clock following real time) and the requests in flight run until both are idle. */
    protected static void settle() {
        // The loop body always runs at least once. It keeps going while OkHttp has running calls
        // or the looper has a scheduled task, up to 15 seconds; a reply that arrives after about
        // 300 ms takes around 15 steps.
        long end = System.currentTimeMillis() + 15000;
        do {
            step();
        } while ((RequestHelper.getOkHttpClient().dispatcher().runningCallsCount() > 0
                || !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) && System.currentTimeMillis() < end);
    }

    /** What was heard so far, and forgets it. */
    protected String heard() {
        // Settles first so that replies to requests in flight are included; reading and resetting
        // under one lock keeps a write from landing between them and being lost.
        settle();
        synchronized (heard) {
            String text = heard.toString();
            heard.reset();
            return text;
        }
    }

    /** Waits for a line that holds all the given parts, and returns it. */
    protected String await(String... parts) {
        // Nothing is removed from the buffer, so a line heard earlier in the same test still
        // matches.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            String text;
            synchronized (heard) {
                text = heard.toString();
            }
            for (String line : text.split("\n")) {
                boolean all = true;
                // A line matches only if it holds every part; with no parts, the first line
                // matches.
                for (String part : parts) all &= line.contains(part);
                if (all) return line;
            }
        }
        // fail throws, so the return only satisfies the compiler; the message shows everything
        // heard so far.
        fail("never heard " + String.join(" + ", parts) + " in:\n" + heard);
        return null;
    }

    /**
     * Moves the main looper's clock on by 20 ms and runs the tasks that fall due, then sleeps 20
     * ms so that background threads get real time; an interrupt is rethrown unchecked.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
