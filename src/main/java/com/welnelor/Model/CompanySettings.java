/*
 * Holds one stored setting as a name and a value string, with its created and updated times kept
 * as plain strings. UpdateDropDownSettings gets the propane_tank_owned_by entry through
 * CompanySettingDao and splits its value on commas.
 */
package com.welnelor.Model;

/**
 * A named setting value: a company drop-down setting, or a division setting.
 */
public class CompanySettings {
    private String dropDownName;
    /**
     * Holds the setting's value text, which UpdateDropDownSettings treats as a comma-separated
     * list.
     */
    private String getDropDownValue;
    private String createdAt;
    private String updatedAt;

    public String getDropDownName() {
        return dropDownName;
    }

    public void setDropDownName(String dropDownName) {
        this.dropDownName = dropDownName;
    }

    public String getGetDropDownValue() {
        return getDropDownValue;
    }

    public void setGetDropDownValue(String getDropDownValue) {
        this.getDropDownValue = getDropDownValue;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
