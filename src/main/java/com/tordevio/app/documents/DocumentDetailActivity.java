/*
 * Shows one sent document through DocumentDetailFragment and opens a tapped page in
 * DocumentDetailPageActivity. The details URL arrives as an intent extra. On first creation it is
 * copied into the fragment's arguments, and it is passed on again with each page, so both screens
 * address the same document. Leaving by Up or Back slides to the right, the reverse of the slide
 * to the left used when a page opens.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.tordevio.sdk.scanning.SentDocumentPage;
import com.eldanor.mobile.R;

/**
 * Hosts DocumentDetailFragment for the sent document at ARG_SENT_DOC_DETAILS_URL and opens a
 * tapped page in DocumentDetailPageActivity.
 */
public class DocumentDetailActivity extends ActionBarActivity implements DocumentDetailFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(DocumentDetailFragment.ARG_SENT_DOC_DETAILS_URL,
                    getIntent().getStringExtra(DocumentDetailFragment.ARG_SENT_DOC_DETAILS_URL));
            DocumentDetailFragment fragment = new DocumentDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.document_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Called after finish, so the closing transition slides right instead of using the default
        // animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onItemSelected(SentDocumentPage page) {
        Intent intent = new Intent(this, DocumentDetailPageActivity.class);
        // Passes both the page object and the same details URL from this activity's own intent.
        intent.putExtra(DocumentDetailPageActivity.ARG_PAGE, page);
        intent.putExtra(DocumentDetailPageActivity.ARG_SENT_DOC_DETAILS_URL,
                getIntent().getStringExtra(DocumentDetailFragment.ARG_SENT_DOC_DETAILS_URL));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
