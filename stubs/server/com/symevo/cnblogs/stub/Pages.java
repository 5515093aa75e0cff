// A stand-in for cnblogs.com's servers, for tests and the demo launch: the HTML pages of home, wz,
// news and passport.cnblogs.com, written from StubData.
package com.symevo.cnblogs.stub;

import static com.symevo.cnblogs.stub.Feeds.esc;

import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Builds the stub's HTML pages and snippets as strings, reading people, follows and collected
 * links from the shared StubData, so follower counts and link-collector counts reflect its state
 * at the moment of the call. The page helper wraps a title and body in a minimal UTF-8 document,
 * while loginInfo and newsComment return bare fragments without that wrapper; loginInfo's fragment
 * is a jQuery-style call that sets the user-info span. In collections, a link's tags are split on
 * ASCII commas, full-width commas or whitespace, and the summary and tag parts are omitted when
 * those fields are empty.
 */
final class Pages {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final StubData data;

    Pages(StubData data) { this.data = data; }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>";
    }

    String loginPage() {
        return page("用户登录 - 博客园", "<form id=\"signin\" method=\"post\" action=\"http://passport.cnblogs.com/user/signin\">"
                + "<input type=\"text\" id=\"tbUserName\" name=\"tbUserName\"/>"
                + "<input type=\"password\" id=\"tbPassword\" name=\"tbPassword\"/>"
                + "<input type=\"submit\" id=\"btnLogin\" value=\"登录\"/></form>");
    }

    /** The signed-in user's header snippet, in the shape User.parseFromHtml cuts. */
    String loginInfo(StubData.Person p) {
        return "$(\"#span_userinfo\").html('<a href=\"http://home.cnblogs.com/u/" + p.blogapp + "/\">" + esc(p.nickname)
                + "</a> · <a href=\"http://passport.cnblogs.com/logout.aspx\">退出</a>"
                + "<span id=\"current_spaceId\" style=\"display:none\">" + p.id + "</span>')";
    }

    String profile(StubData.Person p, Period age) {
        String ageText = (age.getYears() > 0 ? age.getYears() + "年" : "") + age.getMonths() + "个月";
        return page(p.nickname + "的主页 - 博客园", "<div id=\"user_profile_block\">"
                + "<img id=\"user_avatar\" class=\"img_avatar\" src=\"" + esc(p.avatar()) + "\" alt=\"" + esc(p.nickname) + "\"/>"
                + "<h1 id=\"user_name\" class=\"display_name\">" + esc(p.nickname) + "</h1>\n<ul class=\"user_profile\">"
                + "<li>园龄：<span id=\"join_time\" title=\"入园时间：" + p.joined.format(DAY) + "\">" + ageText + "</span></li>"
                + "<li>博客：<a href=\"" + p.blogUrl() + "\">" + p.blogUrl() + "</a></li></ul>\n<div id=\"follow_info\">"
                + "<a id=\"following_count\" href=\"/u/" + p.blogapp + "/followees/\">" + data.followees(p.blogapp).size() + "</a> 关注 "
                + "<a id=\"follower_count\" href=\"/u/" + p.blogapp + "/followers/\">" + data.followers(p.blogapp).size() + "</a> 粉丝"
                + "</div></div>");
    }

    /** One page of followers or followees; kind is "followers" or "followees". */
    String follows(StubData.Person owner, String kind, List<StubData.Person> people, int total) {
        StringBuilder sb = new StringBuilder("<h1>" + esc(owner.nickname) + (kind.equals("followers") ? "的粉丝" : "关注的人")
                + "(<span id=\"follow_total\">" + total + "</span>)</h1>\n<div class=\"avatar_list\"><ul>");
        for (StubData.Person p : people) {
            sb.append("\n<li><div class=\"avatar_pic\"><a href=\"/u/").append(p.blogapp).append("/\"><img src=\"").append(esc(p.avatar()))
                    .append("\" title=\"").append(esc(p.nickname)).append("\" alt=\"").append(esc(p.nickname)).append("\"/></a></div>")
                    .append("<div class=\"avatar_name\"><a href=\"/u/").append(p.blogapp).append("/\">").append(esc(p.nickname))
                    .append("</a></div></li>");
        }
        return page(owner.nickname + " - 博客园", sb.append("\n</ul></div>").toString());
    }

    /** The signed-in user's collected links (wz), newest first. */
    String collections(StubData.Person p) {
        StringBuilder sb = new StringBuilder("<h1>我的收藏</h1>\n<div id=\"wz_list\">");
        for (StubData.Link l : data.links(p.blogapp)) {
            sb.append("\n<div class=\"wz_item\"><div class=\"link_content\"><div class=\"url\"><a href=\"").append(esc(l.url))
                    .append("\" title=\"").append(esc(l.title)).append("\" target=\"_blank\">").append(esc(l.title)).append("</a></div>");
            if (!l.summary.isEmpty()) sb.append("<div class=\"summary\">").append(esc(l.summary)).append("</div>");
            sb.append("</div><div class=\"link_memo\"><span class=\"wz_item_count\">").append(data.linkUsers(l.url))
                    .append("</span> 人收藏 <span class=\"date\" title=\"").append(l.date.format(MINUTE)).append("\">")
                    .append(l.date.format(DAY)).append("</span>");
            if (!l.tags.isEmpty()) {
                sb.append(" <span class=\"tag\">");
                for (String t : l.tags.split("[,，\\s]+")) {
                    sb.append("<a href=\"http://wz.cnblogs.com/my/tag/").append(esc(t)).append("/\">").append(esc(t)).append("</a> ");
                }
                sb.append("</span>");
            }
            sb.append("</div></div>");
        }
        return page("我的收藏 - 博客园", sb.append("\n</div>").toString());
    }

    /** The reply to a news comment: the new comment as HTML, its body as sent. */
    String newsComment(StubData.Comment c, int floor) {
        StubData.Person a = data.person(c.author);
        return "<div class=\"comment_item\" id=\"comment_" + c.id + "\"><span class=\"comment_floor\">#" + floor + "</span> "
                + "<a class=\"comment_author\" href=\"http://home.cnblogs.com/u/" + a.blogapp + "/\">" + esc(a.nickname) + "</a> "
                + "<span class=\"comment_date\">" + c.date.format(MINUTE) + "</span><div class=\"comment_body\">" + c.body + "</div></div>";
    }
}
