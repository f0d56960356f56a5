/*
 * Reads the device's contacts through the contacts provider and uses them to fill names, phones
 * and emails on the app's User and InvitationUser lists. Methods that see raw contact numbers turn
 * them into E.164 strings the same way: they look each number up in the PhoneNumberDao cache, and
 * on a miss they parse it with toE164Phone using getSimCountryCode and store the result. For that
 * reason the database is opened before the contacts query and closed after the cursor.
 * loadAllPhoneNumbers fills that cache, and removeStalePhoneNumbers then drops rows for numbers
 * that are no longer among the contacts. Every public method except toE164Phone,
 * getSimCountryCode, mergeUserLists, removeDuplicateUsers and resolveUnregisteredUsers does
 * nothing, or returns null, unless Prefs reports the contacts permission as allowed.
 */
package com.pelbevio.falijedan.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.pelbevio.falijedan.R;
import com.pelbevio.falijedan.model.AuthCredentials;
import com.pelbevio.falijedan.model.InvitationUser;
import com.pelbevio.falijedan.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's contacts retrieving utilities class.
 */
public class ContactUtils {

    /**
     * Gets the SIM's two-letter ISO country code (as defined in ISO 3166-1), "RS" when unknown.
     */
    public static String getSimCountryCode(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The provider's code may come back in lowercase, so it is uppercased at the end, and the
        // fallback keeps toE164Phone from receiving an empty region when no SIM country is known.
        String sim = tMgr.getSimCountryIso();
        if (sim == null || sim.isEmpty()) {
            sim = "RS";
        }

        return sim.toUpperCase();
    }

    /**
     * Converts a phone number to E164 phone number format.
     */
    public static String toE164Phone(String phone, String countryCode) {

        // Returns an empty string rather than null when the number cannot be parsed. Callers cache
        // that empty string like any other result, so the same raw number is not parsed again
        // while its cache row exists.
        String e164 = "";
        try {
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            // The region only applies to numbers written without an international prefix: with
            // region "RS", "064 1234567" loses its leading trunk zero and becomes "+381641234567",
            // while a number starting with "+" keeps its own country code.
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, countryCode);
            e164 = phoneUtil.format(phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            e.printStackTrace();
        }

        return e164;
    }

    /**
     * Fills resultUsers with every element of allUsers followed by every element of auxUsers,
     * keeps duplicates and returns that same list object; anything resultUsers held before is
     * discarded first.
     */
    public static List<User> mergeUserLists(List<User> allUsers, List<User> auxUsers, List<User> resultUsers) {
        resultUsers.clear();
        resultUsers.addAll(allUsers);
        resultUsers.addAll(auxUsers);

        return resultUsers;
    }

    /**
     * Gives each invitation whose user phone equals a contact's E.164 number that contact's
     * display name. Every contact row is checked against every invitation with no early exit, so
     * all invitations sharing a number are named, and when two contacts share a number the one
     * read later wins.
     */
    public static void assignContactNamesToInvitations(Context context, List<InvitationUser> invitationUsers) {

        if(Prefs.isContactsPermissionAllowed(context)) {
            // open the db
            PhoneNumberDao phoneDao = new PhoneNumberDao(context);
            phoneDao.open();

            Cursor phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null
            );

            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String e164Phone;
                    String contactName = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // load the E164 formatted phone from database and update users
                    AuthCredentials phone = phoneDao.findByPhone(contactPhoneNumber);
                    // A cached row's refresh token is read from the formatted-phone column, so it
                    // already holds the E.164 form and no parsing is needed.
                    if(phone != null) {
                        e164Phone = phone.getRefreshToken();
                    } else {
                        // in case of a new phone we perform conversion to E164 format
                        e164Phone = toE164Phone(contactPhoneNumber, getSimCountryCode(context));
                        // save phones between sessions inside SQLite db for faster conversions
                        phoneDao.insertPhone(new AuthCredentials(contactPhoneNumber, e164Phone));
                    }

                    for (InvitationUser user : invitationUsers) {
                        if (user.getUser().getPhone().equals(e164Phone)) {
                            user.getUser().setContactName(contactName);
                        }
                    }
                }
            }

            if (phones != null) {
                phones.close();
            }

            // close the db
            phoneDao.close();
        }
    }

    /**
     * Rebuilds recipientsFiltered from the contacts whose lookup key is not in
     * contactLookupFilters, making one User per run of rows with the same display name. The query
     * sorts by display name so that the rows of one contact arrive together. The loop keeps the
     * User being built in recipient, adds each further number to it while the name matches, and
     * pushes it to the list when a new name begins.
     */
    public static void loadContactsExcluding(Context context, List<User> recipientsFiltered, List<String> contactLookupFilters) {

        if(Prefs.isContactsPermissionAllowed(context)) {
            // build the where clause and filters
            int lookupIds = contactLookupFilters.size();
            String lookupIdsStr = "";
            // Builds one placeholder per filter for the NOT IN clause, so three lookup keys give
            // "?,?,?", and the key values are then bound from searchFilters instead of being
            // pasted into the SQL.
            for (int i = 0; i < lookupIds; i++) {
                lookupIdsStr += "?";
                if (i + 1 < lookupIds) {
                    lookupIdsStr += ",";
                }
            }

            // open the db
            PhoneNumberDao phoneDao = new PhoneNumberDao(context);
            phoneDao.open();

            // get excluding the lookupIds
            String searchString = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " NOT IN (" + lookupIdsStr + ")";
            String[] searchFilters = contactLookupFilters.toArray(new String[contactLookupFilters.size()]);

            Cursor phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts._ID
                    }, searchString, searchFilters,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC"
            );

            // The list is cleared only after the query runs, and it stays empty when the cursor is
            // null or has no rows.
            recipientsFiltered.clear();

            if (phones != null && phones.getCount() > 0) {

                User recipient = null;

                while (phones.moveToNext()) {
                    String e164Phone;
                    String contactName = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // load the E164 formatted phone from database and update users
                    AuthCredentials phoneNumber = phoneDao.findByPhone(contactPhoneNumber);
                    if(phoneNumber != null) {
                        e164Phone = phoneNumber.getRefreshToken();
                    } else {
                        // in case of a new phone we perform conversion to E164 format
                        e164Phone = toE164Phone(contactPhoneNumber, getSimCountryCode(context));
                        // save phones between sessions inside SQLite db for faster conversions
                        phoneDao.insertPhone(new AuthCredentials(contactPhoneNumber, e164Phone));
                    }

                    // Names are compared with getFullName of the User being built. With rows named
                    // A, A, B, the two A numbers end up on one User and B starts a second, so
                    // separate contacts with identical names are merged.
                    if(recipient != null && recipient.getFullName().equals(contactName)) {
                        recipient.addPhone(e164Phone);
                    } else if(recipient == null) {
                        // The first number is passed to the constructor and is also added to the
                        // phone list, so getPhones holds it alongside any later numbers of the
                        // same name.
                        recipient = new User(contactName, e164Phone);
                        recipient.addPhone(e164Phone);
                        recipient.setContactName(contactName);
                    } else {
                        recipientsFiltered.add(recipient);
                        recipient = new User(contactName, e164Phone);
                        recipient.addPhone(e164Phone);
                        recipient.setContactName(contactName);
                    }
                }

                // The last User is still pending when the cursor runs out and is added here.
                if(recipient != null) {
                    recipientsFiltered.add(recipient);
                }
            }

            if (phones != null) {
                phones.close();
            }

            // close the db
            phoneDao.close();
        }
    }

    /**
     * For each recipient, asks the contacts provider's phone filter for contacts matching the
     * recipient's primary phone and sets the recipient's contact name from the matches; the last
     * row read wins. Lookup keys of the matches are collected only when recreateConvList is true,
     * and in that case the list is emptied first. Otherwise the list is left as it was and only
     * names are updated. These keys are the same LOOKUP_KEY values that loadContactsExcluding
     * binds into its NOT IN filter.
     */
    public static void fillContactLookups(Context context, List<User> recipients, List<String> contactLookupIds, boolean recreateConvList) {

        if(recreateConvList) {
            contactLookupIds.clear();
        }

        if(Prefs.isContactsPermissionAllowed(context)) {
            for (User user : recipients) {

                // This runs before the lookup and regardless of its result, so a recipient's phone
                // list holds its primary phone even when no contact matches.
                user.addPhone(user.getPhone());

                // filter phones from Android's contact list
                // add lookup key to filter later on
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(user.getPhone())
                );
                Cursor c = context.getContentResolver().query(
                        lookupUri,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                                ContactsContract.Contacts.DISPLAY_NAME
                        }, null, null, null
                );

                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String lookupKey = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                        String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // cache found phoneNumbers
                        if(recreateConvList) {
                            contactLookupIds.add(lookupKey);
                        }
                        user.setContactName(contactName);
                    }
                }

                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Adds email addresses belonging to the users phone contacts that the app user has.
     *
     * @param users list of {@code User} that the app user has.
     * @param context the context.
     */
    public static void addEmailContacts(List<User> users, Context context) {
        if(Prefs.isContactsPermissionAllowed(context)) {
            // The column order fixes the indices read below: 0 is the display name and 1 the email
            // address.
            final String[] PROJECTION = new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA,
            };

            Cursor c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION, null, null, null
            );

            if (c != null) {
                // moveToFirst returns false on an empty cursor, so the do-while body runs only
                // when there is at least one row.
                boolean empty = !c.moveToFirst();
                if (!empty) {
                    do {
                        String contactName = c.getString(0);
                        String contactEmailAddress = c.getString(1);

                        // Rows that lack a name or an address are skipped.
                        if (contactName != null && contactEmailAddress != null) {

                            boolean contactExistsInUsers = false;

                            // attach the email to the first user with the same name
                            for (User user : users) {
                                // Matching uses an exact, case-sensitive comparison of the name
                                // with getFullName and stops at the first match, so an email is
                                // attached to at most one existing user. When nothing matches, a
                                // new User carrying only the contact name and the email is
                                // appended.
                                if (contactName.equals(user.getFullName())) {
                                    user.addEmail(contactEmailAddress);
                                    contactExistsInUsers = true;
                                    break;
                                }
                            }

                            if (!contactExistsInUsers) {
                                User newUser = new User();
                                newUser.setContactName(contactName);
                                newUser.addEmail(contactEmailAddress);
                                users.add(newUser);
                            }
                        }
                    } while (c.moveToNext());
                }
            }

            if (c != null) {
                c.close();
            }

            // The sort covers both the existing users and the ones just appended and compares
            // lowercased full names, so "a" sorts before "B".
            Collections.sort(users, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    return String.valueOf(lhs.getFullName().toLowerCase()).compareTo(rhs.getFullName().toLowerCase());
                }
            });
        }
    }

    /**
     * For each registered user, removes the first recipient whose phone list equals the registered
     * user's phone list or contains its primary phone; an empty phone list on either side never
     * matches. At most one recipient is removed per registered user. The inner loop is left right
     * after the removal, so the iterator over recipients is not advanced once the list has
     * changed.
     */
    public static void removeDuplicateUsers(List<User> registeredConversationsFiltered, List<User> recipients) {

        for(User regUser : registeredConversationsFiltered) {
            for(User recipient : recipients) {
                if(!recipient.getPhones().isEmpty() && !regUser.getPhones().isEmpty() &&
                        (regUser.getPhones().equals(recipient.getPhones()) || recipient.getPhones().contains(regUser.getPhone()))) {
                    recipients.remove(recipient);
                    break;
                }
            }
        }
    }

    /**
     * Finds conversation users whose first name equals the localized R.string.unregistered text.
     * For each one, it copies first name, last name and phone list from the first registered user
     * whose phones contain that user's primary phone. Users without such a match keep the
     * placeholder name.
     */
    public static void resolveUnregisteredUsers(List<User> conversationList, List<User> registeredUsers, Context context) {

        for(User unknownUser : conversationList) {
            if(unknownUser.getFirstName().equals(context.getString(R.string.unregistered))) {
                for (User registeredUser : registeredUsers) {
                    if (registeredUser.getPhones().contains(unknownUser.getPhone())) {
                        unknownUser.setFirstName(registeredUser.getFirstName());
                        unknownUser.setLastName(registeredUser.getLastName());
                        unknownUser.setPhones(registeredUser.getPhones());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns every raw contact number in provider order, duplicates included, and on the way
     * gives each number a row in the E.164 cache; numbers already cached are not parsed again.
     * Returns null when the contacts permission is not allowed, and an empty list when the query
     * yields no rows or no cursor.
     */
    public static List<String> loadAllPhoneNumbers(Context context) {

        if(Prefs.isContactsPermissionAllowed(context)) {

            // open the db
            PhoneNumberDao phoneDao = new PhoneNumberDao(context);
            phoneDao.open();

            List<String> phonesUnformatted = new ArrayList<>();

            Cursor phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null
            );

            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String contactPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // look up the E164 formatted phone in the database
                    AuthCredentials phoneNumber = phoneDao.findByPhone(contactPhoneNumber);

                    if(phoneNumber == null) {
                        // in case of a new phone we perform conversion to E164 format
                        String e164Phone = toE164Phone(contactPhoneNumber, getSimCountryCode(context));
                        // save phones between sessions inside SQLite db for faster conversions
                        phoneDao.insertPhone(new AuthCredentials(contactPhoneNumber, e164Phone));
                    }

                    // The raw, unformatted number is collected because removeStalePhoneNumbers
                    // compares against the raw phone column of the cache.
                    phonesUnformatted.add(contactPhoneNumber);
                }
            }

            if (phones != null) {
                phones.close();
            }

            // close the db
            phoneDao.close();

            return phonesUnformatted;
        } else {
            return null;
        }
    }

    /**
     * Deletes each cache row whose raw phone is not in phonesUnformatted. Passing the list from
     * loadAllPhoneNumbers keeps exactly the numbers seen in that pass. The check is a nested scan,
     * one pass over the list per cache row. Without the contacts permission this does nothing,
     * which is the same case in which loadAllPhoneNumbers returns null.
     */
    public static void removeStalePhoneNumbers(Context context, List<String> phonesUnformatted) {

        if(Prefs.isContactsPermissionAllowed(context)) {

            // open the db
            PhoneNumberDao phoneDao = new PhoneNumberDao(context);
            phoneDao.open();

            List<AuthCredentials> allPhones = phoneDao.getAllPhones();

            for (AuthCredentials phone : allPhones) {
                boolean shouldRemove = true;
                for (String contactPhoneNumber : phonesUnformatted) {
                    if (phone.getAccessToken().equals(contactPhoneNumber)) {
                        shouldRemove = false;
                        break;
                    }
                }

                if (shouldRemove) {
                    // remove phone if it's not in the phone set any more
                    phoneDao.deletePhone(phone);
                }
            }

            // close the db
            phoneDao.close();
        }
    }

    /**
     * Sets the full name of the first user whose primary phone equals a contact's E.164 number to
     * that contact's display name; a later contact with the same number overwrites it. Unlike
     * assignContactNamesToInvitations, this sets the full name rather than the contact name and
     * stops at the first matching user.
     */
    public static void updateContactFullNames(Context context, List<User> users) {

        if(Prefs.isContactsPermissionAllowed(context)) {

            // open the db
            PhoneNumberDao phoneDao = new PhoneNumberDao(context);
            phoneDao.open();

            Cursor phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null
            );

            if (phones != null && phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String e164Phone;
                    String contactName = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactPhoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // load the E164 formatted phone from database and update users
                    AuthCredentials phone = phoneDao.findByPhone(contactPhoneNumber);
                    if(phone != null) {
                        e164Phone = phone.getRefreshToken();
                    } else {
                        // in case of a new phone we perform conversion to E164 format
                        e164Phone = toE164Phone(contactPhoneNumber, getSimCountryCode(context));
                        // save phones between sessions inside SQLite db for faster conversions
                        phoneDao.insertPhone(new AuthCredentials(contactPhoneNumber, e164Phone));
                    }

                    for (User user : users) {
                        if (user.getPhone().equals(e164Phone)) {
                            user.setFullName(contactName);
                            break;
                        }
                    }
                }
            }

            if (phones != null) {
                phones.close();
            }

            // close the db
            phoneDao.close();
        }
    }
}
