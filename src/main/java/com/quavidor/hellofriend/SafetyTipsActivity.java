package com.quavidor.hellofriend;

/**
 * Shows the safety tips page.
 */
public class SafetyTipsActivity extends UserTermsActivity {

    @Override
    protected String getPageUrl() {
        return Config.safetyUrl;
    }
}
