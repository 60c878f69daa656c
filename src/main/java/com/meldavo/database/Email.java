/*
 * Parses a comma-separated list of email entries into Email objects, where each entry holds an
 * address and, after a semicolon, an optional type; address and type start as empty strings.
 */
package com.meldavo.database;

import java.util.Vector;

public class Email {
    private String temp;
    private String address = "";
    private String type = "";
    
    public String getTemp() {
        return temp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null rather than an empty vector for null or empty input; for example "a@x;work,b@y"
     * gives (a@x, work) and (b@y, "").
     */
    public static Vector<Email> getEmailVector(String emails) {
        Vector<Email> emailVector = null;
        if (emails != null && emails.length() != 0) {
            String[] emailArray = emails.split(",");
            emailVector = new Vector<Email>();
            for (String emailString : emailArray) {
                Email email = new Email();  
                String[] emailBreakup =  emailString.split(";");
                email.setAddress(emailBreakup[0]);  
                // Without a semicolon the type keeps its empty default.
                if (emailBreakup.length > 1) {
                    email.setType(emailBreakup[1]);  
                }
                emailVector.add(email);
            }
        }
        return emailVector;
    }   

}
