/*
 * Maps a request's error code to user-facing text, in a short form for brief notices and a longer,
 * multi-line form for full error screens. Both methods treat negative codes as connectivity
 * failures and give 503 and 553 their own texts. Every other code, including 0, gets a generic
 * message.
 */
package especial.core.util;

public class ThrottlingUtils {
    public static String getErrorMessage(int errorCode){
        // negative codes mean the request never reached the server
        if (errorCode < 0) {
            return "Check your internet connection ";
        }
        switch (errorCode){
            case 503 :
                return "Something went wrong.We are working on it.Please try after 10 mins";
            case 553:
                return "Heavy traffic! we'll clear the queue for you";
            default:
                return "Looks like something went wrong";
        }
    }

    public static String getDetailedErrorMessage(int errorCode){
        // negative codes mean the request never reached the server
        if (errorCode < 0) {
            return "No internet connection! \nPlease check your wifi or mobile data network and try again";
        }
        // The detailed texts break lines with "\n", so they need a view that shows several lines.
        switch (errorCode){
            case 503 :
                return "Sorry, something went wrong.\nWe are working on it. Please try after 10 mins.";
            case 553:
                return "We're experiencing a heavy traffic today.\nPlease try after 10 mins, we'll clear the queue for you.";
            default:
                return "Uh Oh!\nLooks like something went wrong. Please try again later.";
        }
    }
}
