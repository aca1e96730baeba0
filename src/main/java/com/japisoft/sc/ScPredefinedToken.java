package com.japisoft.sc;

/**
 * Predefined tokens stand in a descriptor entry for the characters that separate the entries of a
 * list: %colon% for ":" and %semicolon% for ";".
 */
public class ScPredefinedToken {

    static final String COLON = "%colon%";
    static final String SEMICOLON = "%semicolon%";

    /**
     * Returns the entry trimmed, with each ":" and ";" written as its predefined token. Applying it
     * twice changes nothing.
     */
    public static String getValidToken(String token) {
        return token.trim().replace(":", COLON).replace(";", SEMICOLON);
    }

    /**
     * Reads the predefined tokens of an entry back as the characters they stand for.
     */
    static String getText(String token) {
        return token.replace(COLON, ":").replace(SEMICOLON, ";");
    }

}
