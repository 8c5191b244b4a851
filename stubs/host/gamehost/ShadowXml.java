/*
 * Stand-in for the device's native XML parser behind android.util.Xml.parse(String,
 * ContentHandler), which Robolectric lacks: hands the text on to the JDK's SAX parser.
 */
package gamehost;

import android.util.Xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
