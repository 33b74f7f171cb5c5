// Stand-in for the Google consent SDK's ConsentForm (the consent library is not served): a type only, no form is ever shown.
package com.google.ads.consent;

public class ConsentForm {
    private ConsentForm() {
    }
}
