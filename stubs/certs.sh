#!/bin/bash
# Stand-in PKI for the kverkom test hosts, the MQTT broker and the licence server: makes into stubs/certs/ the test CA,
# the server certificate, the MQTT publisher's client certificate, a test cash register's key store with auth.xml, and identity.xml.
set -e
D="$(cd "$(dirname "$0")" && pwd)/certs"
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D" && cd "$D"
P12="-keypbe PBE-SHA1-3DES -certpbe PBE-SHA1-3DES -macalg sha1"

openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.pem -days 3650 -subj "/CN=Test CA kverkom stand-in" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null

# sign NAME SUBJECT EXTENSIONS: NAME.key + NAME.pem signed by the test CA
sign() {
    openssl req -newkey rsa:2048 -nodes -keyout "$1.key" -out "$1.csr" -subj "$2" 2>/dev/null
    printf '%s\n' "$3" > "$1.ext"
    openssl x509 -req -in "$1.csr" -CA ca.pem -CAkey ca.key -CAcreateserial -days 825 -extfile "$1.ext" -out "$1.pem" 2>/dev/null
    rm -f "$1.csr" "$1.ext"
}

sign server "/CN=api-erp-i.kverkom.sk" "subjectAltName=DNS:api-erp-i.kverkom.sk,DNS:api-banka-i.kverkom.sk,DNS:mqtt-i.kverkom.sk,DNS:license.meldelor.sk,DNS:localhost
extendedKeyUsage=serverAuth"
openssl pkcs12 -export -in server.pem -inkey server.key -name server -passout pass:changeit -out server.p12 $P12

sign publisher "/CN=kverkom-stand-in-publisher" "extendedKeyUsage=clientAuth"
openssl pkcs12 -export -in publisher.pem -inkey publisher.key -name publisher -passout pass:changeit -out publisher.p12 $P12

# test cash register: DIC 1234567890, cash register code 88812345678900001, key store password test1234
sign cashregister "/C=SK/O=VATSK-1234567890/CN=POKLADNICA-88812345678900001" "extendedKeyUsage=clientAuth"
openssl pkcs12 -export -in cashregister.pem -inkey cashregister.key -name cashregister -passout pass:test1234 -out cashregister.p12 $P12

cat > auth.xml <<XML
<?xml version="1.0" encoding="UTF-8"?>
<AuthData>
    <CertificateAlias>cashregister</CertificateAlias>
    <Dic>1234567890</Dic>
    <CashRegisterCode>88812345678900001</CashRegisterCode>
    <KeyStore>
        <Data>$(openssl base64 -A -in cashregister.p12)</Data>
    </KeyStore>
</AuthData>
XML

cat > identity.xml <<XML
<?xml version="1.0" encoding="UTF-8"?>
<IdentityData>
    <Dic>1234567890</Dic>
    <Ico>12345678</Ico>
    <IcDph>SK1234567890</IcDph>
    <CorporateBodyFullName>Test Company s.r.o.</CorporateBodyFullName>
    <PhysicalAddress>
        <StreetName>Hlavna</StreetName>
        <BuildingNumber>1</BuildingNumber>
        <PostalCode>81101</PostalCode>
        <Municipality>Bratislava</Municipality>
        <Country>Slovensko</Country>
    </PhysicalAddress>
    <OrganizationUnit>
        <OrganizationUnitName>Test shop</OrganizationUnitName>
        <PhysicalAddress>
            <StreetName>Obchodna</StreetName>
            <BuildingNumber>5</BuildingNumber>
            <PostalCode>81106</PostalCode>
            <Municipality>Bratislava</Municipality>
            <Country>Slovensko</Country>
        </PhysicalAddress>
    </OrganizationUnit>
    <CashRegisterCode>88812345678900001</CashRegisterCode>
</IdentityData>
XML

keytool -importcert -noprompt -alias testca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
echo "stand-in certificates made in $D"
