// A stand-in for cnblogs.com's servers, for tests and the demo launch: the blogs' MetaWeblog XML-RPC
// endpoint (blogger.getUsersBlogs, metaWeblog.getCategories, metaWeblog.newPost) over StubData.
package com.symevo.cnblogs.stub;

import static com.symevo.cnblogs.stub.Feeds.esc;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class MetaWeblog {
    private final StubData data;

    MetaWeblog(StubData data) { this.data = data; }

    /** Answers one methodCall document with a methodResponse (a fault for bad input or a wrong password). */
    String call(byte[] body) {
        String method;
        List<Object> params = new ArrayList<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            method = child(root, "methodName").getTextContent().trim();
            Element list = child(root, "params");
            if (list != null) for (Element p : children(list)) params.add(value(child(p, "value")));
        } catch (Exception e) {
            return fault(-32700, "parse error: " + e.getMessage());
        }
        // The MetaWeblog API also defines calls such as metaWeblog.editPost, metaWeblog.getPost,
        // metaWeblog.getRecentPosts and metaWeblog.newMediaObject; this stub handles none of them
        // and answers each with a -32601 unknown-method fault.
        if (!method.equals("blogger.getUsersBlogs") && !method.equals("metaWeblog.getCategories") && !method.equals("metaWeblog.newPost")) {
            return fault(-32601, "unknown method " + method);
        }
        if (params.size() < 3 || (method.equals("metaWeblog.newPost") && (params.size() < 5 || !(params.get(3) instanceof Map)))) {
            return fault(-32602, "wrong parameters for " + method);
        }
        StubData.Person p = data.check(String.valueOf(params.get(1)), String.valueOf(params.get(2)));
        if (p == null) return fault(0, "用户名或密码错误");
        if (method.equals("blogger.getUsersBlogs")) {
            Map<String, Object> blog = new LinkedHashMap<>();
            blog.put("blogid", String.valueOf(p.id));
            blog.put("url", p.blogUrl());
            blog.put("blogName", p.title);
            List<Object> blogs = new ArrayList<>();
            blogs.add(blog);
            return reply(blogs);
        }
        if (method.equals("metaWeblog.getCategories")) {
            List<Object> cats = new ArrayList<>();
            for (int i = 0; i < p.categories.size(); i++) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("description", p.categories.get(i));
                c.put("title", p.categories.get(i));
                c.put("categoryid", String.valueOf(p.id * 100 + i));
                c.put("htmlUrl", p.blogUrl() + "category/" + (p.id * 100 + i) + ".html");
                c.put("rssUrl", p.blogUrl() + "category/" + (p.id * 100 + i) + ".rss");
                cats.add(c);
            }
            return reply(cats);
        }
        Map<?, ?> post = (Map<?, ?>) params.get(3);
        List<String> categories = new ArrayList<>();
        if (post.get("categories") instanceof List) for (Object c : (List<?>) post.get("categories")) categories.add(String.valueOf(c));
        StubData.Post added = data.addPost(p, str(post.get("title")), str(post.get("description")), categories,
                str(post.get("mt_keywords")), Boolean.TRUE.equals(params.get(4)));
        return reply(String.valueOf(added.id));
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    private static Element child(Element e, String name) {
        for (Element c : children(e)) if (c.getTagName().equals(name)) return c;
        return null;
    }

    /** A <value> as String, Integer, Boolean, Double, List or Map; an untyped value is a string. */
    private static Object value(Element v) {
        List<Element> typed = children(v);
        if (typed.isEmpty()) return v.getTextContent();
        Element t = typed.get(0);
        String text = t.getTextContent().trim();
        switch (t.getTagName()) {
            case "int": case "i4": return Integer.valueOf(text);
            case "boolean": return text.equals("1") || text.equalsIgnoreCase("true");
            case "double": return Double.valueOf(text);
            case "array": {
                List<Object> out = new ArrayList<>();
                for (Element e : children(child(t, "data"))) out.add(value(e));
                return out;
            }
            case "struct": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Element m : children(t)) out.put(child(m, "name").getTextContent().trim(), value(child(m, "value")));
                return out;
            }
            // XML-RPC also has dateTime.iso8601 and base64 values; this stub does not convert them
            // to a date or to decoded bytes, and returns their raw text instead.
            default: return t.getTextContent();
        }
    }

    /**
     * There is no branch for Double or for dates, so such a value would be written as an XML-RPC
     * <string>, not as <double> or <dateTime.iso8601>.
     */
    private static String write(Object o) {
        if (o instanceof Integer) return "<int>" + o + "</int>";
        if (o instanceof Boolean) return "<boolean>" + ((Boolean) o ? 1 : 0) + "</boolean>";
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("<array><data>");
            for (Object e : (List<?>) o) sb.append("<value>").append(write(e)).append("</value>");
            return sb.append("</data></array>").toString();
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append("<member><name>").append(esc(String.valueOf(e.getKey()))).append("</name><value>")
                        .append(write(e.getValue())).append("</value></member>");
            }
            return sb.append("</struct>").toString();
        }
        return "<string>" + esc(String.valueOf(o)) + "</string>";
    }

    private static String reply(Object o) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<methodResponse><params><param><value>" + write(o)
                + "</value></param></params></methodResponse>";
    }

    private static String fault(int code, String message) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("faultCode", code);
        f.put("faultString", message);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<methodResponse><fault><value>" + write(f) + "</value></fault></methodResponse>";
    }
}
