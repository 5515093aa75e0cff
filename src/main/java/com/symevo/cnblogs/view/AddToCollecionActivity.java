/*
 * Form screen that sends a link with title, tags and summary to a web endpoint. The url and title
 * fields come prefilled from the intent, and the confirm button or the OK menu item copies all
 * four fields into a CollectForm posted on EventBus. onEventAsync takes it on a background thread,
 * POSTs a JSON body and posts a CollectResult back, which onEventMainThread shows as a toast,
 * closing the screen on success. Events reach this activity only while it is registered, between
 * onStart and onStop.
 */
package com.symevo.cnblogs.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import butterknife.Bind;
import butterknife.ButterKnife;

import com.symevo.cnblogs.R;
import com.symevo.cnblogs.rest.HttpHelper;

import net.symevo.support.util.Toaster;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToCollecionActivity extends BaseActivity {
    @Bind(R.id.edt_input_url)
    EditText mUrlView;
    @Bind(R.id.edt_title)
    EditText mTitleView;
    @Bind(R.id.edt_tag)
    EditText mTagView;
    @Bind(R.id.edt_summary)
    EditText mSummaryView;
    @Bind(R.id.btn_confirm)
    Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.collect_form);
        // Must come after setContentView, because binding looks the ids up in the layout just
        // inflated.
        ButterKnife.bind(this);
        mUrlView.setText(getIntent().getStringExtra("url"));
        mTitleView.setText(getIntent().getStringExtra("title"));
        mConfirmBtn.setOnClickListener(new CollectClickListener(this));
        // Focus goes to tags, the first field that the intent does not fill.
        mTagView.requestFocus();
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the register call in onStart; a result posted after this point is not delivered
        // here, so the screen stays open.
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this on a background thread, so the blocking HTTP call below stays off the
     * main thread.
     */
    public void onEventAsync(CollectForm form) {
        HttpPost post = new HttpPost("http://wz.cnblogs.com/ajax/wz/AddWzlink");
        post.addHeader("Accept", "text/plain, */*; q=0.01");
        post.addHeader("Accept-Encoding", "gzip,deflate");
        post.addHeader("Accept-Language", "en-US,en;q=0.8,de;q=0.6,th;q=0.4,zh-CN;q=0.2");
        post.addHeader("Content-Type", "application/json; charset=UTF-8");
        post.addHeader("Origin", "http://home.cnblogs.com");
        // values are quoted and escaped so that user input cannot break the JSON body
        String bodyFormat = "{\"wzLinkId\":0,\"url\":%s,\"title\":%s,\"tags\":%s,\"summary\":%s,\"isPublic\": 1,\"linkType\":1}";
        String body = String.format(bodyFormat, JSONObject.quote(form.url), JSONObject.quote(form.title),
                JSONObject.quote(form.tags), JSONObject.quote(form.summary));
        // The body goes out as raw bytes; the Content-Type header above names JSON in UTF-8.
        post.setEntity(new ByteArrayEntity(body.getBytes()));
        String json = HttpHelper.execute(post);
        // If the response is not valid JSON, the result keeps success false and a null response,
        // with the failure message.
        CollectResult result = new CollectResult();
        try {
            JSONObject reply = new JSONObject(json);
            // Missing keys fall back to false and to the failure text, so a reply of
            // {"success":true} gives success with that default message, and
            // {"success":false,"message":"x"} toasts x and keeps the form open.
            result.success = reply.optBoolean("success", false);
            result.message = reply.optString("message", "接口请求异常，收藏失败！");
            result.response = json;
        } catch (JSONException e) {
            e.printStackTrace();
            result.message = "接口请求异常，收藏失败！";
        }
        // Posted from the background thread; the main-thread handler below picks it up.
        EventBus.getDefault().post(result);
    }


    /**
     * Only a successful save closes the form; on failure the typed input stays for another try.
     */
    public void onEventMainThread(CollectResult result) {
        Toaster.makeText(this, result.message, Toast.LENGTH_SHORT).show();
        if (result.success) {
            finish();
        }
    }

    /**
     * Outcome of one request; response keeps the raw reply text and is set only when the reply
     * parsed as JSON.
     */
    static final class CollectResult {
        boolean success;
        String message;
        String response;
    }

    /**
     * Copy of the four inputs taken on the main thread at click time, so the background handler
     * never reads the views.
     */
    static final class CollectForm {
        String url;
        String title;
        String tags;
        String summary;
    }

    /**
     * Reads the four fields into a CollectForm and posts it for onEventAsync.
     */
    static final class CollectClickListener implements View.OnClickListener {
        final AddToCollecionActivity activity;

        CollectClickListener(AddToCollecionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            CollectForm form = new CollectForm();
            form.url = activity.mUrlView.getText().toString();
            form.title = activity.mTitleView.getText().toString();
            form.tags = activity.mTagView.getText().toString();
            form.summary = activity.mSummaryView.getText().toString();
            EventBus.getDefault().post(form);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_collect_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_ok:
                // Reuses the button's listener, so the menu item and the button submit the same
                // way.
                mConfirmBtn.performClick();
                break;
            default:
                handled =  super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
