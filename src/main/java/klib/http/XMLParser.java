package klib.http;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/* The SAX handler that HttpTools fills from a server's answer: the <result> element's code and message. Callers subclass it for their own elements. */
public class XMLParser extends DefaultHandler
{
    public String m_strCode = "";
    public String m_strMessage = "";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if ("result".equals(localName) || "result".equals(qName))
        {
            m_strCode = valueOf(attributes, "code");
            m_strMessage = valueOf(attributes, "message");
        }
    }

    private static String valueOf(Attributes attributes, String sName)
    {
        String sValue = attributes.getValue(sName);
        return (sValue == null) ? "" : sValue;
    }
}
