/*
 * Checks User.parseFromHtml against a script snippet of the shape it reads: a home link, a logout
 * link and a hidden space-id span.
 */
package com.symevo.cnblogs.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void parseFromHtmlCutsBlogAppNicknameAndId() {
        User user = User.parseFromHtml("$(\"#span_userinfo\").html('<a href=\"http://home.cnblogs.com/u/alice/\">Alice Wang</a>"
                + " · <a href=\"http://passport.cnblogs.com/logout.aspx\">退出</a>"
                + "<span id=\"current_spaceId\" style=\"display:none\">1001</span>')");
        // blogApp is the path segment after /u/, nickname is the link text, and userId is the
        // hidden span's text.
        assertEquals("alice", user.blogApp);
        assertEquals("Alice Wang", user.nickname);
        assertEquals("1001", user.userId);
    }
}
