/*
 * Parses an XML identity document with a namespace-aware pull parser into plain strings and two
 * addresses, then formats them as company and shop text. The constructor walks the start tags in
 * document order. A simple element fills the field that matches its local name, and a
 * PhysicalAddress tag creates the Address that the address elements after it write into. Whether
 * that address becomes the organization address or the physical one depends on whether it sits
 * inside an OrganizationUnit element. getCompany, getShop and isOneAddress only read what the
 * constructor stored.
 */
package sk.meldelor.qrpay_lib.ekasa;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IdentityData {
    String dic;
    String ico;
    String icDph;
    String corporateBodyFullName;
    String organizationUnitName;
    String cashRegisterCode;
    String cashRegisterType;
    /**
     * Filled from a PhysicalAddress element nested inside OrganizationUnit; stays null when there
     * is none, which isOneAddress treats as a single address.
     */
    Address organizationAddress;//OrganizationUnit
    /**
     * Filled from a PhysicalAddress element outside OrganizationUnit; getCompany and isOneAddress
     * read it without a null check.
     */
    Address physicalAddress;//IdentityData/PhysicalAddress

    public IdentityData(String data) throws Exception {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = xmlPullParserFactory.newPullParser();
        parser.setInput(new StringReader(data));

        // Target of the address child elements; it points at the most recently opened
        // PhysicalAddress, so address tags are expected to follow one.
        Address currentAddress = null;

        // True between the OrganizationUnit start and end tags, which routes a new PhysicalAddress
        // to organizationAddress.
        boolean isOrganization = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Because the factory is namespace aware, getName gives the local name, so
                // prefixed tags still match these cases. Tags not listed are skipped, and a
                // repeated tag overwrites the earlier value.
                switch (parser.getName()) {
                    case "PropertyRegistrationNumber":
                        // nextText reads the text and also consumes the end tag, so the END_TAG
                        // branch below never sees these elements.
                        currentAddress.propertyRegistrationNumber = parser.nextText();
                        break;
                    case "PostalCode":
                        currentAddress.postalCode = parser.nextText();
                        break;
                    case "BuildingNumber":
                        currentAddress.buildingNumber = parser.nextText();
                        break;
                    case "StreetName":
                        currentAddress.streetName = parser.nextText();
                        break;
                    case "Municipality":
                        currentAddress.municipality = parser.nextText();
                        break;
                    case "Country":
                        currentAddress.country = parser.nextText();
                        break;
                    case "PhysicalAddress":
                        // Each PhysicalAddress gets a new object, so a later one replaces the
                        // stored field rather than merging into it.
                        currentAddress = new Address();
                        if (isOrganization) {
                            organizationAddress = currentAddress;
                        } else {
                            physicalAddress = currentAddress;
                        }
                        break;
                    case "OrganizationUnitName":
                        organizationUnitName = parser.nextText();
                        break;
                    case "OrganizationUnit":
                        isOrganization = true;
                        break;
                    case "CorporateBodyFullName":
                        corporateBodyFullName = parser.nextText();
                        break;
                    case "Dic":
                        dic = parser.nextText();
                        break;
                    case "Ico":
                        ico = parser.nextText();
                        break;
                    case "IcDph":
                        icDph = parser.nextText();
                        break;
                    case "CashRegisterCode":
                        cashRegisterCode = parser.nextText();
                        break;
                    case "CashRegisterType":
                        cashRegisterType = parser.nextText();
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the closing OrganizationUnit clears the flag, so a PhysicalAddress after it
                // goes to physicalAddress again.
                if (parser.getName().equals("OrganizationUnit")) {
                    isOrganization = false;
                }
            }
            eventType = parser.next();
        }
    }

    public String getDic() {
        return dic;
    }

    public String getIco() {
        return ico;
    }

    public String getIcDph() {
        return icDph;
    }

    public String getCorporateBodyFullName() {
        return corporateBodyFullName;
    }

    public String getOrganizationUnitName() {
        return organizationUnitName;
    }

    public String getCashRegisterCode() {
        return cashRegisterCode;
    }

    public String getCashRegisterType() {
        return cashRegisterType;
    }

    public Address getOrganizationAddress() {
        return organizationAddress;
    }

    public Address getPhysicalAddress() {
        return physicalAddress;
    }

    /**
     * Builds three lines: the full name, the street with numbers, then the postal code and
     * municipality, e.g. "Firma\nHlavna 12/3\n81101 Bratislava". It requires a parsed physical
     * address.
     */
    public String getCompany() {
        return corporateBodyFullName + "\n" +
                physicalAddress.getStreetNameWithNumbers() + "\n" +
                physicalAddress.postalCode + " " + physicalAddress.municipality;
    }

    /**
     * Returns null when there is no separate unit address. Otherwise it adds the unit name line
     * only when that name is present, followed by the organization address in the same two-line
     * form as getCompany.
     */
    public String getShop() {
        if (isOneAddress()) {
            return null;
        }
        return (organizationUnitName != null ? organizationUnitName + "\n" : "") +
                organizationAddress.getStreetNameWithNumbers() + "\n" +
                organizationAddress.postalCode + " " + organizationAddress.municipality;
    }

    /**
     * True when there is no organization address or it matches the physical one field by field.
     * Country, municipality, street and postal code are compared with equals called on the
     * organization side, so those must be set there. The two number fields count as equal when
     * both are null or both hold the same text.
     */
    public boolean isOneAddress() {
        if (organizationAddress == null) {
            return true;
        }
        boolean countryOk = organizationAddress.country.equals(physicalAddress.country);
        boolean municipalityOk = organizationAddress.municipality.equals(physicalAddress.municipality);
        boolean streetOk = organizationAddress.streetName.equals(physicalAddress.streetName);
        boolean postalOk = organizationAddress.postalCode.equals(physicalAddress.postalCode);
        boolean buildingOk = (organizationAddress.buildingNumber == null && physicalAddress.buildingNumber == null) ||
                (organizationAddress.buildingNumber != null && organizationAddress.buildingNumber.equals(physicalAddress.buildingNumber));
        boolean pipelineOk = (organizationAddress.propertyRegistrationNumber == null && physicalAddress.propertyRegistrationNumber == null) ||
                (organizationAddress.propertyRegistrationNumber != null && organizationAddress.propertyRegistrationNumber.equals(physicalAddress.propertyRegistrationNumber));
        return countryOk && municipalityOk && streetOk && postalOk && buildingOk && pipelineOk;
    }

    /**
     * A non-static inner class, so each instance belongs to the IdentityData that created it; the
     * parser writes its package-private fields directly.
     */
    public class Address {
        String country;
        String municipality;
        String streetName;
        String buildingNumber;
        String propertyRegistrationNumber;
        String postalCode;

        public String getCountry() {
            return country;
        }

        public String getMunicipality() {
            return municipality;
        }

        public String getStreetName() {
            return streetName;
        }

        public String getBuildingNumber() {
            return buildingNumber;
        }

        public String getPropertyRegistrationNumber() {
            return propertyRegistrationNumber;
        }

        public String getPostalCode() {
            return postalCode;
        }

        /**
         * Adds the numbers after the street. With both set, "Hlavna" becomes "Hlavna 1234/5", with
         * the property registration number first. With one set it becomes "Hlavna 1234" or "Hlavna
         * 5", and with neither it stays "Hlavna".
         */
        public String getStreetNameWithNumbers() {
            String result = streetName;
            if (propertyRegistrationNumber != null && buildingNumber != null) {
                result += " " + propertyRegistrationNumber + "/" + buildingNumber;
            } else if (propertyRegistrationNumber != null) {
                result += " " + propertyRegistrationNumber;
            } else if (buildingNumber != null) {
                result += " " + buildingNumber;
            }
            return result;
        }
    }
}
