package com.symevo.cnblogs.rest;

import android.content.Context;
import android.os.Bundle;

import com.symevo.cnblogs.util.AppUtils;
import com.symevo.cnblogs.util.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import retrofit.RetrofitError;

/**
 * Sign-in and the signed-in user's actions on the cnblogs web pages.
 */
public class AuthService {
    private static final String TAG = AuthService.class.getSimpleName();

    /**
     * Posts the passport form. The cookie store is emptied first, so only this reply's cookies
     * decide: "success" when it set .DottextCookie, else "failed".
     */
    public static String login(Context context, String userName, String pwd) {
        RestClient.getClient().getCookieStore().clear();
        HttpPost post = new HttpPost("http://passport.cnblogs.com/user/signin");
        try {
            post.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("tbUserName", userName), new BasicNameValuePair("tbPassword", pwd)), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "failed";
        }
        HttpHelper.execute(post);
        return AppUtils.saveCookies(context, RestClient.getClient().getCookieStore().getCookies());
    }

    /**
     * The reply is JSON whose IsSuccess tells the result; null when the request fails.
     */
    public static String postBlogComment(String blogapp, String postId, String content) {
        return postJson("http://www.cnblogs.com/mvc/PostComment/Add.aspx", "{\"blogApp\":" + JSONObject.quote(blogapp)
                + ",\"postId\":" + postId + ",\"body\":" + JSONObject.quote(content) + ",\"parentCommentId\":0}");
    }

    /**
     * The reply is the new comment as HTML; null when the request fails. The title comes escaped for
     * a JSON string already, so it goes in as it is.
     */
    public static String postNewsComment(String postId, String content, String title) {
        return postJson("http://news.cnblogs.com/Comment/InsertComment", "{\"ContentID\":" + postId + ",\"Content\":"
                + JSONObject.quote(content) + ",\"strComment\":\"\",\"parentCommentId\":0,\"title\":\"" + title + "\"}");
    }

    private static String postJson(String url, String json) {
        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "application/json; charset=UTF-8");
        post.setEntity(new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)));
        return HttpHelper.execute(post);
    }

    public static String getFollowers(String blogapp, int page) {
        return getFollowPage(blogapp, "followers", page);
    }

    public static String getFollowees(String blogapp, int page) {
        return getFollowPage(blogapp, "followees", page);
    }

    /**
     * "" when the page can't be had, which lists no one.
     */
    private static String getFollowPage(String blogapp, String follow, int page) {
        try {
            return RestClient.getHomeService().getFolloweesHtml(blogapp, follow, page);
        } catch (RetrofitError e) {
            Logger.warn(TAG, "get " + follow + " failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Reads the user's home page: int followers, int followees, String join_time (the age of the
     * account) and String avatar. The bundle is empty when the page can't be had.
     */
    public static Bundle fetchUserInfo(String blogapp) {
        Bundle bundle = new Bundle();
        String html = HttpHelper.execute(new HttpGet("http://home.cnblogs.com/u/" + blogapp + "/"));
        if (html != null) {
            Document page = Jsoup.parse(html);
            bundle.putInt("followers", AppUtils.parseIntOrDefault(page.select("#follower_count").text(), 0));
            bundle.putInt("followees", AppUtils.parseIntOrDefault(page.select("#following_count").text(), 0));
            bundle.putString("join_time", page.select("#join_time").text());
            bundle.putString("avatar", page.select("#user_avatar").attr("src"));
        }
        return bundle;
    }
}
