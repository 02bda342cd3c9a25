/*
 * Title-cases text: capitaliseName lowercases each space-separated word, uppercases its first
 * letter and joins the words with single spaces, so "  jOHN  doe" becomes "John Doe", while
 * capitaliseOnlyFirstLetter only uppercases the first character.
 */
package com.bribevan.artist.others;

public class CapitalizeFirstLetter {
    public static String capitaliseName(String name){
        String[] strArray = name.split(" ");
        String capitalizeName="";
        for (int i = 0; i<strArray.length;i++){
            String s=strArray[i].trim().toLowerCase();
            if (!s.isEmpty()) {
                String c = s.substring(0, 1).toUpperCase() + s.substring(1) + " ";
                capitalizeName += c;
            }
        }
        return capitalizeName.trim();
    }
    public static String capitaliseOnlyFirstLetter(String name){
        // The rest of the string is left as it is, so "hELLO" becomes "HELLO"; an empty string
        // throws StringIndexOutOfBoundsException from substring(0, 1).
        return name.substring(0, 1).toUpperCase()+name.substring(1);
    }
}
