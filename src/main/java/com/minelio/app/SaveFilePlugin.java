/*
 * The page calls save with base64 data and an optional MIME type and file name. save checks that
 * data is present and opens the system's create-document dialog. Capacitor keeps the call and
 * hands the dialog's result to placePicked. placePicked resolves saved false if the user cancels.
 * Otherwise it decodes the bytes, writes them to the picked place on the bridge's executor, and
 * resolves saved true or rejects.
 */
package com.minelio.app;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;

// Saves the page's file where the user picks in the system's save dialog. Its bytes cross the
// bridge as base64.
@CapacitorPlugin(name = "SaveFile")
public class SaveFilePlugin extends Plugin {
    @PluginMethod
    public void save(PluginCall call) {
        // An empty string passes this check, so the dialog still opens.
        if (call.getString("data") == null) {
            call.reject("There is no file to save.");
            return;
        }

        Intent dialog = new Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(call.getString("type", "application/pdf"))
            .putExtra(Intent.EXTRA_TITLE, call.getString("name", "document.pdf"));
        // The string must match the callback method's name below.
        startActivityForResult(call, dialog, "placePicked");
    }

    @ActivityCallback
    private void placePicked(PluginCall call, ActivityResult result) {
        // Cancelling is no error: the page learns that nothing was saved.
        if (result.getResultCode() != Activity.RESULT_OK) {
            call.resolve(new JSObject().put("saved", false));
            return;
        }

        // The result arrives on the main thread, so writing is moved off it.
        getBridge().execute(() -> {
            try (OutputStream out = getContext().getContentResolver().openOutputStream(result.getData().getData())) {
                // Bad base64 throws here and ends in the rejection below, as does a failed open or
                // write; for example, JVBERg== is written as the four bytes %PDF.
                out.write(Base64.decode(call.getString("data"), Base64.DEFAULT));
            } catch (Exception error) {
                call.reject("This file could not be saved.");
                return;
            }
            call.resolve(new JSObject().put("saved", true));
        });
    }
}
