/*
 * Parses a comma-separated list of phone entries, each a number with an optional
 * semicolon-separated type, into Phone objects ordered by type in descending string order.
 */
package com.meldavo.database;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Phone {
    
    private String number = "";
    private String type = "";
    
    public String getNumber() {
        return number;
    }
    
    public String getType() {
        return type;
    }
    
    public static Vector<Phone> getPhoneVector(String phones) {
        Vector<Phone> phoneVector = new Vector<Phone>();
        // Null or empty input yields an empty vector, not null.
        if (!TextUtils.isEmpty(phones)) {
            String[] phonesArray = phones.split(",");
            for (String phoneString : phonesArray) {
                String[] phoneArray = phoneString.split(";");
                Phone phone = new Phone();
                phone.setNumber(phoneArray[0]);
                if (phoneArray.length > 1) {
                    phone.setType(phoneArray[1]);
                }
                phoneVector.add(phone);
            }
            // Sorting ascending by type and then reversing gives descending order; for example
            // "111;home,222;work,333" becomes work 222, home 111, then 333, because an empty type
            // sorts first before the reverse.
            Collections.sort(phoneVector, new Comparator<Phone>() {
                @Override
                public int compare(Phone phoneOne, Phone phoneTwo) {
                    return phoneOne.getType().compareTo(phoneTwo.getType());
                }
            });
            // Reversing also flips the input order of entries that share the same type.
            Collections.reverse(phoneVector);
        }
        return phoneVector;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }
}
