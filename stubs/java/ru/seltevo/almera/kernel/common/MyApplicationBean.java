// Stand-in for the web-cabinet host (can't be had here): holds the request that the host sends to billing.
package ru.seltevo.almera.kernel.common;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;

public class MyApplicationBean
{
    /**
     * An XML request to a billing module for a contract; params are name, value pairs.
     */
    public interface HttpRequest
    {
        Document requestXml( String module, int moduleId, String action, int contractId, Object[] params ) throws BGException;
    }
}
