/*
 * Holds one postal and contact address for a report as nine independent String fields, each with
 * its own getter and setter. Every field starts null, and no setter checks or trims its input. A
 * report reading an unset field therefore gets null rather than an empty string.
 */
package uk.co.milerix.reports.models;

public class Address {
    
    /**
     * The street, city, province, postcode and country fields are independent of each other, so
     * any subset may be set while the rest stay null.
     */
    private String streetAddress;
    private String city;
    private String province;
    private String postcode;
    private String country;
    /**
     * phone, fax, email and website are free text with no format check.
     */
    private String phone;
    private String fax;
    private String email;
    private String website;

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
    
}
