/*
 * The same object is the Gson-bound reply model and the ORMLite contacts row. Every column is a
 * nullable String, including coordinates, flags and statuses, so callers parse and check values
 * themselves. Implementing Serializable is what lets GroupMemberDB keep member lists in one
 * column. The unannotated checked field is not a contacts column, so rows read back from the table
 * always have it false. It is not transient, though, so it is still written into those serialized
 * member lists. No serialVersionUID is declared, so adding or removing fields changes the computed
 * one, and member lists already stored then fail to read back.
 */
package com.lorsavex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A user as the web service sends it (Gson binds each key to the field of the same name) and as the
 * contacts table stores it, keyed by the server id.
 */
@DatabaseTable(tableName = "contacts")
public class User implements Serializable {

    /**
     * The server id is the primary key, so a second row with the same id cannot be created in the
     * contacts table.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String user_name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String password;
    @DatabaseField
    private String f_name;
    @DatabaseField
    private String m_name;
    @DatabaseField
    private String l_name;
    /**
     * getListName compares this with "corporate", exactly and case-sensitively. Any other value,
     * null included, sorts the user by f_name.
     */
    @DatabaseField
    private String type;
    @DatabaseField
    private String token;
    @DatabaseField
    private String company;
    @DatabaseField
    private String company_logo;
    @DatabaseField
    private String company_slogan;
    @DatabaseField
    private String contact_personal;
    @DatabaseField
    private String designation;
    @DatabaseField
    private String industry;
    @DatabaseField
    private String occupation;
    @DatabaseField
    private String website;
    @DatabaseField
    private String home_address;
    @DatabaseField
    private String office_address;
    @DatabaseField
    private String mobile_number;
    @DatabaseField
    private String home_number;
    @DatabaseField
    private String office_number;
    @DatabaseField
    private String cc_mobile;
    @DatabaseField
    private String cc_home;
    @DatabaseField
    private String cc_office;
    @DatabaseField
    private String facebook_url;
    @DatabaseField
    private String twitter_url;
    @DatabaseField
    private String linkedin_url;
    @DatabaseField
    private String skype_url;
    @DatabaseField
    private String photo_url;
    @DatabaseField
    private String qr_code;
    /**
     * Kept as text like every other column. Double.parseDouble throws on null or non-numeric text,
     * so check the value before converting it.
     */
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String modified_by;
    @DatabaseField
    private String follow_status;
    @DatabaseField
    private String relation_status;
    @DatabaseField
    private String is_group;
    @DatabaseField
    private String admin;
    /**
     * Public and stored, yet the sort order ignores it: getListName uses company or f_name.
     */
    @DatabaseField
    public String name;
    // Selection in the group member pickers only.
    private boolean checked;

    /** Orders by the name the lists show: the company for corporate users, else the first name. */
    public static Comparator<User> UserNameComparator = new Comparator<User>() {
        @Override
        public int compare(User u1, User u2) {
            // Example: a corporate user with company "acme" and an individual with f_name "Bob"
            // compare as "acme" against "Bob" ignoring case, so acme comes first. Users with no
            // usable name compare as "" and sort before all others.
            return String.CASE_INSENSITIVE_ORDER.compare(u1.getListName(), u2.getListName());
        }
    };

    private String getListName() {
        // The constant goes first in the equals call, so a null type gives false instead of
        // throwing. A corporate user with a null or empty company falls back to f_name.
        String s = "corporate".equals(type) && company != null && company.length() > 0 ? company : f_name;
        // Null becomes "" because CASE_INSENSITIVE_ORDER throws NullPointerException on a null
        // argument.
        return s == null ? "" : s;
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getM_name() {
        return m_name;
    }

    public void setM_name(String m_name) {
        this.m_name = m_name;
    }

    public String getL_name() {
        return l_name;
    }

    public void setL_name(String l_name) {
        this.l_name = l_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public String getCompany_slogan() {
        return company_slogan;
    }

    public void setCompany_slogan(String company_slogan) {
        this.company_slogan = company_slogan;
    }

    public String getContact_personal() {
        return contact_personal;
    }

    public void setContact_personal(String contact_personal) {
        this.contact_personal = contact_personal;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getHome_address() {
        return home_address;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public String getOffice_address() {
        return office_address;
    }

    public void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getHome_number() {
        return home_number;
    }

    public void setHome_number(String home_number) {
        this.home_number = home_number;
    }

    public String getOffice_number() {
        return office_number;
    }

    public void setOffice_number(String office_number) {
        this.office_number = office_number;
    }

    /**
     * The country-code accessors, like those for relation_status, use the lowercase forms
     * getcc_mobile and setcc_mobile rather than getCc_mobile. Callers must use these exact names.
     */
    public String getcc_mobile() {
        return cc_mobile;
    }

    public void setcc_mobile(String cc_mobile) {
        this.cc_mobile = cc_mobile;
    }

    public String getcc_home() {
        return cc_home;
    }

    public void setcc_home(String cc_home) {
        this.cc_home = cc_home;
    }

    public String getcc_office() {
        return cc_office;
    }

    public void setcc_office(String cc_office) {
        this.cc_office = cc_office;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public void setTwitter_url(String twitter_url) {
        this.twitter_url = twitter_url;
    }

    public String getLinkedin_url() {
        return linkedin_url;
    }

    public void setLinkedin_url(String linkedin_url) {
        this.linkedin_url = linkedin_url;
    }

    public String getSkype_url() {
        return skype_url;
    }

    public void setSkype_url(String skype_url) {
        this.skype_url = skype_url;
    }

    /**
     * Like id, token, follow_status and is_group, photo_url has no setter. It is filled only by
     * reflective binding, such as Gson's or ORMLite's.
     */
    public String getPhoto_url() {
        return photo_url;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getModified_by() {
        return modified_by;
    }

    public void setModified_by(String modified_by) {
        this.modified_by = modified_by;
    }

    public String getFollow_status() {
        return follow_status;
    }

    public String getrelation_status() {
        return relation_status;
    }

    public void setrelation_status(String relation_status) {
        this.relation_status = relation_status;
    }

    public String getIs_group() {
        return is_group;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getName() {
        return name;
    }

    /**
     * False by default. It changes only through setChecked, and it is never read from the contacts
     * table.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
