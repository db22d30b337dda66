/*
 * Plain data holder with public fields and no behavior, describing one webcam by identifiers, text
 * location, float coordinates, and image and link strings.
 */
package com.zenrinor.launcher.weather.api.provider.wunderground.extresponse;

public class WebcamFeatureResponse {
    public String camId;
    public String city;
    public String country;
    public String currentImageUrl;
    public String handle;
    public float latitude;
    public String link;
    public String linkText;
    public float longitude;
    public String state;
    public String updated;
    public String widgetCurrentImageUrl;
}
