package com.tordevio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.eldanor.mobile.Config;
import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    private WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra(WebActivity.URL_EXTRA, new Config().getDriverPortalBaseUrl() + "PT-JSMITH-7731");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private String openLink(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).setData(Uri.parse("link://" + path));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get().getIntentUrl();
    }

    /** A link that opens the web screen gets the user's portal token only on the portal's own host. */
    @Test
    public void linkGetsThePortalTokenOnlyOnThePortalHost() {
        String host = Uri.parse(new Config().getDriverPortalBaseUrl()).getHost();
        assertEquals("https://" + host + "/portal/Checks?id=PT-JSMITH-7731", openLink("https/" + host + "/portal/Checks"));
        assertEquals("https://elsewhere.example/page", openLink("https/elsewhere.example/page"));
    }

    /** Back and forward move through the pages (a full-screen video reports its end); home opens the start page again. */
    @Test
    public void backForwardHome() throws Exception {
        WebActivity web = open();
        ShadowWebView page = shadowOf(web.getView());
        page.pushEntryToHistory(new Config().getDriverPortalBaseUrl() + "PT-JSMITH-7731");
        page.pushEntryToHistory(new Config().getHoursOfServiceUrl() + "PT-JSMITH-7731");
        shadowOf(web).clickMenuItem(R.id.action_back);
        assertEquals(1, page.getGoBackInvocations());
        shadowOf(web).clickMenuItem(R.id.action_forward);
        assertEquals(1, page.getGoForwardInvocations());
        web.onBackPressed();
        assertEquals(2, page.getGoBackInvocations());
        // A page's script may call the full-screen video's end only through an annotated method.
        assertNotNull(page.getJavascriptInterface("_VideoEnabledWebView").getClass()
                .getMethod("notifyVideoEnd").getAnnotation(JavascriptInterface.class));

        shadowOf(web).clickMenuItem(R.id.action_home);
        Intent again = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(new Config().getDriverPortalBaseUrl() + "PT-JSMITH-7731", again.getStringExtra(WebActivity.URL_EXTRA));
        assertTrue(web.isFinishing());
    }

    /** A PDF that the portal page offers is saved in the downloads folder and opened. */
    @Test
    public void pdfIsSavedAndOpened() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final WebActivity web = open();

        // The web view's part: it loads the page (a POST with an empty form), follows the PDF
        // link, and hands the answer to the app's download listener.
        HttpURLConnection page = post(web.getIntent().getStringExtra(WebActivity.URL_EXTRA));
        Matcher link = Pattern.compile("class=\"pdf\" href=\"([^\"]+)\"").matcher(read(page.getInputStream()));
        assertTrue(link.find());
        HttpURLConnection pdf = (HttpURLConnection) new URL(link.group(1)).openConnection();
        shadowOf(web.getView()).getDownloadListener().onDownloadStart(link.group(1), "WebView",
                pdf.getHeaderField("Content-Disposition"), pdf.getContentType(), pdf.getContentLength());
        pdf.disconnect();

        Await.until("viewer opened", () -> shadowOf(web).peekNextStartedActivity() != null);
        Intent view = shadowOf(web).getNextStartedActivity();
        File saved = new File(web.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "settlement-2026-12.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** The web view's load of a page that WebActivity posts: a POST with an empty form. */
    public static HttpURLConnection post(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        page.getOutputStream().close();
        return page;
    }

    public static String read(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
