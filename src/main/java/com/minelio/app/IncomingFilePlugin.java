/*
 * Holds one pending content URI taken from a VIEW intent's data or a SEND intent's stream extra.
 * Capture happens on the launch intent when the plugin loads, or on a later new intent, which also
 * fires an empty "fileReceived" event. The web side then calls take, which empties the slot and
 * reads the file through the bridge's executor. It resolves with name, MIME type and base64 data,
 * or with an empty object when nothing is waiting.
 */
package com.minelio.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import androidx.core.content.IntentCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Receives a file shared or opened into the app. The file's bytes cross the
// bridge as base64.
@CapacitorPlugin(name = "IncomingFile")
public class IncomingFilePlugin extends Plugin {
    /**
     * This is 52,428,800 bytes; a file of exactly this size is accepted, and one byte more is
     * rejected.
     */
    private static final int MAX_BYTES = 50 * 1024 * 1024;

    /**
     * Only one URI is kept, so a second capture before take replaces the first.
     */
    private Uri pending;

    @Override
    public void load() {
        capture(getActivity().getIntent());
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        super.handleOnNewIntent(intent);
        // A capture made in load sends no event, so the page must call take on its own at startup.
        if (capture(intent)) notifyListeners("fileReceived", new JSObject());
    }

    private boolean capture(Intent intent) {
        if (intent == null) return false;

        Uri data;
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
            data = intent.getData();
        else if (Intent.ACTION_SEND.equals(intent.getAction()))
            data = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri.class);
        else
            return false;

        // URIs with any other scheme, such as file URIs, are dropped.
        if (data == null || !ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) return false;

        pending = data;
        // Replace the intent so the same file is not captured again.
        getActivity().setIntent(new Intent(Intent.ACTION_MAIN));
        return true;
    }

    @PluginMethod
    public void take(PluginCall call) {
        Uri uri = pending;
        // The slot is cleared before reading, so a later take gets an empty result even if this
        // read fails.
        pending = null;
        if (uri == null) {
            call.resolve(new JSObject());
            return;
        }

        getBridge().execute(() -> {
            try {
                JSObject file = new JSObject();
                file.put("name", displayName(uri));
                file.put("type", getContext().getContentResolver().getType(uri));
                file.put("data", Base64.encodeToString(read(uri), Base64.NO_WRAP));
                call.resolve(file);
            } catch (TooLarge error) {
                call.reject("This file is larger than 50 MB.");
            } catch (Exception error) {
                call.reject("This file could not be read.");
            }
        });
    }

    private byte[] read(Uri uri) throws Exception {
        try (
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream()
        ) {
            if (in == null) throw new IllegalStateException("no stream");
            byte[] buffer = new byte[64 * 1024];
            int total = 0;
            for (int n; (n = in.read(buffer)) != -1;) {
                total += n;
                // The check runs before the write, so at most MAX_BYTES are buffered; for example,
                // 800 full 64 KB chunks reach exactly the limit and pass.
                if (total > MAX_BYTES) throw new TooLarge();
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContext().getContentResolver().query(
            uri,
            new String[] { OpenableColumns.DISPLAY_NAME },
            null,
            null,
            null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && !name.isEmpty()) return name;
            }
        } catch (Exception ignored) {}
        // This fallback is used when the provider gives no usable name or the query throws.
        return "document.pdf";
    }

    private static class TooLarge extends Exception {}
}
