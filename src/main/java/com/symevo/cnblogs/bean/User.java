/*
 * Holds a user's blog name, nickname and id, filled either by cutting them out of a page's HTML or
 * by reading a Parcel. Only blogApp, nickname and userId cross a Parcel, in that order, so
 * avatarUrl and homeUrl come back null after unparceling.
 */
package com.symevo.cnblogs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{

    public String blogApp;
    public String nickname;
    public String userId;
    public String avatarUrl;
    public String homeUrl;

    /**
     * Slices by fixed markers: blogApp lies between the first "/u/" and the first "/\">", nickname
     * between that marker and the first "</a>", and userId between the hidden span tag and
     * "</span>')". A missing marker gives index -1, and substring then throws, so the HTML must
     * contain all of them in that order.
     */
    public static User parseFromHtml(String html){
        String blogApp = html.substring(html.indexOf("/u/") + 3, html.indexOf("/\">"));

        String nickname = html.substring(html.indexOf("/\">") + 3, html.indexOf("</a>"));

        String userIdDiv = "<span id=\"current_spaceId\" style=\"display:none\">";
        String userId = html.substring(html.indexOf(userIdDiv) + userIdDiv.length(), html.indexOf("</span>')"));

        User user = new User();
        user.blogApp = blogApp;
        user.nickname = nickname;
        user.userId = userId;
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(blogApp);
        parcel.writeString(nickname);
        parcel.writeString(userId);
    }

    public User(){}
    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every value into the wrong field.
     */
    private User(Parcel parcel){
        blogApp = parcel.readString();
        nickname = parcel.readString();
        userId = parcel.readString();
    }

    /**
     * CREATOR delegates to the helpers below, which build User and User[].
     */
    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User createFromParcel(Parcel parcel) {
            return createUser(parcel);
        }


        @Override
        public User[] newArray(int i) {
            return createUserArray(i);
        }

        public User createUser(Parcel parcel){
            return new User(parcel);
        }

        public User[] createUserArray(int size){
            return new User[size];
        }
    };
}
