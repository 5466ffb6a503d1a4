package app.drarorio.posecare.trakt;

import com.jakewharton.trakt.enumerations.Rating;

/**
 * Converts between the Trakt library's Rating enum and a 1..10 integer scale, where UNRATE (0)
 * means no rating.
 */
public class TraktUtils {
    public static final int UNRATE = 0;

    /**
     * rating must not be null, because switching on a null enum throws NullPointerException. Any
     * constant not listed, such as Unrate, maps to UNRATE.
     */
    public static int mapRatingToInt(Rating rating) {
        int value;

        switch (rating) {
            case WeakSauce:
                value = 1;
                break;
            case Terrible:
                value = 2;
                break;
            case Bad:
                value = 3;
                break;
            case Poor:
                value = 4;
                break;
            case Meh:
                value = 5;
                break;
            case Fair:
                value = 6;
                break;
            case Good:
                value = 7;
                break;
            case Great:
                value = 8;
                break;
            case Superb:
                value = 9;
                break;
            case TotallyNinja:
                value = 10;
                break;
            default:
                value = UNRATE;
        }
        return value;
    }

    /**
     * Inverse of mapRatingToInt. Any value outside 1..10, including 0 and negatives, yields
     * Rating.Unrate, so each listed constant survives a round trip.
     */
    public static Rating mapIntToRating(int rating) {
        Rating result;

        switch (rating) {
            case 1:
                result = Rating.WeakSauce;
                break;
            case 2:
                result = Rating.Terrible;
                break;
            case 3:
                result = Rating.Bad;
                break;
            case 4:
                result = Rating.Poor;
                break;
            case 5:
                result = Rating.Meh;
                break;
            case 6:
                result = Rating.Fair;
                break;
            case 7:
                result = Rating.Good;
                break;
            case 8:
                result = Rating.Great;
                break;
            case 9:
                result = Rating.Superb;
                break;
            case 10:
                result = Rating.TotallyNinja;
                break;
            default:
                result = Rating.Unrate;
        }
        return result;
    }
}
