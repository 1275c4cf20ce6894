/*
 * Namespace URIs matched against parsed elements; SOAP is the standard SOAP 1.1 envelope
 * namespace.
 */
package com.midadex.soleng.eac.toolkit.writers;

public class WriterConstants
{
  public static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String CONFIG_SERVICE = "http://www.midadex.com/MDEX/config/services/config/2011";
  public static final String MDEX = "http://www.midadex.com/XQuery/mdex/2008";

}
