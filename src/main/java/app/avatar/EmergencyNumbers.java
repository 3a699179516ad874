/*
 * Picks the emergency phone number for the device's country from a fixed table, falling back to
 * "112". The table maps upper-case two-letter region codes to dial strings and is built once into
 * an immutable Guava map. getEmergencyNumber reads the country from the current configuration's
 * locale, upper-cases it and looks it up through a lazily created shared instance. The table is
 * therefore built only on the first lookup. A missing, malformed or unknown country gives "112".
 */
package app.avatar;

import android.content.Context;

import java.util.Locale;

public final class EmergencyNumbers {

    /**
     * The JVM runs this class's static initialiser, and so builds INSTANCE, only on first access
     * to SingletonHolder. It does this exactly once, even when several threads call
     * getEmergencyNumber at the same time.
     */
    public static class SingletonHolder {
        /**
         * Created once per process; the public constructor still lets other code build separate
         * copies.
         */
        public static final EmergencyNumbers INSTANCE = new EmergencyNumbers();
    }

    /**
     * Keys are two-letter upper-case region codes and values are the strings to dial. get on an
     * absent key returns null rather than throwing.
     */
    public final com.google.common.collect.ImmutableMap<String, String> numbersByCountry;

    /**
     * Builds the whole table in memory, so the first caller of getEmergencyNumber pays this cost.
     */
    public EmergencyNumbers() {

        // ImmutableMap.Builder rejects duplicate keys when build() runs. Adding a code that is
        // already present makes construction throw, which inside the holder shows up as
        // ExceptionInInitializerError on the first lookup.
        com.google.common.collect.ImmutableMap.Builder<String, String> builder = new com.google.common.collect.ImmutableMap.Builder<>();
        // Entries are in alphabetical order of key; the order affects only iteration, not lookup.
        builder.put("AC", "911");
        builder.put("AD", "112");
        builder.put("AE", "112");
        builder.put("AF", "119");
        builder.put("AG", "911");
        builder.put("AI", "911");
        builder.put("AL", "129");
        builder.put("AM", "102");
        builder.put("AO", "113");
        builder.put("AR", "101");
        builder.put("AS", "911");
        builder.put("AT", "112");
        builder.put("AU", "112");
        builder.put("AW", "911");
        builder.put("AX", "112");
        builder.put("AZ", "101");
        builder.put("BA", "122");
        builder.put("BB", "211");
        builder.put("BD", "999");
        builder.put("BE", "112");
        builder.put("BF", "17");
        builder.put("BG", "112");
        builder.put("BH", "999");
        builder.put("BI", "117");
        builder.put("BJ", "117");
        builder.put("BL", "18");
        builder.put("BM", "911");
        builder.put("BN", "991");
        builder.put("BO", "110");
        builder.put("BQ", "112");
        builder.put("BR", "190");
        builder.put("BS", "911");
        builder.put("BT", "113");
        builder.put("BW", "999");
        builder.put("BY", "112");
        builder.put("BZ", "911");
        builder.put("CA", "911");
        builder.put("CC", "112");
        builder.put("CD", "113");
        builder.put("CF", "1220");
        builder.put("CG", "117");
        builder.put("CH", "112");
        builder.put("CI", "110");
        builder.put("CK", "998");
        builder.put("CL", "133");
        builder.put("CM", "113");
        builder.put("CN", "119");
        builder.put("CO", "112");
        builder.put("CR", "911");
        builder.put("CU", "106");
        builder.put("CV", "132");
        builder.put("CW", "112");
        builder.put("CX", "112");
        builder.put("CY", "112");
        builder.put("CZ", "112");
        builder.put("DE", "112");
        builder.put("DJ", "17");
        builder.put("DK", "112");
        builder.put("DM", "999");
        builder.put("DO", "112");
        builder.put("DZ", "17");
        builder.put("EC", "911");
        builder.put("EE", "112");
        builder.put("EG", "122");
        builder.put("EH", "15");
        builder.put("ER", "113");
        builder.put("ES", "112");
        builder.put("ET", "991");
        builder.put("FI", "112");
        builder.put("FJ", "911");
        builder.put("FK", "999");
        builder.put("FM", "911");
        builder.put("FO", "112");
        builder.put("FR", "112");
        builder.put("GA", "1730");
        builder.put("GB", "112");
        builder.put("GD", "911");
        builder.put("GE", "112");
        builder.put("GF", "15");
        builder.put("GG", "999");
        builder.put("GH", "999");
        builder.put("GI", "112");
        builder.put("GL", "112");
        builder.put("GM", "117");
        builder.put("GP", "18");
        builder.put("GR", "112");
        builder.put("GT", "110");
        builder.put("GU", "911");
        builder.put("GW", "113");
        builder.put("GY", "911");
        builder.put("HK", "999");
        builder.put("HN", "199");
        builder.put("HR", "112");
        builder.put("HT", "118");
        builder.put("HU", "112");
        builder.put("ID", "112");
        builder.put("IE", "112");
        builder.put("IL", "112");
        builder.put("IM", "999");
        builder.put("IN", "108");
        builder.put("IQ", "122");
        builder.put("IR", "112");
        builder.put("IS", "112");
        builder.put("IT", "112");
        builder.put("JE", "999");
        builder.put("JM", "112");
        builder.put("JO", "112");
        builder.put("JP", "110");
        builder.put("KE", "999");
        builder.put("KG", "101");
        builder.put("KH", "117");
        builder.put("KI", "192");
        builder.put("KM", "17");
        builder.put("KN", "999");
        builder.put("KP", "112");
        builder.put("KR", "112");
        builder.put("KW", "112");
        builder.put("KY", "911");
        builder.put("KZ", "112");
        builder.put("LA", "190");
        builder.put("LB", "112");
        builder.put("LC", "911");
        builder.put("LI", "112");
        builder.put("LK", "119");
        builder.put("LR", "911");
        builder.put("LS", "112");
        builder.put("LT", "112");
        builder.put("LU", "112");
        builder.put("LV", "112");
        builder.put("LY", "193");
        builder.put("MA", "15");
        builder.put("MC", "112");
        builder.put("MD", "112");
        builder.put("ME", "112");
        builder.put("MF", "18");
        builder.put("MG", "117");
        builder.put("MH", "911");
        builder.put("MK", "112");
        builder.put("ML", "17");
        builder.put("MM", "199");
        builder.put("MN", "102");
        builder.put("MO", "999");
        builder.put("MP", "911");
        builder.put("MQ", "15");
        builder.put("MR", "17");
        builder.put("MS", "911");
        builder.put("MT", "112");
        builder.put("MU", "999");
        builder.put("MV", "102");
        builder.put("MW", "997");
        // Values are strings, not integers, so leading zeros such as the one here are kept
        // exactly.
        builder.put("MX", "066");
        builder.put("MY", "999");
        builder.put("MZ", "119");
        // Dial strings range from two to five digits, so callers must not assume a fixed length.
        builder.put("NA", "10111");
        builder.put("NC", "15");
        builder.put("NE", "17");
        builder.put("NF", "911");
        builder.put("NG", "199");
        builder.put("NI", "118");
        builder.put("NL", "112");
        builder.put("NO", "112");
        builder.put("NP", "112");
        builder.put("NR", "110");
        builder.put("NU", "999");
        builder.put("NZ", "111");
        builder.put("OM", "9999");
        builder.put("PA", "911");
        builder.put("PE", "105");
        builder.put("PF", "15");
        builder.put("PG", "000");
        builder.put("PH", "117");
        builder.put("PK", "112");
        builder.put("PL", "112");
        builder.put("PM", "17");
        builder.put("PR", "911");
        builder.put("PT", "112");
        builder.put("PW", "911");
        builder.put("PY", "911");
        builder.put("QA", "999");
        builder.put("RE", "15");
        builder.put("RO", "112");
        builder.put("RS", "112");
        builder.put("RU", "112");
        builder.put("RW", "112");
        builder.put("SA", "999");
        builder.put("SB", "999");
        builder.put("SC", "999");
        builder.put("SD", "999");
        builder.put("SE", "112");
        builder.put("SG", "999");
        builder.put("SH", "999");
        builder.put("SI", "112");
        builder.put("SJ", "112");
        builder.put("SK", "112");
        builder.put("SL", "999");
        builder.put("SM", "113");
        builder.put("SN", "17");
        builder.put("SO", "555");
        builder.put("SR", "115");
        builder.put("ST", "112");
        builder.put("SV", "911");
        builder.put("SX", "919");
        builder.put("SY", "112");
        builder.put("SZ", "999");
        builder.put("TC", "911");
        builder.put("TD", "17");
        builder.put("TG", "117");
        builder.put("TH", "191");
        builder.put("TJ", "112");
        builder.put("TL", "112");
        builder.put("TM", "03");
        builder.put("TN", "197");
        builder.put("TO", "911");
        builder.put("TR", "112");
        builder.put("TT", "999");
        builder.put("TV", "911");
        builder.put("TW", "110");
        builder.put("TZ", "111");
        builder.put("UA", "112");
        builder.put("UG", "999");
        builder.put("US", "911");
        builder.put("UY", "911");
        builder.put("UZ", "01");
        builder.put("VA", "113");
        builder.put("VC", "911");
        builder.put("VE", "171");
        builder.put("VG", "911");
        builder.put("VI", "911");
        builder.put("VN", "115");
        builder.put("VU", "112");
        builder.put("WF", "15");
        builder.put("WS", "994");
        builder.put("YE", "191");
        builder.put("YT", "15");
        builder.put("ZA", "10111");
        builder.put("ZM", "999");
        builder.put("ZW", "999");

        // Build the immutable map from the builder's collected entries
        numbersByCountry = builder.build();
    }

    /**
     * Returns a dial string for the current locale's country and never returns null: the result is
     * either the table entry or "112".
     */
    public static String getEmergencyNumber(Context context) {
        // getCountry returns an empty string when the locale has no region, and the next check
        // sends that to the fallback.
        String country = context.getResources().getConfiguration().locale.getCountry();

        // Only two-letter codes can be keys, so anything else, such as "" or a three-digit area
        // code like "419", returns "112". It does so without touching the table, and without
        // building it if this is the first call.
        if (country.length() != 2) return "112";

        // Locale.US keeps the upper-casing independent of the device language, so "de" becomes
        // "DE" and matches its key.
        country = country.toUpperCase(Locale.US);

        // The first access here triggers the holder's static initialiser.
        String number = SingletonHolder.INSTANCE.numbersByCountry.get(country);
        // A well-formed code missing from the table, such as "XK", gets null here and so "112";
        // "US" gives "911" and "DE" gives "112".
        return number != null ? number : "112";
    }
}
