/*
 * Supplies the device's two-letter country and language codes, with the US code kept as a shared
 * constant.
 */
package app.drarorio.posecare.util;

public interface CountryProvider {
    String US_TWO_LETTER_CODE = "US";
    String getTwoLetterCountryCode();
    String getTwoLetterLanguageCode();
}
