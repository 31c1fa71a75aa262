/*
 * Stand-in for the ad consent SDK's callback (ad services are not rebuilt here): told whether
 * consent was given.
 */
package ads;

public interface ConsentCallback {

    void onResult(boolean consentGiven);
}
