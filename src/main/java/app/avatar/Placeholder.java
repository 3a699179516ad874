package app.avatar;

/**
 * Tokens that stand for user data. Each value is the literal text, including its leading dollar
 * sign.
 */
public enum Placeholder {

    PLACEHOLDER_ADDRESS("$address"),                /* User address placeholder */
    PLACEHOLDER_ALTITUDE("$altitude"),              /* User altitude placeholder */
    /**
     * "$coordinates" is a prefix of "$coordinates_link". Replacing tokens in declaration order
     * handles the longer one first.
     */
    PLACEHOLDER_COORDINATES_LINK("$coordinates_link"), /* User coordinates link placeholder */
    PLACEHOLDER_COORDINATES("$coordinates"),        /* User coordinates placeholder */
    PLACEHOLDER_FIRSTNAME("$firstname"),            /* User first name placeholder */
    PLACEHOLDER_LASTNAME("$lastname");              /* User last name placeholder */

    public String value;

    Placeholder(String value) {
        this.value = value;
    }
}
