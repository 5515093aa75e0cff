/*
 * Shows a bottom dialog with a grid of installed apps that accept an ACTION_SEND intent and belong
 * to a fixed set of packages, then sends the shared content to the one tapped. The Builder puts
 * text, stream uri and mime type into the arguments, and onCreate reads them back.
 * onActivityCreated restarts the loader, whose background query filters the package manager's
 * results. onLoadFinished copies those results into resolveInfos, which backs the adapter. A tap
 * builds an explicit intent for that activity, starts it and dismisses the dialog; an empty result
 * shows a toast and dismisses instead.
 */
package com.symevo.cnblogs.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symevo.cnblogs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 指定目标应用分享对话框。 使用
 * {@link com.symevo.cnblogs.widget.ShareDialogFragment.Builder#show()} 来显示.
 */
public class ShareDialogFragment extends ThemedDialogFragment implements LoaderManager.LoaderCallbacks<List<ResolveInfo>>,
    AdapterView.OnItemClickListener {
  /**
   * Matched as substrings of each candidate's package name, so any package whose name contains one
   * of these entries also matches.
   */
  private static final String[] targetPackages = new String[] { "com.tencent.mm",
      "com.tencent.mobileqq", "com.twitter.android", "com.facebook.katana", "com.qzone",
      "im.yixin", "com.tencent.WBlog", "com.sina.weibo", "com.renren.mobile.android" };

  CharSequence text;
  String mimeType;
  Uri streamUri;

  /**
   * Backing list for the adapter, filled in place by onLoadFinished and cleared by onLoaderReset,
   * so the adapter keeps reading the same instance.
   */
  List<ResolveInfo> resolveInfos = new ArrayList<>();
  BaseAdapter adapter = new BaseAdapter() {
    @Override
    public Object getItem(int i) {
      return getResolveInfo(i);
    }

    @Override
    public int getCount() {
      return resolveInfos.size();
    }

    public ResolveInfo getResolveInfo(int i) {
      return resolveInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The id equals the position, which onItemClick relies on when it indexes resolveInfos by
      // id.
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // Cells are built in code once and reused through the holder stored in the tag; a recycled
      // view goes straight to binding.
      ViewHolder holder = null;
      if (view == null) {
        holder = new ViewHolder();
        view = new LinearLayout(getActivity());
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) view).setGravity(Gravity.CENTER);
        view.setPadding(5, 5, 5, 5);
        holder.icon = new ImageView(getActivity());
        holder.icon.setId(R.id.share_icon);
        holder.icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.icon.setScaleType(ImageView.ScaleType.CENTER);
        holder.icon.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.share_item_width));
        holder.icon.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.share_item_width));

        holder.label = new TextView(getActivity());
        holder.label.setId(R.id.share_label);
        holder.label.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.label.setSingleLine(true);

        ((LinearLayout) view).addView(holder.icon);
        ((LinearLayout) view).addView(holder.label);
        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }
      ResolveInfo resolveInfo = getResolveInfo(i);
      // Icon and label are loaded from the package manager on every bind, on the main thread.
      if (resolveInfo != null) {
        holder.icon.setImageDrawable(resolveInfo.loadIcon(getActivity().getPackageManager()));
        holder.label.setText(resolveInfo.loadLabel(getActivity().getPackageManager()));
      }
      return view;
    }
  };

  // reads the shared text, stream and mime type from the arguments
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    text = getArguments().getCharSequence(Intent.EXTRA_TEXT);
    streamUri = getArguments().getParcelable(Intent.EXTRA_STREAM);
    mimeType = getArguments().getString("type");
    // Without a stream, the mime type is forced to text/plain, overriding whatever the Builder
    // set.
    if (streamUri == null) {
      mimeType = "text/plain";
    }
  }

  // loader that queries the supported share targets
  @Override
  public Loader<List<ResolveInfo>> onCreateLoader(int i, Bundle bundle) {
    // Queries off the main thread. deliverResult goes through deliverTargets, so results reach the
    // callbacks only while the loader is started.
    return new AsyncTaskLoader<List<ResolveInfo>>(getActivity()) {
      @Override
      public void deliverResult(List<ResolveInfo> data) {
        deliverTargets(data);
      }

      @Override
      public List<ResolveInfo> loadInBackground() {
        return queryShareTargets();
      }

      @Override
      protected void onStartLoading() {
        super.onStartLoading();
        // Forces a fresh query every time loading starts, since no result is kept between starts.
        forceLoad();
      }

      public List<ResolveInfo> queryShareTargets() {
        // Asks for every activity that handles ACTION_SEND with the current mime type, then keeps
        // those whose package name contains a target entry. The inner break stops one activity
        // from being added twice.
        List<ResolveInfo> resolveInfos = ShareDialogFragment.this.getActivity().getPackageManager()
            .queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(mimeType), 0);
        ArrayList<ResolveInfo> results = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
          for (String packageName : targetPackages) {
            if (resolveInfo.activityInfo.packageName.contains(packageName)) {
              results.add(resolveInfo);
              break;
            }
          }
        }
        return results;
      }

      public void deliverTargets(List<ResolveInfo> data) {
        // Data is forwarded only when isStarted() returns true.
        if (isStarted()) super.deliverResult(data);
      }

      @Override
      protected void onReset() {
        super.onReset();
        // Reset also stops the loader, which cancels any query in flight.
        onStopLoading();
      }

      @Override
      protected void onStopLoading() {
        super.onStopLoading();
        // Cancels the running background load whenever the loader stops.
        cancelLoad();
      }
    };
  }

  // shows the loaded targets, or closes the dialog when none match
  @Override
  public void onLoadFinished(Loader<List<ResolveInfo>> loader, List<ResolveInfo> resolveInfos) {
    // A null result is handled like an empty one: a toast is shown, and dismiss() runs 200 ms later.
    if (resolveInfos == null || resolveInfos.isEmpty()) {
      Toast.makeText(getActivity(), R.string.no_matched_share_target, Toast.LENGTH_SHORT).show();
      // dismiss after a short delay
      getView().postDelayed(new Runnable() {
        @Override
        public void run() {
          dismiss();
        }
      }, 200);
    } else {
      // Copies into the existing list instead of keeping the loader's list, then tells the grid to
      // redraw.
      this.resolveInfos.clear();
      this.resolveInfos.addAll(resolveInfos);
      adapter.notifyDataSetChanged();
    }
  }

  // clears the targets when the loader is reset
  @Override
  public void onLoaderReset(Loader<List<ResolveInfo>> loader) {
    resolveInfos.clear();
    adapter.notifyDataSetChanged();
  }

  // grid of share targets
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Four-column grid that uses this fragment as its click listener and is backed by the shared
    // adapter.
    GridView gv = new GridView(getActivity());
    gv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    gv.setPadding(10, 10, 10, 10);
    gv.setNumColumns(4);
    gv.setOnItemClickListener(this);
    TextView emptyText = new TextView(getActivity());
    emptyText.setGravity(Gravity.CENTER);
    emptyText.setText(R.string.loading);
    // While the adapter is empty, the grid shows this loading text; a load with no matches never
    // fills it, and the dialog closes instead.
    gv.setEmptyView(emptyText);
    gv.setAdapter(adapter);
    return gv;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Indexing by id works because getItemId returns the position unchanged.
    ResolveInfo resolveInfo = resolveInfos.get((int) id);
    if (resolveInfo != null) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.setType(mimeType);
      if (streamUri != null) {
        intent.putExtra(Intent.EXTRA_STREAM, streamUri);
      }
      intent.putExtra(Intent.EXTRA_TEXT, text);
      intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
          resolveInfo.activityInfo.name));
      // FORWARD_RESULT passes any result target of the current activity on to the started one.
      intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
      // This second setComponent replaces the one above, so the intent targets the activity name
      // under the applicationInfo package name.
      intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
          resolveInfo.activityInfo.name));
      startActivity(intent); // start
      // close the dialog
      dismiss();
    }
  }

  // starts loading the share targets
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // restartLoader discards any earlier loader with id 0, so each creation queries afresh. It
    // runs after super, which styles the dialog window.
    getLoaderManager().restartLoader(0, null, this);
  }

  /**
   * Holds a cell's icon and label so getView avoids lookups when a view is reused.
   */
  static class ViewHolder {
    ImageView icon;
    TextView label;
  }

  // 创建者
  public static class Builder {

    private CharSequence text;
    private String mimeType;
    private Uri streamUri;
    private Activity activity;
    /**
     * Set only by show(), and holds the fragment created last.
     */
    ShareDialogFragment fragment;

    /**
     * Private, so instances come only from from(activity).
     */
    private Builder(Activity activity) {
      this.activity = activity;
    }

    /**
     * init target activity where the share dialog will show above.
     */
    public static Builder from(Activity activity) {
      return new Builder(activity);
    }

    /**
     * share text content
     */
    public Builder setText(CharSequence text) {
      this.text = text;
      return this;
    }

    /**
     * share content mime type
     */
    public Builder setMimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    /**
     * share stream content
     */
    public Builder setStreamUri(Uri streamUri) {
      this.streamUri = streamUri;
      return this;
    }

    /**
     * Argument keys must match the ones onCreate(Bundle) reads. Nothing is shown unless the activity is
     * a FragmentActivity that is not finishing. The tag is "share".
     */
    public void show() {
      fragment = new ShareDialogFragment();
      // Null values are stored too; onCreate then sees a null stream and falls back to text/plain.
      Bundle bundle = new Bundle();
      bundle.putCharSequence(Intent.EXTRA_TEXT, text);
      bundle.putParcelable(Intent.EXTRA_STREAM, streamUri);
      bundle.putString("type", mimeType);
      fragment.setArguments(bundle);
      if (activity instanceof FragmentActivity) {
        if (!activity.isFinishing()) {
          fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "share");
        }
      }
    }
  }
}
