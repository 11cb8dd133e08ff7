package com.tordevio.sdk.scanning;

import com.tordevio.app.Application;
import com.tordevio.app.TestLogin;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The server of this test's sandbox; a test in another sandbox may have pointed the app elsewhere.
        LocalServer.startShared().pointAppHere();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /** A page as the capture screen makes it (Lazy<DocumentPage>), completed onto the document. */
    private DocumentPage addPage(Document doc, String image) {
        DocumentPage page = mApp.getObjectGraph().get(DocumentPage.class);
        page.setImageSet(new ImageSet(image + ".jpg", image + "-preview.jpg", image + "-zoomable.jpg"));
        doc.setIncompletePage(page);
        doc.completePage();
        return page;
    }

    private static List<String> images(Document doc) {
        List<String> ret = new ArrayList<String>();
        for (DocumentPage p : doc.getPages()) {
            ret.add(p.getPageNumber() + ":" + p.getImageSet().getImagePath());
        }
        return ret;
    }

    /** Pages are saved with the document, moved and removed, and come back from the database so. */
    @Test
    public void pagesAreSavedReorderedAndReloaded() {
        Document doc = mApp.createCurrentDocument();
        doc.setLoadNumber("1234567");
        doc.setDocTypes(new String[] {"Bill of Lading"});
        DocumentPage a = addPage(doc, "a");
        DocumentPage b = addPage(doc, "b");
        DocumentPage c = addPage(doc, "c");
        assertNotEquals(a.getLocalUuid(), b.getLocalUuid());

        doc.movePageUp(c);
        doc.movePageDown(a);
        doc.saveJson();
        // Read back as the page list does.
        doc.refreshPages();
        assertEquals(java.util.Arrays.asList("1:c.jpg", "2:a.jpg", "3:b.jpg"), images(doc));
        Document stored = doc.refind();
        assertEquals("1234567", stored.getLoadNumber());
        assertEquals("Bill of Lading", stored.getDocumentTypeString());
        assertEquals(doc.getLocalUuid(), stored.getLocalUuid());

        // Removing page 2 closes the gap; page 1 cannot move up, the last page not down.
        doc.removePage(doc.getPages().get(1));
        assertFalse(doc.movePageUp(doc.getPages().get(0)));
        assertFalse(doc.movePageDown(doc.getPages().get(1)));
        doc.refreshPages();
        assertEquals(java.util.Arrays.asList("1:c.jpg", "2:b.jpg"), images(doc));
    }

    /** A rescan replaces the page with the requested number, and keeps that number. */
    @Test
    public void rescannedPageReplacesItsNumber() {
        Document doc = mApp.createCurrentDocument();
        addPage(doc, "a");
        addPage(doc, "b");
        addPage(doc, "c");
        doc.setRescanPageNumber(2);
        addPage(doc, "b2");
        assertNull(doc.getRescanPageNumber());
        doc.refreshPages();
        assertEquals(java.util.Arrays.asList("1:a.jpg", "2:b2.jpg", "3:c.jpg"), images(doc));
    }
}
