package app.medicalid.keypad;

/**
 * The keys of the access code keypad: ten digits, each appending its value, and backspace.
 */
public enum KeypadKey {
    KEY_0("0"),
    KEY_1("1"),
    KEY_2("2"),
    KEY_3("3"),
    KEY_4("4"),
    KEY_5("5"),
    KEY_6("6"),
    KEY_7("7"),
    KEY_8("8"),
    KEY_9("9"),
    KEY_BACKSPACE("");

    public final CharSequence value;

    KeypadKey(CharSequence value) {
        this.value = value;
    }
}
