/*
 * Holds UI text for keys in one of two tables, chosen once when the instance is built, and get
 * returns the matching text. A shared instance is created lazily by getInstance, and the table
 * stays fixed even if the default locale changes later.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

public final class LocalizedStrings
{
    /**
     * Falls back to the key itself, so an unknown key is shown as-is rather than as null.
     */
    public final String get(String key) {
            if (strings.get(key) != null)
                return (String)strings.get(key);
            else
                return key;
    }

    public static LocalizedStrings getInstance() {
        if (instance == null)
            instance = new LocalizedStrings();
        return instance;
    }

    public LocalizedStrings() {
        // The display language name is given in the default locale's own language, and it is
        // compared to a fixed string assembled here from character codes.
        String lang = Locale.getDefault().getDisplayLanguage();
        strings = new HashMap();
        // Only an exact match selects the French table; any other language gets the English one.
        if (lang.compareTo((new StringBuilder()).append("fran").append((char)8730).append((char)223).append("ais").toString()) == 0)
        {
            strings.put("Ok", "Ok");
            strings.put("Cancel", "Annuler");
            strings.put("Prev", (new StringBuilder()).append("Pr").append((char)8730).append((char)169).append("c").toString());
            strings.put("Next", "Suiv");
            strings.put("Confirmation", "Confirmation");
            strings.put("error", "Erreur");
            strings.put("CameraUnavailable", (new StringBuilder()).append("L'application n'est pas parvenue ").append((char)8730).append((char)8224).append(" acc").append((char)8730).append((char)169).append("der ").append((char)8730).append((char)8224).append(" votre cam").append((char)8730).append((char)169).append("ra").toString());
            strings.put("PhotoPickerTitle", "Scan");
            strings.put("ProcessInProgress", "Traitement de l'image...");
            strings.put("Hold your card here", "Maintenez votre carte ici");
            strings.put("manual entry", (new StringBuilder()).append("Entr").append((char)233).append("e manuelle").toString());
            strings.put("Informations", "Informations");
            strings.put("Expiration date", "Date d'expiration");
            strings.put("Cryptogram", "Cryptogramme");
            strings.put("Number", (new StringBuilder()).append("Num").append((char)8730).append((char)169).append("ro").toString());
            strings.put("Confirm informations", "Valider les informations");
            strings.put("AlertInvalidCardTitle", "Information");
            strings.put("AlertInvalidCardContent", "Le num" + (char)8730 + (char)169 + "ro de carte n'est pas valide");
            strings.put("Rescan", "Rescan");
            strings.put("AlertConfirmationTitle", "Informations incorrectes");
            strings.put("AlertDateConfirmationContent", "La date est incorrect");
            strings.put("AlertCryptogramContent", "Vous devez entrer votre cryptogramme");
            // This key was already put above, and HashMap.put replaces the earlier value, so get
            // returns "Paiement".
            strings.put("AlertInvalidCardTitle", "Paiement");
            strings.put("Confirm payment", "Valider le paiement");
            strings.put("Price to pay ", "Paiement de ");
            strings.put("Connection failed", "Une connection internet est n" + (char)8730 + (char)169 + "cessaire pour effectuer le scan");
            strings.put("Card not recognized", "La carte n'a pas pu etre reconnue");
            strings.put("SPOrder missing", "Votre transaction n'a pas pu aboutir");
            strings.put("Wrong Token", "Votre token est mauvais");
            strings.put("rescan", "Rescanner");
            strings.put("enter manually", (new StringBuilder()).append("Entr").append((char)8730).append((char)169).append("e manuelle").toString());
        } else
        {
            strings.put("Ok", "Ok");
            strings.put("Cancel", "Cancel");
            strings.put("Prev", "Prev");
            strings.put("Next", "Next");
            strings.put("Confirmation", "Confirmation");
            strings.put("error", "Error");
            strings.put("CameraUnavailable", "The application couldn't access to your camera");
            strings.put("PhotoPickerTitle", "Scan");
            strings.put("ProcessInProgress", "Process in progress...");
            strings.put("Hold your card here", "Hold your card here");
            strings.put("manual entry", "Manual entry");
            strings.put("Informations", "Informations");
            strings.put("Expiration date", "Expiration date");
            strings.put("Cryptogram", "Cryptogram");
            strings.put("Number", "Number");
            strings.put("Confirm informations", "Confirm informations");
            strings.put("AlertInvalidCardTitle", "Information");
            strings.put("AlertInvalidCardContent", "The credit card number is not valid");
            strings.put("Rescan", "Rescan");
            strings.put("AlertConfirmationTitle", "Invalid informations");
            strings.put("AlertDateConfirmationContent", "The date is not valid");
            strings.put("AlertCryptogramContent", "You have to enter your cryptogram");
            // Replaces the value put above for the same key, so get returns "Payment".
            strings.put("AlertInvalidCardTitle", "Payment");
            strings.put("Confirm payment", "Confirm payment");
            strings.put("Price to pay ", "Price to pay ");
            strings.put("Connection failed", "An internet connexion is required for scan");
            strings.put("Card not recognized", "Card couldn't be recognized");
            strings.put("SPOrder missing", "Your transaction couldn't succeed");
            strings.put("Wrong Token", "Your token is wrong");
            strings.put("rescan", "Rescan");
            strings.put("enter manually", "Enter manually");
        }
    }

    private static LocalizedStrings instance;
    private HashMap strings;
}
