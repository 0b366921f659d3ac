/*
 * Static DOM helpers that parse a string or InputSource into a Document, optionally validate it
 * against an XML Schema stream, and collect child elements. parseXml and parseRootElement feed
 * parseDocument, which closes the source's byte stream when done and calls validateAgainstSchema
 * when a schema is given; that method closes the schema stream itself. Null or empty string input
 * and a null element give null instead of an exception.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlUtils {
  /**
   * Close errors are swallowed so cleanup in a finally block cannot replace an exception already
   * thrown.
   */
  private static void closeQuietly(Closeable closeable){

        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
  }

  public static List getChildElements(Element element){
    if (element == null) {
      return null;
    }
    NodeList nodes=element.getChildNodes();
    List ret=new ArrayList();
    for (int i=0; i < nodes.getLength(); i++) {
      Node node=nodes.item(i);
      // Only elements are kept; text, comment and other nodes are skipped.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        ret.add((Element) node);
      }
    }
    return ret;
  }

  public static List getChildElementsByTag(Element element, String tag){
    if (element == null) {
      return null;
    }
    // getElementsByTagName searches every descendant, so the parent check keeps direct children
    // only; <a><b/><c><b/></c></a> yields just the first b.
    NodeList nodes=element.getElementsByTagName(tag);
    List ret=new ArrayList();
    for (int i=0; i < nodes.getLength(); i++) {
      Node node=nodes.item(i);
      if (node.getParentNode() == element) {
        ret.add((Element) node);
      }
    }
    return ret;
  }

  public static Document parseXml(String input) throws IOException, ParserConfigurationException, SAXException{
    // Null or empty input returns null without creating a parser.
    if (input == null || input.length() < 1) {
      return null;
    }
    StringReader sr=new StringReader(input);
    InputSource is=new InputSource(sr);
    return parseDocument(is, null);
  }

  public static Document parseDocument(InputSource is, InputStream schema) throws IOException, ParserConfigurationException, SAXException{
    Document doc;
    try {
      DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
      if (schema != null) {
        // Namespace awareness is switched on only when a schema will be applied.
        dbf.setNamespaceAware(true);
      }
      // 禁止解析外部实体；不支持这些特性的解析器忽略
      try {
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException ignored) {
      }
      DocumentBuilder db=dbf.newDocumentBuilder();
      doc = db.parse(is);
      if (schema != null) {
        validateAgainstSchema(doc, schema);
      }
    } finally {
      // For string input the source has a character stream and no byte stream, so closeQuietly
      // receives null and does nothing.
      closeQuietly(is.getByteStream());
    }
    return doc;
  }

  public static Element parseRootElement(String input) throws IOException, ParserConfigurationException, SAXException{
    Document doc=parseXml(input);
    return doc == null ? null : doc.getDocumentElement();
  }

  public static void validateAgainstSchema(Node input, InputStream schemaIn) throws IOException, SAXException{
    try {
      StreamSource ss=new StreamSource(schemaIn);
      // The schema is compiled anew on each call, and validate throws SAXException when the
      // document does not conform.
      SchemaFactory sf=SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      Schema s=sf.newSchema(ss);
      Validator v=s.newValidator();
      DOMSource ds=new DOMSource(input);
      v.validate(ds);
    } finally {
      closeQuietly(schemaIn);
    }
  }
}
