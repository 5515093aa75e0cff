// A stand-in for cnblogs.com's servers, for tests and the demo launch: the in-memory data it serves,
// seeded from seed.txt (people, posts, news, follows, comments, collected links) and changed by requests.
package com.symevo.cnblogs.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the stub's people, posts, news, comments, collected links and sign-in sessions in memory,
 * loaded by the constructor from seed lines of the form kind|fields and then changed by requests.
 * Each line is split with a fixed limit, so the last field keeps any '|'; a follow line looks its
 * person up in the people map, so that person's line must come earlier or the lookup gives null
 * and the load fails. Every accessor is synchronized on the instance, and the lists they return
 * are new lists, though they hold the same mutable objects. Published post and news lists sort
 * newest first, with the higher id first on equal times, and drafts are left out. New post ids are
 * the highest existing id plus one, comment ids are the comment count plus one, and sessions map a
 * random 32-character uppercase token to a blogapp.
 */
final class StubData {
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter SEED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class Person {
        int id;
        String blogapp, nickname, title, password;
        LocalDateTime joined;
        List<String> categories, followees;
        String avatar() { return "http://pic.cnblogs.com/avatar/" + blogapp + ".png"; }
        String blogUrl() { return "http://www.cnblogs.com/" + blogapp + "/"; }
    }

    static final class Post {
        int id, views, diggs;
        String blogapp, title, body, tags = "";
        List<String> categories;
        LocalDateTime published;
        boolean draft;
    }

    static final class News {
        int id, views;
        String source, topic, title, body;
        LocalDateTime published;
    }

    static final class Comment {
        int id, postId;
        boolean news;
        String author, body;
        LocalDateTime date;
    }

    static final class Link {
        String owner, url, title, tags, summary;
        LocalDateTime date;
    }

    final Map<String, Person> people = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Link> links = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>();

    /** Lines: kind|field|field|...; '#' starts a comment line. The last field may hold '|'. */
    StubData(Reader seed) throws IOException {
        BufferedReader in = new BufferedReader(seed);
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String kind = line.substring(0, line.indexOf('|'));
            String rest = line.substring(kind.length() + 1);
            if (kind.equals("person")) {
                String[] f = rest.split("\\|", 7);
                Person p = new Person();
                p.id = Integer.parseInt(f[0]);
                p.blogapp = f[1];
                p.nickname = f[2];
                p.title = f[3];
                p.joined = time(f[4] + " 00:00");
                p.password = f[5];
                p.categories = list(f[6]);
                p.followees = new ArrayList<>();
                people.put(p.blogapp, p);
            } else if (kind.equals("follow")) {
                String[] f = rest.split("\\|", 2);
                people.get(f[0]).followees.addAll(list(f[1]));
            } else if (kind.equals("post")) {
                String[] f = rest.split("\\|", 8);
                Post p = new Post();
                p.id = Integer.parseInt(f[0]);
                p.blogapp = f[1];
                p.published = time(f[2]);
                p.views = Integer.parseInt(f[3]);
                p.diggs = Integer.parseInt(f[4]);
                p.categories = list(f[5]);
                p.title = f[6];
                p.body = f[7];
                posts.add(p);
            } else if (kind.equals("news")) {
                String[] f = rest.split("\\|", 7);
                News n = new News();
                n.id = Integer.parseInt(f[0]);
                n.published = time(f[1]);
                n.views = Integer.parseInt(f[2]);
                n.source = f[3];
                n.topic = f[4];
                n.title = f[5];
                n.body = f[6];
                news.add(n);
            } else if (kind.equals("comment")) {
                String[] f = rest.split("\\|", 5);
                addComment(f[0].equals("news"), Integer.parseInt(f[1]), f[2], time(f[3]), f[4]);
            } else if (kind.equals("wz")) {
                String[] f = rest.split("\\|", 6);
                addLink(f[0], time(f[1]), f[2], f[3], f[4], f[5]);
            } else {
                throw new IOException("unknown seed line: " + line);
            }
        }
    }

    static LocalDateTime time(String s) { return LocalDateTime.parse(s, SEED_TIME); }

    static LocalDateTime now() { return LocalDateTime.now(ZONE).withNano(0); }

    static List<String> list(String s) {
        return s.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    synchronized Person person(String blogapp) { return blogapp == null ? null : people.get(blogapp); }

    /** The person whose name and password match, or null. People without a password cannot sign in. */
    synchronized Person check(String user, String pwd) {
        Person p = person(user);
        return p != null && !p.password.isEmpty() && p.password.equals(pwd) ? p : null;
    }

    synchronized String signIn(Person p) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(token, p.blogapp);
        return token;
    }

    synchronized Person session(String token) { return token == null ? null : person(sessions.get(token)); }

    /** Published posts, newest first; blogapp null means every blog. */
    synchronized List<Post> posts(String blogapp) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) if (!p.draft && (blogapp == null || p.blogapp.equals(blogapp))) out.add(p);
        out.sort(Comparator.comparing((Post p) -> p.published).thenComparing(p -> p.id).reversed());
        return out;
    }

    synchronized Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    synchronized List<News> news() {
        List<News> out = new ArrayList<>(news);
        out.sort(Comparator.comparing((News n) -> n.published).thenComparing(n -> n.id).reversed());
        return out;
    }

    synchronized News newsItem(int id) {
        for (News n : news) if (n.id == id) return n;
        return null;
    }

    synchronized Post addPost(Person author, String title, String body, List<String> categories, String tags, boolean publish) {
        Post p = new Post();
        for (Post o : posts) p.id = Math.max(p.id, o.id);
        p.id++;
        p.blogapp = author.blogapp;
        p.title = title;
        p.body = body;
        p.categories = categories;
        p.tags = tags;
        p.published = now();
        p.draft = !publish;
        posts.add(p);
        return p;
    }

    synchronized List<Comment> comments(boolean isNews, int postId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.news == isNews && c.postId == postId) out.add(c);
        return out;
    }

    synchronized Comment addComment(boolean isNews, int postId, String author, LocalDateTime date, String body) {
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.news = isNews;
        c.postId = postId;
        c.author = author;
        c.date = date;
        c.body = body;
        comments.add(c);
        return c;
    }

    synchronized int postCount(String blogapp) { return posts(blogapp).size(); }

    /** The latest post's time, or the join time for a blog without posts. */
    synchronized LocalDateTime updated(Person p) {
        List<Post> list = posts(p.blogapp);
        return list.isEmpty() ? p.joined : list.get(0).published;
    }

    synchronized List<Person> followers(String blogapp) {
        List<Person> out = new ArrayList<>();
        for (Person p : people.values()) if (p.followees.contains(blogapp)) out.add(p);
        return out;
    }

    synchronized List<Person> followees(String blogapp) {
        List<Person> out = new ArrayList<>();
        for (String b : people.get(blogapp).followees) out.add(people.get(b));
        return out;
    }

    /** A person's collected links, newest first. */
    synchronized List<Link> links(String owner) {
        List<Link> out = new ArrayList<>();
        for (Link l : links) if (l.owner.equals(owner)) out.add(0, l);
        return out;
    }

    synchronized void addLink(String owner, LocalDateTime date, String url, String title, String tags, String summary) {
        Link l = new Link();
        l.owner = owner;
        l.date = date;
        l.url = url;
        l.title = title;
        l.tags = tags;
        l.summary = summary;
        links.add(l);
    }

    /** How many people collected this url. */
    synchronized int linkUsers(String url) {
        java.util.Set<String> owners = new java.util.HashSet<>();
        for (Link l : links) if (l.url.equals(url)) owners.add(l.owner);
        return owners.size();
    }
}
