package app.medicalid.util;

import android.content.Context;

import com.google.common.collect.ImmutableMap;

/**
 * Listing of emergency phone numbers for every country as ISO 3166-1 alpha-2 country code.
 */
public final class EmergencyNumbers {

    /**
     * Keys are two-letter uppercase codes. Values are kept as strings so leading zeros such as
     * "066" or "03" survive, and lengths vary from 2 to 5 digits.
     */
    private final ImmutableMap<String, String> numbers;

    /**
     * Holder idiom: the table is built on the first call to getEmergencyNumber. The JVM's class
     * initialization makes that happen once, even across threads.
     */
    static class InstanceHolder {
        private static final EmergencyNumbers INSTANCE = new EmergencyNumbers();

        private InstanceHolder() {}
    }

    /**
     * Package-private, so outside the package only the holder's single instance is used.
     */
    EmergencyNumbers() {
        // ImmutableMap.Builder rejects duplicate keys in build(). Putting the same code twice
        // therefore fails when the holder initializes, and the first lookup throws.
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("AC","911"); //  Ascension Island (UK)
        builder.put("AD","112"); //  Andorra
        builder.put("AE","112"); //  United Arab Emirates
        builder.put("AF","119"); //  Afghanistan
        builder.put("AG","911"); //  Antigua and Barbuda
        builder.put("AI","911"); //  Anguilla (UK)
        builder.put("AL","129"); //  Albania
        builder.put("AM","102"); //  Armenia
        builder.put("AO","113"); //  Angola
        builder.put("AR","101"); //  Argentina
        builder.put("AS","911"); //  American Samoa (US)
        builder.put("AT","112"); //  Austria
        builder.put("AU","112"); //  Australia
        builder.put("AW","911"); //  Aruba (NL)
        builder.put("AX","112"); //  Åland Islands (FI)
        builder.put("AZ","101"); //  Azerbaijan
        builder.put("BA","122"); //  Bosnia and Herzegovina
        builder.put("BB","211"); //  Barbados
        builder.put("BD","999"); //  Bangladesh
        builder.put("BE","112"); //  Belgium
        builder.put("BF","17"); //  Burkina Faso
        builder.put("BG","112"); //  Bulgaria
        builder.put("BH","999"); //  Bahrain
        builder.put("BI","117"); //  Burundi
        builder.put("BJ","117"); //  Benin
        builder.put("BL","18"); //  Saint Barthélemy (FR)
        builder.put("BM","911"); //  Bermuda (UK)
        builder.put("BN","991"); //  Brunei
        builder.put("BO","110"); //  Bolivia
        builder.put("BQ","112"); //  Caribbean Netherlands (NL)
        builder.put("BR","190"); //  Brazil
        builder.put("BS","911"); //  Bahamas
        builder.put("BT","113"); //  Bhutan
        builder.put("BW","999"); //  Botswana
        builder.put("BY","112"); //  Belarus
        builder.put("BZ","911"); //  Belize
        builder.put("CA","911"); //  Canada
        builder.put("CC","112"); //  Cocos (Keeling) Islands (AU)
        builder.put("CD","113"); //  DR Congo
        builder.put("CF","1220"); //  Central African Republic
        builder.put("CG","117"); //  Republic of the Congo
        builder.put("CH","112"); //  Switzerland
        builder.put("CI","110"); //  Ivory Coast
        builder.put("CK","998"); //  Cook Islands (NZ)
        builder.put("CL","133"); //  Chile
        builder.put("CM","113"); //  Cameroon
        builder.put("CN","119"); //  China
        builder.put("CO","112"); //  Colombia
        builder.put("CR","911"); //  Costa Rica
        builder.put("CU","106"); //  Cuba
        builder.put("CV","132"); //  Cape Verde
        builder.put("CW","112"); //  Curaçao (NL)
        builder.put("CX","112"); //  Christmas Island (AU)
        builder.put("CY","112"); //  Cyprus
        builder.put("CZ","112"); //  Czech Republic
        builder.put("DE","112"); //  Germany
        builder.put("DJ","17"); //  Djibouti
        builder.put("DK","112"); //  Denmark
        builder.put("DM","999"); //  Dominica
        builder.put("DO","112"); //  Dominican Republic
        builder.put("DZ","17"); //  Algeria
        builder.put("EC","911"); //  Ecuador
        builder.put("EE","112"); //  Estonia
        builder.put("EG","122"); //  Egypt
        builder.put("EH","15"); //  Western Sahara
        builder.put("ER","113"); //  Eritrea
        builder.put("ES","112"); //  Spain
        builder.put("ET","991"); //  Ethiopia
        builder.put("FI","112"); //  Finland
        builder.put("FJ","911"); //  Fiji
        builder.put("FK","999"); //  Falkland Islands (UK)
        builder.put("FM","911"); //  Micronesia
        builder.put("FO","112"); //  Faroe Islands (DK)
        builder.put("FR","112"); //  France
        builder.put("GA","1730"); //  Gabon
        builder.put("GB","112"); //  United Kingdom
        builder.put("GD","911"); //  Grenada
        builder.put("GE","112"); //  Georgia
        builder.put("GF","15"); //  French Guiana (FR)
        builder.put("GG","999"); //  Guernsey (UK)
        builder.put("GH","999"); //  Ghana
        builder.put("GI","112"); //  Gibraltar (UK)
        builder.put("GL","112"); //  Greenland (DK)
        builder.put("GM","117"); //  The Gambia
        builder.put("GP","18"); //  Guadeloupe (FR)
        builder.put("GR","112"); //  Greece
        builder.put("GT","110"); //  Guatemala
        builder.put("GU","911"); //  Guam (US)
        builder.put("GW","113"); //  Guinea-Bissau
        builder.put("GY","911"); //  Guyana
        builder.put("HK","999"); //  Hong Kong (China)
        builder.put("HN","199"); //  Honduras
        builder.put("HR","112"); //  Croatia
        builder.put("HT","118"); //  Haiti
        builder.put("HU","112"); //  Hungary
        builder.put("ID","112"); //  Indonesia
        builder.put("IE","112"); //  Ireland
        builder.put("IL","112"); //  Israel
        builder.put("IM","999"); //  Isle of Man (UK)
        builder.put("IN","108"); //  India
        builder.put("IQ","122"); //  Iraq
        builder.put("IR","112"); //  Iran
        builder.put("IS","112"); //  Iceland
        builder.put("IT","112"); //  Italy
        builder.put("JE","999"); //  Jersey (UK)
        builder.put("JM","112"); //  Jamaica
        builder.put("JO","112"); //  Jordan
        builder.put("JP","110"); //  Japan
        builder.put("KE","999"); //  Kenya
        builder.put("KG","101"); //  Kyrgyzstan
        builder.put("KH","117"); //  Cambodia
        builder.put("KI","192"); //  Kiribati
        builder.put("KM","17"); //  Comoros
        builder.put("KN","999"); //  Saint Kitts and Nevis
        builder.put("KP","112"); //  North Korea
        builder.put("KR","112"); //  South Korea
        builder.put("KW","112"); //  Kuwait
        builder.put("KY","911"); //  Cayman Islands (UK)
        builder.put("KZ","112"); //  Kazakhstan
        builder.put("LA","190"); //  Laos
        builder.put("LB","112"); //  Lebanon
        builder.put("LC","911"); //  Saint Lucia
        builder.put("LI","112"); //  Liechtenstein
        builder.put("LK","119"); //  Sri Lanka
        builder.put("LR","911"); //  Liberia
        builder.put("LS","112"); //  Lesotho
        builder.put("LT","112"); //  Lithuania
        builder.put("LU","112"); //  Luxembourg
        builder.put("LV","112"); //  Latvia
        builder.put("LY","193"); //  Libya
        builder.put("MA","15"); //  Morocco
        builder.put("MC","112"); //  Monaco
        builder.put("MD","112"); //  Moldova
        builder.put("ME","112"); //  Montenegro
        builder.put("MF","18"); //  French Saint Martin (FR)
        builder.put("MG","117"); //  Madagascar
        builder.put("MH","911"); //  Marshall Islands
        builder.put("MK","112"); //  Macedonia
        builder.put("ML","17"); //  Mali
        builder.put("MM","199"); //  Myanmar
        builder.put("MN","102"); //  Mongolia
        builder.put("MO","999"); //  Macao S.A.R (China)
        builder.put("MP","911"); //  Northern Mariana Islands (US)
        builder.put("MQ","15"); //  Martinique (FR)
        builder.put("MR","17"); //  Mauritania
        builder.put("MS","911"); //  Montserrat (UK)
        builder.put("MT","112"); //  Malta
        builder.put("MU","999"); //  Mauritius
        builder.put("MV","102"); //  Maldives
        builder.put("MW","997"); //  Malawi
        // Must stay a string; as a number the leading zero would be lost.
        builder.put("MX","066"); //  Mexico
        builder.put("MY","999"); //  Malaysia
        builder.put("MZ","119"); //  Mozambique
        builder.put("NA","10111"); //  Namibia
        builder.put("NC","15"); //  New Caledonia (FR)
        builder.put("NE","17"); //  Niger
        builder.put("NF","911"); //  Norfolk Island (AU)
        builder.put("NG","199"); //  Nigeria
        builder.put("NI","118"); //  Nicaragua
        builder.put("NL","112"); //  the Netherlands
        builder.put("NO","112"); //  Norway
        builder.put("NP","112"); //  Nepal
        builder.put("NR","110"); //  Nauru
        builder.put("NU","999"); //  Niue (NZ)
        builder.put("NZ","111"); //  New Zealand
        builder.put("OM","9999"); //  Oman
        builder.put("PA","911"); //  Panama
        builder.put("PE","105"); //  Peru
        builder.put("PF","15"); //  French Polynesia (FR)
        // Stored as the literal "000", not as zero.
        builder.put("PG","000"); //  Papua New Guinea
        builder.put("PH","117"); //  Philippines
        builder.put("PK","112"); //  Pakistan
        builder.put("PL","112"); //  Poland
        builder.put("PM","17"); //  Saint Pierre and Miquelon (FR)
        builder.put("PR","911"); //  Puerto Rico (US)
        builder.put("PT","112"); //  Portugal
        builder.put("PW","911"); //  Palau
        builder.put("PY","911"); //  Paraguay
        builder.put("QA","999"); //  Qatar
        builder.put("RE","15"); //  Réunion (FR)
        builder.put("RO","112"); //  Romania
        builder.put("RS","112"); //  Serbia
        builder.put("RU","112"); //  Russia
        builder.put("RW","112"); //  Rwanda
        builder.put("SA","999"); //  Saudi Arabia
        builder.put("SB","999"); //  Solomon Islands
        builder.put("SC","999"); //  Seychelles
        builder.put("SD","999"); //  Sudan
        builder.put("SE","112"); //  Sweden
        builder.put("SG","999"); //  Singapore
        builder.put("SH","999"); //  Saint Helena (UK)
        builder.put("SI","112"); //  Slovenia
        builder.put("SJ","112"); //  Svalbard (NO)
        builder.put("SK","112"); //  Slovakia
        builder.put("SL","999"); //  Sierra Leone
        builder.put("SM","113"); //  San Marino
        builder.put("SN","17"); //  Senegal
        builder.put("SO","555"); //  Somalia
        builder.put("SR","115"); //  Suriname
        builder.put("ST","112"); //  São Tomé and Príncipe
        builder.put("SV","911"); //  El Salvador
        builder.put("SX","919"); //  Sint Maarten (NL)
        builder.put("SY","112"); //  Syria
        builder.put("SZ","999"); //  Swaziland
        builder.put("TC","911"); //  Turks and Caicos Islands (UK)
        builder.put("TD","17"); //  Chad
        builder.put("TG","117"); //  Togo
        builder.put("TH","191"); //  Thailand
        builder.put("TJ","112"); //  Tajikistan
        builder.put("TL","112"); //  East Timor
        // Two-digit value with a leading zero; kept as text like the others.
        builder.put("TM","03"); //  Turkmenistan
        builder.put("TN","197"); //  Tunisia
        builder.put("TO","911"); //  Tonga
        builder.put("TR","112"); //  Turkey
        builder.put("TT","999"); //  Trinidad and Tobago
        builder.put("TV","911"); //  Tuvalu
        builder.put("TW","110"); //  Taiwan
        builder.put("TZ","111"); //  Tanzania
        builder.put("UA","112"); //  Ukraine
        builder.put("UG","999"); //  Uganda
        builder.put("US","911"); //  United States
        builder.put("UY","911"); //  Uruguay
        // Two-digit value with a leading zero.
        builder.put("UZ","01"); //  Uzbekistan
        builder.put("VA","113"); //  Vatican City
        builder.put("VC","911"); //  Saint Vincent and the Grenadines
        builder.put("VE","171"); //  Venezuela
        builder.put("VG","911"); //  British Virgin Islands (UK)
        builder.put("VI","911"); //  U.S. Virgin Islands (US)
        builder.put("VN","113"); //  Vietnam
        builder.put("VU","112"); //  Vanuatu
        builder.put("WF","15"); //  Wallis and Futuna (FR)
        builder.put("WS","994"); //  Samoa
        builder.put("YE","191"); //  Yemen
        builder.put("YT","15"); //  Mayotte (FR)
        builder.put("ZA","10111"); //  South Africa
        builder.put("ZM","999"); //  Zambia
        builder.put("ZW","999"); //  Zimbabwe
        // After this the map can't be modified, so sharing the single instance needs no locking.
        numbers = builder.build();
    }
    /**
     * Returns the emergency number for the country of the current locale,
     * or "112" when the country is unknown.
     */
    public static String getEmergencyNumber(Context c) {
        // getCountry returns "" when the locale has no region. Some locales give a three-digit
        // area code instead.
        String country = c.getResources().getConfiguration().locale.getCountry();
        // Empty, numeric and other non-two-letter regions never reach the map. For example, "" or
        // "419" give "112".
        if (country.length() != 2) return "112";
        // Matches the uppercase keys even if the region arrives in lowercase.
        country = country.toUpperCase();
        // A two-letter code with no entry, such as "AQ", returns null here and falls back to "112"
        // below.
        String number = InstanceHolder.INSTANCE.numbers.get(country);
        return number != null ? number : "112";
    }
}
