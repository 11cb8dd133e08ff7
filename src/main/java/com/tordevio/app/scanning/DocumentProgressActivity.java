/*
 * Hosts a DocumentProgressFragment and opens the page list for a document the user picks from it,
 * after making that document the application's current one.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.tordevio.app.Application;
import com.tordevio.sdk.scanning.Document;

public class DocumentProgressActivity extends ActionBarActivity implements DocumentProgressFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.eldanor.mobile.R.layout.activity_document_progress);

        // Added only on first creation; after re-creation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(com.eldanor.mobile.R.id.container, new DocumentProgressFragment()).commit();
        }
    }

    /**
     * Closed documents are ignored, so tapping one does nothing.
     */
    @Override
    public void onFragmentInteraction(Document doc) {
        // Set up UI variables, then transition to PageListActivity
        if (!doc.isClosed()) {
            ((Application) getApplication()).setCurrentDocument(doc);
            Intent i = new Intent(this, PageListActivity.class);

            // Clear any prior activities that used to be on the stack, including this one
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

}
