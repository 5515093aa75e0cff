package com.symevo.cnblogs.other;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.symevo.cnblogs.BackgroundTask;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds list adapters from xml adapter definitions (res/xml). The root {@code <adapter>} names the
 * row layout and the path of the row elements in the document ({@code selection="/feed/entry"});
 * each {@code <bind>} puts the value at a path inside a row ("title", "link/@href") into the view
 * "to" of the row (the row itself when "to" is absent): "as" is "string" (the TextView's text),
 * "tag" (the view's tag) or the name of a BinderCursorAdapter class.
 */
public class FeedAdapters {

    /**
     * Reads the value a binder shows from a cursor column.
     */
    public static class CursorViewBinder {
        public String read(Cursor cursor, int columnIndex) {
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Binds one column of a row to one view; a class named in a definition needs this constructor.
     */
    public abstract static class BinderCursorAdapter {
        protected final Context context;
        protected final CursorViewBinder binder;

        public BinderCursorAdapter(Context context, CursorViewBinder binder) {
            this.context = context;
            this.binder = binder;
        }

        public abstract boolean setViewValue(View view, Cursor cur, int columnIndex);
    }

    private static class ValueBinder extends BinderCursorAdapter {
        private final boolean asTag;

        ValueBinder(Context context, boolean asTag) {
            super(context, new CursorViewBinder());
            this.asTag = asTag;
        }

        @Override
        public boolean setViewValue(View view, Cursor cur, int columnIndex) {
            if (asTag) {
                view.setTag(binder.read(cur, columnIndex));
            } else {
                ((TextView) view).setText(binder.read(cur, columnIndex));
            }
            return true;
        }
    }

    /**
     * Builds the adapter of definition xmlId over the rows of uri and starts loading them; no
     * definition takes params.
     */
    public static FeedCursorAdapter loadAdapter(Context context, int xmlId, String uri, Object... params) {
        int layout = 0;
        String selection = null;
        List<String> columns = new ArrayList<>();
        List<Integer> viewIds = new ArrayList<>();
        List<BinderCursorAdapter> binders = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("adapter".equals(parser.getName())) {
                    layout = parser.getAttributeResourceValue(null, "layout", 0);
                    selection = parser.getAttributeValue(null, "selection");
                } else if ("bind".equals(parser.getName())) {
                    columns.add(parser.getAttributeValue(null, "from"));
                    viewIds.add(parser.getAttributeResourceValue(null, "to", 0));
                    binders.add(newBinder(context, parser.getAttributeValue(null, "as")));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad adapter definition " + xmlId, e);
        } finally {
            parser.close();
        }
        final FeedCursorAdapter adapter = new FeedCursorAdapter(context, layout, Uri.parse(uri), selection,
                columns.toArray(new String[columns.size()]), viewIds, binders);
        new BackgroundTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                return adapter.loadCursor();
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                adapter.changeCursor(cursor);
            }
        }.executeTask();
        return adapter;
    }

    private static BinderCursorAdapter newBinder(Context context, String as) throws Exception {
        if ("string".equals(as) || "tag".equals(as)) {
            return new ValueBinder(context, "tag".equals(as));
        }
        return (BinderCursorAdapter) Class.forName(as).getConstructor(Context.class, CursorViewBinder.class)
                .newInstance(context, new CursorViewBinder());
    }

    /**
     * Rows of an xml document read through XmlDocumentProvider, bound to the row layout.
     */
    public static class FeedCursorAdapter extends ResourceCursorAdapter {
        private final Uri uri;
        private final String selection;
        private final String[] columns;
        private final List<Integer> viewIds;
        private final List<BinderCursorAdapter> binders;

        FeedCursorAdapter(Context context, int layout, Uri uri, String selection, String[] columns,
                          List<Integer> viewIds, List<BinderCursorAdapter> binders) {
            super(context, layout, null, 0);
            this.uri = uri;
            this.selection = selection;
            this.columns = columns;
            this.viewIds = viewIds;
            this.binders = binders;
        }

        /**
         * Queries the rows; the document is fetched on the calling thread.
         */
        public Cursor loadCursor() {
            return mContext.getContentResolver().query(uri, columns, selection, null, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            for (int i = 0; i < columns.length; i++) {
                View target = viewIds.get(i) == 0 ? view : view.findViewById(viewIds.get(i));
                binders.get(i).setViewValue(target, cursor, cursor.getColumnIndexOrThrow(columns[i]));
            }
        }
    }
}
