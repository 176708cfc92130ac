/*
 * Stand-in for com.appsflyer.AppsFlyerConversionListener of the AppsFlyer SDK (its init and start
 * fail here and it reports to AppsFlyer's servers): receives the install attribution.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
