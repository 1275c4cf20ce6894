/*
 * Collects the fault code, fault string and config-service error texts from a SOAP fault response
 * as a SAX handler. startElement raises a flag for the recognized element that opened and creates
 * its buffer or list, characters appends text to whichever buffer is flagged, and endElement
 * clears the flag, adding each finished error text to the detail list. startDocument resets all
 * state, so the getters are meant to be read after a parse completes.
 */
package com.midadex.soleng.eac.toolkit.writers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SOAPResponseWriter extends DefaultHandler
{
  /**
   * faultcode, faultstring and detail are recognized only while inside Fault, and error only while
   * inside detail.
   */
  private boolean inSOAPFault;
  private boolean inFaultCode;
  private boolean inFaultString;
  private boolean inDetail;
  private boolean inConfigServiceError;

  /**
   * These stay null until their element starts, so the getters return null for parts absent from
   * the response; a repeated element gets a fresh buffer and keeps only its last text.
   */
  private StringBuffer faultCodeBuffer;
  private StringBuffer faultStringBuffer;
  private List<String> details;
  private StringBuffer detailBuffer;

  public String getFaultCode()
  {
    return null == faultCodeBuffer ? null : faultCodeBuffer.toString();
  }

  public String getFaultString()
  {
    return null == faultStringBuffer ? null : faultStringBuffer.toString();
  }

  public List<String> getFaultDetails()
  {
    return details;
  }

  @Override
  public void startDocument() throws SAXException
  {
    // prepare instance variables
    inSOAPFault = false;
    inFaultCode = false;
    inFaultString = false;
    inDetail = false;
    inConfigServiceError = false;

    faultCodeBuffer = null;
    faultStringBuffer = null;
    details = null;
    detailBuffer = null;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // Matching on uri and localName relies on the SAX parser being namespace-aware.
    if (WriterConstants.SOAP.equals(uri) && "Fault".equals(localName))
    {
      inSOAPFault = true;
    }
    else if (inSOAPFault && "faultcode".equals(localName))
    {
      inFaultCode = true;
      faultCodeBuffer = new StringBuffer();
    }
    else if (inSOAPFault && "faultstring".equals(localName))
    {
      inFaultString = true;
      faultStringBuffer = new StringBuffer();
    }
    else if (inSOAPFault && "detail".equals(localName))
    {
      inDetail = true;
      details = new ArrayList<>();
    }
    else if (inDetail && "error".equals(localName) && WriterConstants.CONFIG_SERVICE.equals(uri))
    {
      inConfigServiceError = true;
      detailBuffer = new StringBuffer();
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (WriterConstants.SOAP.equals(uri) && "Fault".equals(localName))
    {
      inSOAPFault = false;
    }
    else if (inSOAPFault && "faultcode".equals(localName))
    {
      inFaultCode = false;
    }
    else if (inSOAPFault && "faultstring".equals(localName))
    {
      inFaultString = false;
    }
    else if (inSOAPFault && "detail".equals(localName))
    {
      inDetail = false;
    }
    else if (inDetail && "error".equals(localName) && WriterConstants.CONFIG_SERVICE.equals(uri))
    {
      inConfigServiceError = false;
      // Each error's text becomes one list entry, in document order.
      details.add(detailBuffer.toString());
      detailBuffer = null;  // release the helper object
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // SAX may split one element's text across several calls, so text is appended rather than
    // assigned.
    if (inFaultCode)
    {
      faultCodeBuffer.append(ch, start, length);
    }
    else if (inFaultString)
    {
      faultStringBuffer.append(ch, start, length);
    }
    else if (inConfigServiceError)
    {
      detailBuffer.append(ch, start, length);
    }
  }
}
