/*
 * Plain holder for version data: six private fields, each with a getter that returns it and a
 * setter that replaces it, with no checks or derived values. Unlike most entities here, it does
 * not extend AbstractBaseEntity.
 */
package com.belroto.xxcBox.Module.Entity;

public class AppVersionInfoEntity {

    private String android_current_version_name;
    /**
     * Kept as text, so comparing two numbers with String.compareTo orders them by character, which
     * puts "10" before "9"; a numeric comparison needs parsing first.
     */
    private String android_current_version_number;
    /**
     * A boxed Boolean, so it stays null until set, and unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean android_force_update;
    private String android_download_url;
    private String android_update_description;
    /**
     * A single string; any list structure inside it is not parsed here.
     */
    private String android_version_number_history_string;

    public String getAndroid_current_version_name() {
        return android_current_version_name;
    }

    public void setAndroid_current_version_name(String android_current_version_name) {
        this.android_current_version_name = android_current_version_name;
    }

    public String getAndroid_current_version_number() {
        return android_current_version_number;
    }

    public void setAndroid_current_version_number(String android_current_version_number) {
        this.android_current_version_number = android_current_version_number;
    }

    public Boolean getAndroid_force_update() {
        return android_force_update;
    }

    public void setAndroid_force_update(Boolean android_force_update) {
        this.android_force_update = android_force_update;
    }

    public String getAndroid_download_url() {
        return android_download_url;
    }

    public void setAndroid_download_url(String android_download_url) {
        this.android_download_url = android_download_url;
    }

    public String getAndroid_update_description() {
        return android_update_description;
    }

    public void setAndroid_update_description(String android_update_description) {
        this.android_update_description = android_update_description;
    }

    public String getAndroid_version_number_history_string() {
        return android_version_number_history_string;
    }

    public void setAndroid_version_number_history_string(String android_version_number_history_string) {
        this.android_version_number_history_string = android_version_number_history_string;
    }
}
