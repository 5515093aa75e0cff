/*
 * Answers query by downloading the document on the calling thread and streaming it through a pull
 * parser, tracking the current element path as a slash-joined string. A row starts when the path
 * equals the selection. It gains attribute values on start tags and element text on text events
 * inside it, and is added to a MatrixCursor when the selection element closes. Errors are logged
 * and the rows read so far are returned, so a failed fetch yields an empty cursor instead of an
 * exception. The write operations are not supported.
 */
package com.symevo.cnblogs.other;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Rows of an xml document: content://xmldocument/?url=... fetches the document at url; the
 * selection is the path of the row elements ("/feed/entry"), each projection column the path of a
 * value inside a row ("title", "author/name", "link/@href"). Column _id numbers the rows.
 */
public class XmlDocumentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Column 0 is _id, so projection column i is stored at index i + 1 of each row.
        String[] names = new String[projection.length + 1];
        names[0] = "_id";
        System.arraycopy(projection, 0, names, 1, projection.length);
        MatrixCursor cursor = new MatrixCursor(names);
        String url = uri.getQueryParameter("url");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding from the document itself.
                parser.setInput(connection.getInputStream(), null);
                String path = "";
                String[] row = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        // For example, inside <feed><entry><title> the path is /feed/entry/title;
                        // each end tag trims it back by one segment.
                        path += "/" + parser.getName();
                        if (path.equals(selection)) {
                            row = new String[names.length];
                            // _id is the number of rows already added, so rows are numbered 0, 1,
                            // 2 and so on.
                            row[0] = String.valueOf(cursor.getCount());
                        } else if (row != null && path.startsWith(selection + "/")) {
                            // At the start of <link> inside a row the prefix is "link/@", so a
                            // column "link/@href" takes that element's href attribute. Attributes
                            // of the row element itself never match.
                            String inRow = path.substring(selection.length() + 1) + "/@";
                            for (int i = 0; i < projection.length; i++) {
                                if (projection[i].startsWith(inRow)) {
                                    row[i + 1] = parser.getAttributeValue(null, projection[i].substring(inRow.length()));
                                }
                            }
                        }
                    } else if (event == XmlPullParser.TEXT && row != null && path.startsWith(selection + "/")) {
                        String inRow = path.substring(selection.length() + 1);
                        for (int i = 0; i < projection.length; i++) {
                            if (projection[i].equals(inRow)) {
                                // If the same element occurs twice in a row, the later text wins.
                                row[i + 1] = parser.getText();
                            }
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        if (path.equals(selection)) {
                            // Columns whose element never appeared stay null in the added row.
                            cursor.addRow(row);
                            row = null;
                        }
                        path = path.substring(0, path.lastIndexOf('/'));
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // A missing url parameter also ends up here, because new URL(null) throws; the cursor
            // is still returned.
            Log.w("XmlDocumentProvider", "Failed to read " + url, e);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "text/xml";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
