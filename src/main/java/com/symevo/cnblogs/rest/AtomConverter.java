package com.symevo.cnblogs.rest;

import com.symevo.cnblogs.pojo.Feed;
import com.symevo.cnblogs.util.AppUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.xml.parsers.DocumentBuilderFactory;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Reads replies by their content type. An XML reply asked for as a String gives the text of its
 * Content element, or else of its root (a post body is escaped HTML in a string element). An Atom
 * feed fills the Feed kind asked for: every element, and every attribute of a nested element
 * (link's href), sets the field of the same name; each entry becomes one item. Any other reply is
 * its text as is.
 */
class AtomConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            String mimeType = body.mimeType();
            if (type == String.class && (mimeType == null || !mimeType.contains("xml"))) {
                return AppUtils.readStream(body.in(), "UTF-8");
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(body.in()).getDocumentElement();
            if (type == String.class) {
                NodeList content = root.getElementsByTagNameNS("*", "Content");
                return (content.getLength() > 0 ? content.item(0) : root).getTextContent();
            }
            Class<?> feedType = (Class<?>) type;
            Feed feed = (Feed) feedType.newInstance();
            fill(feed, root);
            Class<?> itemType = (Class<?>) ((ParameterizedType) feedType.getGenericSuperclass()).getActualTypeArguments()[0];
            NodeList entries = root.getElementsByTagNameNS("*", "entry");
            for (int i = 0; i < entries.getLength(); i++) {
                Object item = itemType.newInstance();
                fill(item, (Element) entries.item(i));
                feed.getProperties().add(item);
            }
            return feed;
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    private static void fill(Object target, Element element) throws Exception {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            set(target, attributes.item(i));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                set(target, child);
            }
        }
    }

    private static void set(Object target, Node node) throws Exception {
        Field field = null;
        for (Class<?> c = target.getClass(); field == null && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(node.getLocalName())) {
                    field = f;
                }
            }
        }
        if (field == null) {
            return;
        }
        field.setAccessible(true);
        if (field.getType() == String.class) {
            field.set(target, node.getTextContent());
        } else if (field.getType() == int.class) {
            field.setInt(target, AppUtils.parseIntOrDefault(node.getTextContent().trim(), 0));
        } else if (node instanceof Element) {
            Object value = field.getType().newInstance();
            fill(value, (Element) node);
            field.set(target, value);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(String.valueOf(object));
    }
}
