/*
 * Parses an authentication XML with a pull parser, keeping the trimmed text of CertificateAlias,
 * Dic and CashRegisterCode and the raw key store data. When a password is given, it decodes that
 * data into a PKCS#12 KeyStore and looks up the certificate under the alias. getSerial and
 * getDateUntil read that certificate, so they need an object built with a password and a matching
 * alias. Otherwise certificate is null and they throw NullPointerException.
 */
package sk.meldelor.qrpay_lib.ekasa;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Authentication record read from an XML string: CertificateAlias, Dic, CashRegisterCode and the
 * PKCS#12 key store carried base64-encoded in KeyStore/Data. Without a password only the XML is
 * read; with one the key store is loaded, and a wrong password makes KeyStore.load throw an
 * IOException.
 */
public class AuthData {
    String certificateAlias;
    String dic;
    String cashRegisterCode;
    KeyStore keystore;
    X509Certificate certificate;

    public AuthData(String data, String password) throws Exception {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setInput(new StringReader(data));

        String keystoreData = null;
        int eventType = parser.getEventType();
        // Walks every event to the end of the document. Because the parser is namespace-aware,
        // elements are matched by local name at any depth, and a repeated element keeps its last
        // value.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "CertificateAlias":
                        certificateAlias = parser.nextText().trim();
                        break;
                    case "Dic":
                        dic = parser.nextText().trim();
                        break;
                    case "CashRegisterCode":
                        cashRegisterCode = parser.nextText().trim();
                        break;
                    case "Data":
                        keystoreData = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }

        // Without a password, keystore and certificate stay null, so the XML fields can be read
        // without unlocking anything.
        if (password == null)
            return;

        keystore = KeyStore.getInstance("PKCS12");
        keystore.load(new ByteArrayInputStream(Base64.decode(keystoreData, Base64.DEFAULT)), password.toCharArray());
        // KeyStore.getCertificate gives null for an unknown alias, which leaves certificate null.
        certificate = (X509Certificate) keystore.getCertificate(certificateAlias);
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public String getDic() {
        return dic;
    }

    public String getCashRegisterCode() {
        return cashRegisterCode;
    }

    /** Serial number of the certificate, in hex. */
    public String getSerial() {
        return certificate.getSerialNumber().toString(16);
    }

    public Date getDateUntil() {
        return certificate.getNotAfter();
    }

    public KeyStore getKeystore() {
        return keystore;
    }
}
