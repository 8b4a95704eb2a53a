/*
 * Starts MainActivity under Robolectric and drives its plugins as the page would. Each call posts
 * a JSON message to the bridge's JavaScript interface, then reads the last JavaScript the bridge
 * evaluated. file registers fake content URIs that hold a given number of zero bytes. save plays
 * the user's answer to the save dialog. The tests cover text zoom, IncomingFile's handing out of
 * opened or shared files, and SaveFile.
 */
package com.minelio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

// Plays the web page, through Capacitor's bridge.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the reply for file(4): four zero bytes give AAAAAA== in base64.
     */
    private static final String FILE = "{\"name\":\"document.pdf\",\"data\":\"AAAAAA==\"}";
    private ActivityController<MainActivity> app;
    private WebView webView;
    /**
     * Kept from the last save so a test can check the dialog it asked for.
     */
    private Intent dialog;

    @Test
    public void startsTheBridgeWithTheTextZoomCapped() {
        RuntimeEnvironment.setFontScale(1.15f);
        // A font scale of 1.15 gives zoom 115, while 1.5 would give 150 and is held at 130.
        assertEquals(115, start(new Intent()).getSettings().getTextZoom());
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(130, start(new Intent()).getSettings().getTextZoom());
    }

    @Test
    public void handsOutTheLaunchFileOnce() {
        start(new Intent(Intent.ACTION_VIEW, file(4)));
        assertEquals(FILE, take());
        // After the first take, nothing is left.
        assertEquals("{}", take());
    }

    @Test
    public void tellsThePageOfAFileSharedWhileRunning() {
        start(new Intent());
        call("IncomingFile", "addListener", "{'eventName':'fileReceived'}");
        app.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, file(4)));
        // The file is not lost after the event: take below still hands it out.
        assertEquals("{}", reply());
        assertEquals(FILE, take());
    }

    @Test
    public void ignoresOtherSchemesAndRejectsFilesItCannotHandOut() {
        // A file scheme is not read, so take finds nothing.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///4")));
        assertEquals("{}", take());
        // One byte over 50 MB, counted as 1024 by 1024, is refused.
        app.newIntent(new Intent(Intent.ACTION_VIEW, file(50 * 1024 * 1024 + 1)));
        assertEquals("{\"message\":\"This file is larger than 50 MB.\"}", take());
        // No stream was registered for this URI, so reading fails.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/0")));
        assertEquals("{\"message\":\"This file could not be read.\"}", take());
    }

    @Test
    public void savesTheBytesWhereTheUserPicks() {
        start(new Intent());
        Uri place = Uri.parse("content://files/5");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.get().getContentResolver()).registerOutputStream(place, written);
        // The type and name pass into the dialog's intent unchanged.
        assertEquals("{\"saved\":true}", save("{'name':'a.pdf','type':'text/plain','data':'JVBERg=='}", Activity.RESULT_OK, place));
        assertEquals("%PDF", written.toString());
        assertEquals("#Intent;action=android.intent.action.CREATE_DOCUMENT;category=android.intent.category.OPENABLE;"
            + "type=text/plain;S.android.intent.extra.TITLE=a.pdf;end", dialog.toUri(0));
    }

    @Test
    public void savesNothingWhenGivenNoDataOrCancelled() {
        start(new Intent());
        assertEquals("{\"message\":\"There is no file to save.\"}", call("SaveFile", "save", "{}"));
        // Empty data opens the dialog; cancelling then resolves saved false.
        assertEquals("{\"saved\":false}", save("{'data':''}", Activity.RESULT_CANCELED, null));
    }

    private WebView start(Intent intent) {
        PackageInfo info = new PackageInfo(); // the WebView's, whose version Capacitor checks
        info.packageName = "com.android.webview";
        info.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(info);
        // setup takes the activity through create, start and resume.
        app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Kept in the field, because call and reply use this WebView.
        return webView = app.get().getBridge().getWebView();
    }

    private static Uri file(int size) {
        Uri uri = Uri.parse("content://files/" + size);
        // The number in the path only makes each URI distinct.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
            .registerInputStream(uri, new ByteArrayInputStream(new byte[size]));
        return uri;
    }

    private String save(String options, int resultCode, Uri place) {
        call("SaveFile", "save", options);
        // No dialog is shown under Robolectric, so its intent is taken and answered directly.
        dialog = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        // The place becomes the result's data, which placePicked opens for writing.
        shadowOf(app.get()).receiveResult(dialog, resultCode, new Intent().setData(place));
        return reply();
    }

    private String take() {
        return call("IncomingFile", "take", "{}");
    }

    /**
     * The method name also serves as callbackId, and org.json accepts these single-quoted strings.
     */
    private String call(String pluginId, String methodName, String options) {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(String.format(
            "{'callbackId':'%2$s','pluginId':'%1$s','methodName':'%2$s','options':%3$s}", pluginId, methodName, options));
        return reply();
    }

    // The last reply's data or error, once Capacitor's thread and the main thread have run.
    private String reply() {
        // Idling every looper lets the plugin's executor work run and post its replies.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        // The main looper runs again for what those loopers posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // The greedy pattern keeps only the data or error object, so a reply ending in
        // "success":true,"data":{"saved":true}}) gives {"saved":true}.
        return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
            .replaceAll(".*\"success\":\\w+,\"\\w+\":(.*)}\\)", "$1");
    }
}
