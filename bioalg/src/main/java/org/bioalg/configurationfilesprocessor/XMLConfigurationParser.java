package org.bioalg.configurationfilesprocessor;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses the XML result files.
 */
public abstract class XMLConfigurationParser {

    /** The parsed document, or null when the stream is not well-formed XML. Closes the stream. */
    public static Document getXMLDocument(InputStream in) {
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (Exception ex) {
            return null;
        }
    }
}
