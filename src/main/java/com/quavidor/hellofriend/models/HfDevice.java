/*
 * Plain data holder for one signed-in phone, made of a no-argument constructor and a getter and
 * setter per field so that object mappers can build it and read it back. Strings default to empty
 * and enabled defaults to false, so a device built without data has no null fields.
 */
package com.quavidor.hellofriend.models;

/**
 * A phone the user signed in from. Strings start empty; the imei is the key of this device in
 * HfUser's device map.
 */
public class HfDevice {

    private String uuid = "";
    private String imei = "";
    private String imsi = "";
    private String brand = "";
    private String model = "";
    private String manufacturer = "";
    private String buildType = "";
    /**
     * A new device starts disabled.
     */
    private boolean enabled = false;

    /**
     * Firestore's toObject needs a public no-argument constructor to create instances.
     */
    public HfDevice() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
