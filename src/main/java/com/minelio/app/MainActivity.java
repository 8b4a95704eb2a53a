/*
 * Registers both app plugins, then sets the WebView text zoom from the system font scale.
 */
package com.minelio.app;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private static final int MAX_TEXT_ZOOM = 130;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins are registered before super.onCreate, which builds the bridge.
        registerPlugin(IncomingFilePlugin.class);
        registerPlugin(SaveFilePlugin.class);
        super.onCreate(savedInstanceState);

        // Follow the system font scale, capped at MAX_TEXT_ZOOM percent.
        WebSettings settings = this.getBridge().getWebView().getSettings();
        // For example, a font scale of 1.15 gives 115, while 1.5 gives 150, which is capped to
        // 130.
        int zoom = Math.round(getResources().getConfiguration().fontScale * 100);
        settings.setTextZoom(Math.min(zoom, MAX_TEXT_ZOOM));
    }
}
