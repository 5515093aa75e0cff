// A stand-in for cnblogs.com's servers, for tests and the demo launch: the open API's Atom feeds and
// body documents at wcf.open.cnblogs.com, written from StubData.
package com.symevo.cnblogs.stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Feeds {
    static final String ATOM = "http://www.w3.org/2005/Atom";
    private final StubData data;

    Feeds(StubData data) { this.data = data; }

    static String iso(LocalDateTime t) { return t.atOffset(StubData.ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Plain text of an HTML body, at most 120 characters. */
    static String summary(String html) {
        String text = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 120 ? text.substring(0, 120) + "..." : text;
    }

    static String el(String name, Object value) { return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">"; }

    private static String feed(String title, String id, String head, List<String> entries) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"" + ATOM + "\">")
                .append("<title type=\"text\">").append(esc(title)).append("</title>").append(el("id", id))
                .append(el("updated", iso(StubData.now()))).append(head);
        for (String e : entries) sb.append('\n').append(e);
        return sb.append("\n</feed>").toString();
    }

    private static String link(String href) { return "<link rel=\"alternate\" href=\"" + esc(href) + "\"/>"; }

    private String postEntry(StubData.Post p) {
        StubData.Person a = data.person(p.blogapp);
        return "<entry>" + el("id", p.id) + "<title type=\"text\">" + esc(p.title) + "</title>"
                + "<summary type=\"text\">" + esc(summary(p.body)) + "</summary>" + el("published", iso(p.published))
                + el("updated", iso(p.published)) + "<author>" + el("name", a.nickname) + el("uri", a.blogUrl())
                + el("avatar", a.avatar()) + "</author>" + link(a.blogUrl() + "p/" + p.id + ".html")
                + el("blogapp", p.blogapp) + el("diggs", p.diggs) + el("views", p.views)
                + el("comments", data.comments(false, p.id).size()) + "</entry>";
    }

    private List<String> postEntries(List<StubData.Post> posts) {
        List<String> out = new ArrayList<>();
        for (StubData.Post p : posts) out.add(postEntry(p));
        return out;
    }

    String homeFeed(int page, int size) {
        return feed("博客园", "http://www.cnblogs.com/", link("http://www.cnblogs.com/"),
                postEntries(CnblogsStubServer.page(data.posts(null), page, size)));
    }

    String topViewed(int count) {
        List<StubData.Post> all = data.posts(null);
        all.sort(Comparator.comparingInt((StubData.Post p) -> p.views).reversed());
        return feed("博客园_48小时阅读排行", "http://www.cnblogs.com/", link("http://www.cnblogs.com/"),
                postEntries(CnblogsStubServer.page(all, 1, count)));
    }

    String userFeed(StubData.Person p, int page, int size) {
        String head = link(p.blogUrl()) + el("logo", p.avatar()) + el("postcount", data.postCount(p.blogapp))
                + "<author>" + el("name", p.nickname) + el("uri", p.blogUrl()) + "</author>";
        return feed(p.title, p.blogUrl(), head, postEntries(CnblogsStubServer.page(data.posts(p.blogapp), page, size)));
    }

    String postBody(StubData.Post p) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                + esc(p.body) + "</string>";
    }

    private String bloggerFeed(String title, List<StubData.Person> people) {
        List<String> entries = new ArrayList<>();
        for (StubData.Person p : people) {
            entries.add("<entry>" + el("id", p.id) + "<title type=\"text\">" + esc(p.title) + "</title>"
                    + el("updated", iso(data.updated(p))) + link(p.blogUrl()) + el("blogapp", p.blogapp)
                    + el("avatar", p.avatar()) + el("postcount", data.postCount(p.blogapp)) + "</entry>");
        }
        return feed(title, "http://www.cnblogs.com/", link("http://www.cnblogs.com/"), entries);
    }

    /** Bloggers by post count, most first. */
    String recommended(int page, int size) {
        List<StubData.Person> all = new ArrayList<>(data.people.values());
        all.sort(Comparator.comparingInt((StubData.Person p) -> data.postCount(p.blogapp)).reversed());
        return bloggerFeed("博客园_推荐博客", CnblogsStubServer.page(all, page, size));
    }

    /** Bloggers whose blogapp or blog title holds the key, ignoring case. */
    String search(String key) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        List<StubData.Person> found = new ArrayList<>();
        for (StubData.Person p : data.people.values()) {
            if (!k.isEmpty() && (p.blogapp.toLowerCase(Locale.ROOT).contains(k) || p.title.toLowerCase(Locale.ROOT).contains(k))) found.add(p);
        }
        return bloggerFeed("博客园_找找看", found);
    }

    String newsFeed(int page, int size) {
        List<String> entries = new ArrayList<>();
        for (StubData.News n : CnblogsStubServer.page(data.news(), page, size)) {
            entries.add("<entry>" + el("id", n.id) + "<title type=\"text\">" + esc(n.title) + "</title>"
                    + "<summary type=\"text\">" + esc(summary(n.body)) + "</summary>" + el("published", iso(n.published))
                    + el("updated", iso(n.published)) + link("http://news.cnblogs.com/n/" + n.id + "/") + el("diggs", 0)
                    + el("views", n.views) + el("comments", data.comments(true, n.id).size()) + el("topic", n.topic)
                    + el("topicIcon", topicIcon(n)) + el("sourceName", n.source) + "</entry>");
        }
        return feed("博客园新闻频道", "http://news.cnblogs.com/", link("http://news.cnblogs.com/"), entries);
    }

    static String topicIcon(StubData.News n) { return "http://images0.cnblogs.com/news_topic/" + n.topic + ".png"; }

    /** The news item with its neighbours in time (PrevNews older, NextNews newer; empty at the ends). */
    String newsBody(StubData.News n) {
        List<StubData.News> all = data.news();
        int i = all.indexOf(n);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewsBody>" + el("Title", n.title) + el("SourceName", n.source)
                + el("SubmitDate", iso(n.published)) + el("Content", n.body) + el("ImageUrl", topicIcon(n))
                + el("PrevNews", i + 1 < all.size() ? String.valueOf(all.get(i + 1).id) : "")
                + el("NextNews", i > 0 ? String.valueOf(all.get(i - 1).id) : "")
                + el("CommentCount", data.comments(true, n.id).size()) + "</NewsBody>";
    }
}
