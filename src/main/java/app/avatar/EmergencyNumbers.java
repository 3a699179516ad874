package app.avatar;

import android.content.Context;

import java.util.Locale;

/**
 * Maps two-letter region codes to an emergency dial string. 112 is the fallback for any region
 * that is missing, unreadable or not listed.
 */
public final class EmergencyNumbers {

    /**
     * The nested holder defers building the table until the first getEmergencyNumber call. The JVM
     * initializes a class only once, so concurrent first calls share a single instance.
     */
    public static class SingletonHolder {
        public static final EmergencyNumbers INSTANCE = new EmergencyNumbers();
    }

    /**
     * Keyed by upper-case two-letter region codes, the same form getEmergencyNumber looks up. A
     * key written in any other case is never found.
     */
    public final d.e.b.b.f_2<String, String> numbersByCountry;

    /**
     * Builds the whole table on every construction. getEmergencyNumber only goes through
     * SingletonHolder.INSTANCE, so this runs once for lookups.
     */
    public EmergencyNumbers() {

        d.e.b.b.f_2.a_2<String, String> builder = new d.e.b.b.f_2.a_2<>();
        // One entry per region code. Values are kept as text so leading zeros such as "066" or
        // "03" survive, and their length varies from two to five digits.
        builder.a("AC", "911");
        builder.a("AD", "112");
        builder.a("AE", "112");
        builder.a("AF", "119");
        builder.a("AG", "911");
        builder.a("AI", "911");
        builder.a("AL", "129");
        builder.a("AM", "102");
        builder.a("AO", "113");
        builder.a("AR", "101");
        builder.a("AS", "911");
        builder.a("AT", "112");
        builder.a("AU", "112");
        builder.a("AW", "911");
        builder.a("AX", "112");
        builder.a("AZ", "101");
        builder.a("BA", "122");
        builder.a("BB", "211");
        builder.a("BD", "999");
        builder.a("BE", "112");
        builder.a("BF", "17");
        builder.a("BG", "112");
        builder.a("BH", "999");
        builder.a("BI", "117");
        builder.a("BJ", "117");
        builder.a("BL", "18");
        builder.a("BM", "911");
        builder.a("BN", "991");
        builder.a("BO", "110");
        builder.a("BQ", "112");
        builder.a("BR", "190");
        builder.a("BS", "911");
        builder.a("BT", "113");
        builder.a("BW", "999");
        builder.a("BY", "112");
        builder.a("BZ", "911");
        builder.a("CA", "911");
        builder.a("CC", "112");
        builder.a("CD", "113");
        builder.a("CF", "1220");
        builder.a("CG", "117");
        builder.a("CH", "112");
        builder.a("CI", "110");
        builder.a("CK", "998");
        builder.a("CL", "133");
        builder.a("CM", "113");
        builder.a("CN", "119");
        builder.a("CO", "112");
        builder.a("CR", "911");
        builder.a("CU", "106");
        builder.a("CV", "132");
        builder.a("CW", "112");
        builder.a("CX", "112");
        builder.a("CY", "112");
        builder.a("CZ", "112");
        builder.a("DE", "112");
        builder.a("DJ", "17");
        builder.a("DK", "112");
        builder.a("DM", "999");
        builder.a("DO", "112");
        builder.a("DZ", "17");
        builder.a("EC", "911");
        builder.a("EE", "112");
        builder.a("EG", "122");
        builder.a("EH", "15");
        builder.a("ER", "113");
        builder.a("ES", "112");
        builder.a("ET", "991");
        builder.a("FI", "112");
        builder.a("FJ", "911");
        builder.a("FK", "999");
        builder.a("FM", "911");
        builder.a("FO", "112");
        builder.a("FR", "112");
        builder.a("GA", "1730");
        builder.a("GB", "112");
        builder.a("GD", "911");
        builder.a("GE", "112");
        builder.a("GF", "15");
        builder.a("GG", "999");
        builder.a("GH", "999");
        builder.a("GI", "112");
        builder.a("GL", "112");
        builder.a("GM", "117");
        builder.a("GP", "18");
        builder.a("GR", "112");
        builder.a("GT", "110");
        builder.a("GU", "911");
        builder.a("GW", "113");
        builder.a("GY", "911");
        builder.a("HK", "999");
        builder.a("HN", "199");
        builder.a("HR", "112");
        builder.a("HT", "118");
        builder.a("HU", "112");
        builder.a("ID", "112");
        builder.a("IE", "112");
        builder.a("IL", "112");
        builder.a("IM", "999");
        builder.a("IN", "108");
        builder.a("IQ", "122");
        builder.a("IR", "112");
        builder.a("IS", "112");
        builder.a("IT", "112");
        builder.a("JE", "999");
        builder.a("JM", "112");
        builder.a("JO", "112");
        builder.a("JP", "110");
        builder.a("KE", "999");
        builder.a("KG", "101");
        builder.a("KH", "117");
        builder.a("KI", "192");
        builder.a("KM", "17");
        builder.a("KN", "999");
        builder.a("KP", "112");
        builder.a("KR", "112");
        builder.a("KW", "112");
        builder.a("KY", "911");
        builder.a("KZ", "112");
        builder.a("LA", "190");
        builder.a("LB", "112");
        builder.a("LC", "911");
        builder.a("LI", "112");
        builder.a("LK", "119");
        builder.a("LR", "911");
        builder.a("LS", "112");
        builder.a("LT", "112");
        builder.a("LU", "112");
        builder.a("LV", "112");
        builder.a("LY", "193");
        builder.a("MA", "15");
        builder.a("MC", "112");
        builder.a("MD", "112");
        builder.a("ME", "112");
        builder.a("MF", "18");
        builder.a("MG", "117");
        builder.a("MH", "911");
        builder.a("MK", "112");
        builder.a("ML", "17");
        builder.a("MM", "199");
        builder.a("MN", "102");
        builder.a("MO", "999");
        builder.a("MP", "911");
        builder.a("MQ", "15");
        builder.a("MR", "17");
        builder.a("MS", "911");
        builder.a("MT", "112");
        builder.a("MU", "999");
        builder.a("MV", "102");
        builder.a("MW", "997");
        builder.a("MX", "066");
        builder.a("MY", "999");
        builder.a("MZ", "119");
        builder.a("NA", "10111");
        builder.a("NC", "15");
        builder.a("NE", "17");
        builder.a("NF", "911");
        builder.a("NG", "199");
        builder.a("NI", "118");
        builder.a("NL", "112");
        builder.a("NO", "112");
        builder.a("NP", "112");
        builder.a("NR", "110");
        builder.a("NU", "999");
        builder.a("NZ", "111");
        builder.a("OM", "9999");
        builder.a("PA", "911");
        builder.a("PE", "105");
        builder.a("PF", "15");
        builder.a("PG", "000");
        builder.a("PH", "117");
        builder.a("PK", "112");
        builder.a("PL", "112");
        builder.a("PM", "17");
        builder.a("PR", "911");
        builder.a("PT", "112");
        builder.a("PW", "911");
        builder.a("PY", "911");
        builder.a("QA", "999");
        builder.a("RE", "15");
        builder.a("RO", "112");
        builder.a("RS", "112");
        builder.a("RU", "112");
        builder.a("RW", "112");
        builder.a("SA", "999");
        builder.a("SB", "999");
        builder.a("SC", "999");
        builder.a("SD", "999");
        builder.a("SE", "112");
        builder.a("SG", "999");
        builder.a("SH", "999");
        builder.a("SI", "112");
        builder.a("SJ", "112");
        builder.a("SK", "112");
        builder.a("SL", "999");
        builder.a("SM", "113");
        builder.a("SN", "17");
        builder.a("SO", "555");
        builder.a("SR", "115");
        builder.a("ST", "112");
        builder.a("SV", "911");
        builder.a("SX", "919");
        builder.a("SY", "112");
        builder.a("SZ", "999");
        builder.a("TC", "911");
        builder.a("TD", "17");
        builder.a("TG", "117");
        builder.a("TH", "191");
        builder.a("TJ", "112");
        builder.a("TL", "112");
        builder.a("TM", "03");
        builder.a("TN", "197");
        builder.a("TO", "911");
        builder.a("TR", "112");
        builder.a("TT", "999");
        builder.a("TV", "911");
        builder.a("TW", "110");
        builder.a("TZ", "111");
        builder.a("UA", "112");
        builder.a("UG", "999");
        builder.a("US", "911");
        builder.a("UY", "911");
        builder.a("UZ", "01");
        builder.a("VA", "113");
        builder.a("VC", "911");
        builder.a("VE", "171");
        builder.a("VG", "911");
        builder.a("VI", "911");
        builder.a("VN", "115");
        builder.a("VU", "112");
        builder.a("WF", "15");
        builder.a("WS", "994");
        builder.a("YE", "191");
        builder.a("YT", "15");
        builder.a("ZA", "10111");
        builder.a("ZM", "999");
        builder.a("ZW", "999");

        // Build the immutable map from the builder's collected entries
        builder.c = true;
        numbersByCountry = d.e.b.b.l.d(builder.b, builder.a);
    }

    public static String getEmergencyNumber(Context context) {
        // The region comes only from the configuration locale. Nothing here consults the SIM or
        // the network.
        String country = context.getResources().getConfiguration().locale.getCountry();

        // getCountry is empty when no region is set and can be a three-digit area code. "en_GB"
        // gives "GB" and its table entry, while "es_419" gives "419", length 3, so 112.
        if (country.length() != 2) return "112";

        // Upper-cased with Locale.US so the result does not depend on the default locale's case
        // rules, such as the Turkish dotted and dotless i.
        country = country.toUpperCase(Locale.US);

        String number = SingletonHolder.INSTANCE.numbersByCountry.get(country);
        // A well-formed code that is not in the table also gets 112.
        return number != null ? number : "112";
    }
}
