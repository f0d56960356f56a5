/*
 * Holds a user or contact: server fields mapped from snake_case JSON by Gson, plus initials,
 * fullName, an invited flag and lists of phones and emails that start empty. getFullName and
 * getInitials derive their values from firstName and lastName. setContactName splits a display
 * name into those two fields and clears the stored fullName and initials. equals and hashCode
 * depend only on the phone string, so two users with the same phone are equal whatever their other
 * fields. User$$Parcelable reads and writes the package-private fields directly.
 */
package com.pelbevio.falijedan.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class User {

    @SerializedName(value = "id")
    int id;

    @SerializedName(value = "first_name")
    String firstName;

    @SerializedName(value = "last_name")
    String lastName;

    @SerializedName(value = "email")
    String email;

    @SerializedName(value = "phone")
    String phone;

    @SerializedName(value = "role_id")
    int roleId;

    @SerializedName(value = "activation_status")
    int activationStatus;

    @SerializedName(value = "photo_url")
    String photoUrl;

    /**
     * initials and fullName hold values filled in by getInitials and getFullName. phones and
     * emails start as empty lists so addPhone and addEmail can append at once.
     */
    String initials;
    String fullName;
    boolean invited;
    List<String> phones = new ArrayList<>();
    List<String> emails = new ArrayList<>();

    public User() {
    }

    public User(String fullName, String phone) {
        this.phone = phone;
        this.fullName = fullName;
    }

    public User(int id, String firstName, String lastName, String email, String phone, String photoUrl,
                int activationStatus) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.photoUrl = photoUrl;
        this.activationStatus = activationStatus;
    }

    public User(int id, String firstName, String lastName, String email, String phone, int roleId,
                int activationStatus, String initials, String fullName, String photoUrl, boolean invited) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.roleId = roleId;
        this.activationStatus = activationStatus;
        this.photoUrl = photoUrl;
        this.initials = initials;
        this.fullName = fullName;
        this.invited = invited;
    }

    /**
     * Adds the address only if an equal string is not already present, so repeated calls keep a
     * single copy.
     */
    public void addEmail(String email) {
        if (!emails.contains(email)) {
            this.emails.add(email);
        }
    }

    public void addPhone(String phone) {
        if (!phones.contains(phone)) {
            this.phones.add(phone);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        User user = (User) o;

        return getPhone().equals(user.getPhone());
    }

    public int getActivationStatus() {
        return activationStatus;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        // Computed only while fullName is null and both name parts exist. The result is kept, so
        // later name changes do not show until fullName is cleared, as setContactName does. For
        // example, "Ana" and "Lee" give "Ana Lee", while "Ana" and "" give "Ana".
        if ((fullName == null) && (getFirstName() != null) && (getLastName() != null)) {
            fullName = getFirstName();
            if (!getLastName().equals("")) {
                fullName += " " + getLastName();
            }
        }
        return fullName;
    }

    public int getId() {
        return id;
    }

    public String getInitials() {
        // Rebuilt on every call when both names are non-null; otherwise the stored value is
        // returned. offsetByCodePoints takes the whole first code point. An empty part adds
        // nothing, so "Ana" and "" give "A".
        if ((getFirstName() != null) && (getLastName() != null)) {
            initials =
                    (getFirstName().isEmpty() ? getFirstName() : getFirstName().substring(0, getFirstName().offsetByCodePoints(0, 1))) +
                            (getLastName().isEmpty() ? getLastName() : getLastName().substring(0, getLastName().offsetByCodePoints(0, 1)));
        }
        return initials;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getPhones() {
        return phones;
    }

    /**
     * Returns a new list holding all phones, then all emails. Values that appear in both lists are
     * kept twice.
     */
    public List<String> getPhonesAndEmails() {
        List<String> valuesToSent = new ArrayList<>();
        valuesToSent.addAll(getPhones());
        valuesToSent.addAll(getEmails());
        return valuesToSent;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRoleId() {
        return roleId;
    }

    @Override
    public int hashCode() {
        return getPhone().hashCode();
    }

    public boolean isInvited() {
        return invited;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    /**
     * Splits on single spaces. The first piece becomes firstName, and the remaining pieces are
     * rejoined with one space as lastName. For example, "Ana Maria Lee" gives "Ana" and "Maria
     * Lee". For a name made only of spaces, split returns no pieces, so the names stay unchanged
     * while fullName and initials are still cleared.
     */
    public void setContactName(String contactName) {
        fullName = null;
        initials = null;
        String[] components = contactName.split(" ");
        if(components.length>0){
            setFirstName(components[0]);
            String lastName = "";
            int componentCount = components.length;
            for (int i=1;i<componentCount;i++){
                lastName = lastName + components[i];
                if((i + 1) != componentCount){
                    lastName  = lastName + " ";
                }
            }
            setLastName(lastName);
        }

    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setInvited(boolean value) {
        this.invited = value;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
