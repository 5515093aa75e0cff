/*
 * Builds each XML-RPC request by hand as a string, posts it with HttpHelper, parses the reply with
 * DOM and converts it back into plain Java values. encode turns Booleans, Lists and Maps into
 * XML-RPC boolean, array and struct, and everything else into an escaped string; decode maps the
 * reply's types back. Both public calls first resolve the blog id through getBlogId. That id is
 * cached after its first successful lookup, so an instance fetches it once as long as that lookup
 * succeeds.
 */
package com.symevo.cnblogs.account;

import com.symevo.cnblogs.rest.HttpHelper;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The user's blog through its MetaWeblog XML-RPC endpoint, signed with the user's name and
 * password; the login name is the blog's name in the endpoint URL. A fault comes back as an
 * IOException holding the server's faultString.
 */
public class BlogAccount {
    /**
     * The user name is appended to this base for every request.
     */
    private static final String ENDPOINT = "http://rpc.cnblogs.com/metaweblog/";

    private final String userName;
    private final String password;
    /**
     * Null until getBlogId first succeeds; after that it is reused.
     */
    private String blogId;

    private BlogAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public static BlogAccount create(String userName, String password) {
        return new BlogAccount(userName, password);
    }

    /**
     * The titles of the blog's categories, in the server's order.
     */
    public List<String> getCategories() throws IOException {
        List<String> titles = new ArrayList<String>();
        // The reply must be an array of structs, or a ClassCastException is thrown rather than an
        // IOException. A category without a title is added as the text "null".
        for (Object category : (List<?>) call("metaWeblog.getCategories", getBlogId(), userName, password)) {
            titles.add(String.valueOf(((Map<?, ?>) category).get("title")));
        }
        return titles;
    }

    /**
     * Publishes the post, or keeps it as a draft when publish is false; returns the new post's id.
     */
    public String newPost(String title, String content, List<String> categories, String tags, boolean publish) throws IOException {
        // A LinkedHashMap keeps the members in this insertion order in the encoded struct.
        Map<String, Object> post = new LinkedHashMap<String, Object>();
        post.put("title", title);
        post.put("description", content);
        // The list is encoded as an XML-RPC array of strings; a null tags value is sent as the
        // string "null".
        post.put("categories", categories);
        post.put("mt_keywords", tags);
        // publish is sent as boolean 1 or 0. The returned id is turned into text whatever its
        // XML-RPC type, so an int 123 becomes "123".
        return String.valueOf(call("metaWeblog.newPost", getBlogId(), userName, password, post, publish));
    }

    /**
     * The id of the user's first blog, asked once.
     */
    private String getBlogId() throws IOException {
        if (blogId == null) {
            List<?> blogs = (List<?>) call("blogger.getUsersBlogs", "", userName, password);
            // Only the first blog is used. An empty list throws IndexOutOfBoundsException, which
            // is not an IOException.
            blogId = String.valueOf(((Map<?, ?>) blogs.get(0)).get("blogid"));
        }
        return blogId;
    }

    private Object call(String method, Object... params) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>")
                .append(method).append("</methodName><params>");
        for (Object param : params) {
            sb.append("<param><value>").append(encode(param)).append("</value></param>");
        }
        sb.append("</params></methodCall>");
        HttpPost post = new HttpPost(ENDPOINT + userName);
        post.addHeader("Content-Type", "text/xml; charset=UTF-8");
        post.setEntity(new ByteArrayEntity(sb.toString().getBytes("UTF-8")));
        String reply = HttpHelper.execute(post);
        // A null reply is reported as an IOException naming the method.
        if (reply == null) {
            throw new IOException(method + " failed");
        }
        Element root;
        try {
            // Parse errors are rewrapped as IOException, so callers handle a single checked
            // exception type.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(reply))).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(method + ": " + e.getMessage());
        }
        // A fault reply carries a struct, and its faultString member becomes the exception
        // message.
        Element fault = child(root, "fault");
        if (fault != null) {
            throw new IOException(String.valueOf(((Map<?, ?>) decode(child(fault, "value"))).get("faultString")));
        }
        // A normal reply has the shape methodResponse/params/param/value; only the first param is
        // read.
        return decode(child(child(child(root, "params"), "param"), "value"));
    }

    private static String encode(Object value) {
        if (value instanceof Boolean) {
            // For example, true becomes <boolean>1</boolean> and false becomes
            // <boolean>0</boolean>.
            return "<boolean>" + ((Boolean) value ? 1 : 0) + "</boolean>";
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof List) {
            sb.append("<array><data>");
            for (Object item : (List<?>) value) {
                sb.append("<value>").append(encode(item)).append("</value>");
            }
            return sb.append("</data></array>").toString();
        }
        if (value instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
                sb.append("<member><name>").append(member.getKey()).append("</name><value>")
                        .append(encode(member.getValue())).append("</value></member>");
            }
            return sb.append("</struct>").toString();
        }
        String text = String.valueOf(value);
        // Numbers and any other non-collection values are also sent as strings, so 5 becomes
        // <string>5</string>. The & is replaced first so that the entities added for < and > are
        // not escaped a second time.
        return "<string>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
    }

    /**
     * A value as a String, Integer, Boolean, List or Map; other types come back as their text.
     */
    private static Object decode(Element value) {
        Element typed = child(value, null);
        // A value with no type element is a string by XML-RPC's default, so its raw text is
        // returned.
        if (typed == null) {
            return value.getTextContent();
        }
        String type = typed.getTagName();
        if (type.equals("int") || type.equals("i4")) {
            // Whitespace around the number is trimmed first; a non-numeric body throws
            // NumberFormatException.
            return Integer.valueOf(typed.getTextContent().trim());
        } else if (type.equals("boolean")) {
            // Only the exact text 1 reads as true; 0 or anything else reads as false.
            return "1".equals(typed.getTextContent().trim());
        } else if (type.equals("array")) {
            List<Object> items = new ArrayList<Object>();
            for (Node n = child(typed, "data").getFirstChild(); n != null; n = n.getNextSibling()) {
                // The instanceof check skips the whitespace text nodes between value elements.
                if (n instanceof Element) {
                    items.add(decode((Element) n));
                }
            }
            return items;
        } else if (type.equals("struct")) {
            Map<String, Object> members = new LinkedHashMap<String, Object>();
            for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    // A later member with the same name overwrites the earlier one in the map.
                    members.put(child((Element) n, "name").getTextContent().trim(), decode(child((Element) n, "value")));
                }
            }
            return members;
        }
        // Types such as string, double, dateTime.iso8601 and base64 fall through to here and come
        // back as raw text.
        return typed.getTextContent();
    }

    /**
     * The first child element with the name, or the first of any name when name is null.
     */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
