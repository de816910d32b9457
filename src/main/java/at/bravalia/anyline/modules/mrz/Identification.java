package at.bravalia.anyline.modules.mrz;

import at.bravalia.anyline.models.AnylineResult;

/**
 * The fields read from a machine readable zone. Each getter returns the result's value for its
 * key, null if the result has none.
 */
public class Identification {
    private final AnylineResult result;

    public Identification(AnylineResult result) {
        this.result = result;
    }

    public String getDocumentType() {
        return result.getResult("documentType");
    }

    public String getCountryCode() {
        return result.getResult("countryCode");
    }

    public String getSurNames() {
        return result.getResult("surNames");
    }

    public String getGivenNames() {
        return result.getResult("givenNames");
    }

    public String getDocumentNumber() {
        return result.getResult("documentNumber");
    }

    public String getDayOfBirth() {
        return result.getResult("dayOfBirth");
    }

    public String getExpirationDate() {
        return result.getResult("expirationDate");
    }

    public String getSex() {
        return result.getResult("sex");
    }

    public String getNationalityCountryCode() {
        return result.getResult("nationalityCountryCode");
    }
}
