/*
 * Robolectric tests of TornerenWebActivity. One test serves a small HTML page from a local JDK
 * HttpServer and opens the activity with title and URL extras. It then checks the header title,
 * the loaded URL and the error-then-retry flow. The other test opens the user agreement from the
 * About screen's list and checks its asset URL and that the bundled pages are readable. The server
 * is kept in a field so the @After step can stop it even when an assertion fails.
 */
package com.torneren.V3.webview;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torneren.V3.R;
import com.torneren.V3.more.MoreAboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app pages: a page served on this machine and a bundled one, opened as the screens open them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Only the first test creates a server, so the field is still null after the other test.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void servedPageOpensUnderItsTitle() throws IOException {
        // Port 0 lets the OS pick a free port, read back below through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>Store</body></html>".getBytes("UTF-8");
                // Passing the exact byte count makes the JDK server send a Content-Length header
                // rather than a chunked body.
                exchange.sendResponseHeaders(200, page.length);
                OutputStream out = exchange.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/store";

        // The keys and value types the callers (More, banners, settings) put.
        Intent intent = new Intent()
                .putExtra("TornerenWebActivity.web.title", "Store")
                .putExtra("TornerenWebActivity.web.url", url);
        TornerenWebActivity activity = Robolectric.buildActivity(TornerenWebActivity.class, intent).setup().get();
        assertEquals("Store", ((TextView) activity.findViewById(R.id.head_title_tv)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.torneren_web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());

        // A failed first load shows the retry view; retry loads the page again and shows it.
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(View.INVISIBLE, web.getVisibility());
        activity.findViewById(R.id.layout_empty).performClick();
        // The shadow WebView loads nothing, so the finished reload is simulated by reporting 100
        // percent progress. The assertions expect the page visible and the loading layout gone
        // after that.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aboutOpensTheBundledAgreement() throws IOException {
        MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class).setup().get();
        // Position 3 is the row the assertions below tie to the user agreement.
        about.onItemClick(null, null, 3);
        // The About screen's started Intent is captured, not followed, and fed to a freshly built
        // web activity.
        Intent intent = shadowOf(about).getNextStartedActivity();
        TornerenWebActivity page = Robolectric.buildActivity(TornerenWebActivity.class, intent).setup().get();

        assertEquals(about.getString(R.string.setting_about_user_agreement),
                ((TextView) page.findViewById(R.id.head_title_tv)).getText().toString());
        assertEquals("file:///android_asset/torneren_user_agreement.html",
                shadowOf((WebView) page.findViewById(R.id.torneren_web_view)).getLastLoadedUrl());
        for (String name : new String[]{"torneren_user_agreement.html", "torneren_help.html"}) {
            InputStream in = page.getAssets().open(name);
            // read() returns -1 at end of file, so a positive first byte shows each asset exists
            // and is not empty.
            assertTrue(in.read() > 0);
            in.close();
        }
    }
}
