// Stand-in for the web-cabinet host (can't be had here): XML helpers over the JDK's DOM and XPath.
package ru.seltevo.almera.kernel.common.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils
{
    /**
     * The first element the xpath selects from the node, or null.
     */
    public static Element selectElement( Node node, String xpath )
    {
        try
        {
            return (Element)XPathFactory.newInstance().newXPath().evaluate( xpath, node, XPathConstants.NODE );
        }
        catch( XPathExpressionException e )
        {
            throw new IllegalArgumentException( xpath, e );
        }
    }

    public static List<Element> elements( NodeList nodes )
    {
        List<Element> result = new ArrayList<>();
        for( int i = 0; i < nodes.getLength(); i++ )
        {
            if( nodes.item( i ) instanceof Element )
                result.add( (Element)nodes.item( i ) );
        }
        return result;
    }
}
