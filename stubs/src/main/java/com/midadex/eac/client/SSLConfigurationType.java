// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * SSL settings of a component.
 */
public class SSLConfigurationType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String caFile;
    private String certFile;
    private String cipher;

    /**
     * @return the CA file
     */
    public String getCaFile() {
        return caFile;
    }

    /**
     * @param caFile the CA file
     */
    public void setCaFile(String caFile) {
        this.caFile = caFile;
    }

    /**
     * @return the certificate file
     */
    public String getCertFile() {
        return certFile;
    }

    /**
     * @param certFile the certificate file
     */
    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    /**
     * @return the cipher
     */
    public String getCipher() {
        return cipher;
    }

    /**
     * @param cipher the cipher
     */
    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    /**
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SSLConfigurationType other = (SSLConfigurationType) o;
        return Values.same(caFile, other.caFile)
            && Values.same(certFile, other.certFile)
            && Values.same(cipher, other.cipher);
    }

    @Override
    public int hashCode() {
        return caFile == null ? 0 : caFile.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " caFile=" + caFile + " certFile=" + certFile + " cipher=" + cipher;
    }
}
