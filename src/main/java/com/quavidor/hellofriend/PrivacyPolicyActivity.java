package com.quavidor.hellofriend;

/**
 * Shows the privacy policy page.
 */
public class PrivacyPolicyActivity extends UserTermsActivity {

    @Override
    protected String getPageUrl() {
        return Config.privacyPolicyUrl;
    }
}
