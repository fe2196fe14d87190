/*
 * Turns XML text into a DOM document, then pulls single text values from the elements of that
 * document.
 */
package parser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an imported track file: its XML text as a document, and the text of the elements inside
 * each timestamp or marker element.
 */
public class GpxParser {

    /**
     * Text that is not well-formed XML throws IOException, as a read error does.
     */
    public Document parseDocument(String xml) throws IOException {
        try {
            // A new factory and builder are made on every call, so no parser state carries over
            // between parses.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * The text of the first element named tag inside element, or null when there is none.
     */
    public String getValue(Element element, String tag) {
        // Searches all descendants in document order, not only direct children, so a deeper
        // element with the same name can be the match.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        // Joins the text of all descendants; an element that is present but empty gives an empty
        // string, not null.
        return nodes.item(0).getTextContent();
    }
}
