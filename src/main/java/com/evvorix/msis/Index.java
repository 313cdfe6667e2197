/*
 * Opens an EPUB file whose name and path come from the launching intent, reads its table of
 * contents with epublib and lists every entry as a row. Tapping a row opens ContentViewActivity
 * with a section URL built from the file path, the entry's resource href and a marker numbered by
 * the row's position. contentDetails is filled once in onCreate and is shared by the adapter and
 * the click listener, so a clicked position indexes the same row that was drawn. Missing extras
 * redirect to CompendiumMenu, and a read failure leaves the list empty.
 */
package com.evvorix.msis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvorix.msis.utils.AppUsageTrackAPI;
import com.evvorix.msis.utils.Preferences;
import com.evvorix.msis.utils.Typefaces;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public class Index extends ActionBarActivity {
    /**
     * Screen name used by the open/close tracking calls.
     */
    private static final String TAG = "Index";
    private ListView list;
    private LayoutInflater inflater;
    /**
     * Table-of-contents rows in depth-first order, each parent before its children.
     */
    private List<RowData> contentDetails;

    /**
     * filename is the bar title and is forwarded to the content screen; filepath is both the EPUB
     * to read and the base of each section URL.
     */
    private String filename, filepath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUsageTrackAPI.initTracker(this);
        setContentView(R.layout.activity_index);
        list = (ListView) findViewById(R.id.list);

        getSupportActionBar().setIcon(R.drawable.top_bar_icon);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both values are needed to read the book, so without extras the screen redirects to
        // CompendiumMenu and returns.
        if (getIntent() != null && getIntent().getExtras() != null) {
            filename = getIntent().getExtras().getString("FILE_NAME");
            filepath = getIntent().getExtras().getString("FILE_PATH");
        } else {
            Intent i = new Intent(getApplicationContext(), CompendiumMenu.class);
            startActivity(i);
            finish();
            return;
        }

        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setText(filename);
        ((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        v.findViewById(R.id.actionBarBackground).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentDetails = new ArrayList<RowData>();

        // try-with-resources closes the stream. An IOException is tracked and logged, and the
        // adapter is still attached with whatever rows were added.
        try (FileInputStream fi = new FileInputStream(filepath)) {
            Book book = (new EpubReader()).readEpub(fi);
            // Depth 0 puts top-level entries without indentation.
            logContentsTable(book.getTableOfContents().getTocReferences(), 0);
        } catch (IOException e) {
            AppUsageTrackAPI.trackErrorEvent("error", "viewEbookContents", "Index onCreate", System.currentTimeMillis(), e.getMessage(), "IOException");
            Log.e("epublib", e.getMessage());
        }

        CustomAdapter adapter = new CustomAdapter(this, R.layout.list, R.id.title, contentDetails);

        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                RowData rowData = contentDetails.get(position);
                Intent intent = new Intent(Index.this, ContentViewActivity.class);
                intent.putExtra("FILE_NAME", filename);
                // For path "/books/Guide.epub", href "ch1.html" and position 0, this gives
                // "/books/Guide/OEBPS/ch1.html#toc_marker-1". The marker number is the row's
                // 1-based position in the whole flattened list, and spaces become %20.
                String url = (filepath.substring(0, filepath.lastIndexOf(".")) + "/OEBPS/" + rowData.getResource().getHref() + "#toc_marker-" + (position + 1)).replaceAll(" ", "%20");

                intent.putExtra("SECTION_URL", url);
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home in the action bar navigates up to the parent activity declared for this
                // screen.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    // Flattens the table of contents into rows, indenting titles by depth
    private void logContentsTable(List<TOCReference> tocReferences, int depth) {
        // A null list is reported as a tracking error and adds no rows; an empty list simply adds
        // none.
        if (tocReferences == null) {
            AppUsageTrackAPI.trackErrorEvent("error", "viewEbookContents", "Index logContentsTable", System.currentTimeMillis(), null, "Recived null in tableofcontents References");
        } else {
            for (TOCReference tocReference : tocReferences) {

                StringBuilder tocString = new StringBuilder();
                // One tab per nesting level, e.g. depth 2 prefixes the title with two tabs.
                for (int i = 0; i < depth; i++) {
                    tocString.append("\t");
                }
                tocString.append(tocReference.getTitle());
                RowData row = new RowData();
                row.setTitle(tocString.toString());
                row.setResource(tocReference.getResource());
                this.contentDetails.add(row);
                // Recursing after adding the parent keeps rows in pre-order, matching reading
                // order.
                logContentsTable(tocReference.getChildren(), depth + 1);
            }
        }
    }

    /**
     * Caches the title TextView per row view so findViewById runs only on first access.
     */
    private class ViewHolder {

        private View row;
        private TextView titleHolder = null;

        public ViewHolder(View row) {
            this.row = row;
        }

        public TextView getTitle() {
            if (titleHolder == null) {
                titleHolder = (TextView) row.findViewById(R.id.title);
            }
            return titleHolder;
        }
    }

    private class CustomAdapter extends ArrayAdapter<RowData> {

        public CustomAdapter(Context context, int resource, int textViewResourceId, List<RowData> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowData rowData = getItem(position);
            ViewHolder holder = null;
            TextView title = null;
            // A new row is inflated only when no recycled view is offered; the holder travels with
            // the view in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            title = holder.getTitle();
            title.setTypeface(Typefaces.get(Index.this, "Roboto-Regular"));
            title.setText(rowData.getTitle());

            return convertView;
        }
    }


    /**
     * Pairs the indented display title with the EPUB resource whose href the click handler uses.
     */
    private class RowData {
        private String title;
        private Resource resource;

        public RowData() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Resource getResource() {
            return resource;
        }

        public void setResource(Resource resource) {
            this.resource = resource;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The hashCode ties this close event to the open event of the same activity instance.
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "closeScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUsageTrackAPI.initTracker(this);
        AppUsageTrackAPI.trackScreenView(TAG, "" + this.hashCode(), System.currentTimeMillis(), "openScreen");
    }
}
