/*
 * Holds the app's shared strings: the backend base address, the validation messages for the login,
 * register, contact and password forms, the titles and texts of result dialogs, and the labels for
 * network responses. Every field is a public static final String. All of them except BASE_URL are
 * compile-time constants that the compiler copies into calling classes, so changing one means
 * recompiling those classes. BASE_URL is read from the artist.backend system property once, when
 * the class is initialised.
 */
package com.bribevan.artist.others;

public class Constants {

    // The backend's address; runs and tests point it elsewhere with -Dartist.backend=...
    public static final String BASE_URL = System.getProperty("artist.backend", "https://www.beautybooking.example");

    // Error fragment for login page
    public static final String ERR_INVALID_USERNAME="Please enter valid username";
    public static final String ERR_INVALID_EMAIL="Please enter valid email address";
    public static final String ERR_EMPTY_USERNAME="Please enter username";
    public static final String ERR_EMPTY_EMAIL="Please enter email address";
    public static final String ERR_EMPTY_PASS="Please enter password";
    /**
     * The six-character minimum exists only in this text, and nothing in this class checks a
     * length, so any check elsewhere has to use the same number.
     */
    public static final String ERR_PASSWORD_MINI_LEN_ERR="Password must have at least 6 characters";

    // Error fragment for register page
    public static final String ERR_EMPTY_NAME="Please enter name";
    public static final String ERR_INVALID_NAME="Please enter valid name";
    public static final String ERR_EMPTY_MOBILE_NO ="Please enter mobile number";
    public static final String ERR_INVALID_MOBILE_NO="Please enter valid mobile no";
    /**
     * As with the password text, the minimum of 8 is only stated here.
     */
    public static final String ERR_MOBILE_NO_LEN="Mobile number must have at least 8 characters";
    public static final String ERR_EMPTY_CITY ="Please enter city";
    public static final String ERR_INVALID_CITY ="Please enter valid city";
    public static final String ERR_EMPTY_ADDRESS ="Please enter address";
    public static final String ERR_INAVLID_ADDRESS ="Please enter valid address";

    // Error fragment for contact us
    public static final String ERR_EMPTY_PROBLEM ="Please enter problem";
    public static final String ERR_INAVLID_PROBLEM ="Please enter valid problem";

    // Error fragment for change password
    public static final String ERR_EMPTY_CURR_PASS ="Please enter current password";
    public static final String ERR_EMPTY_NEW_PASS ="Please enter new password";

    // Forget Password Success
    public static final String DIALOG_FORGET_SUCC_HEADER_TITLE= "Forget Password";
    public static final String DIALOG_FORGET_SUCC_TITLE ="Mail Sent Successfully";
    public static final String DIALOG_FORGET_SUCC_CONTENT="A recovery password link has been sent to your mail id.Click on recovery link to reset your password.";

    // Forget Password UnSuccess
    public static final String DIALOG_FORGET_UN_SUCC_HEADER_TITLE= "Forget Password";
    public static final String DIALOG_FORGET_UN_SUCC_TITLE ="Mail Not Sent";
    public static final String DIALOG_FORGET_UN_SUCC_CONTENT="Entered mail-id is invalid or incorrect";

    // Dialog add order successful
    public static final String DIALOG_ADD_ORDER_HEADER_TITLE= "Order Placed";
    public static final String DIALOG_ADD_ORDER_TITLE ="Order Placed";
    /**
     * This text ends with ": " and DIALOG_ADD_ORDER_CONTENT1 starts with a space, so the sentence
     * reads correctly only with the order number placed between them, e.g. "...with order number:
     * 1042 you can check my order section...".
     */
    public static final String DIALOG_ADD_ORDER_CONTENT="Congratulation Your Order has been placed successfully with order number: ";
    public static final String DIALOG_ADD_ORDER_CONTENT1=" you can check my order section for more info.";

    // Dialog update profile successful
    public static final String DIALOG_UPDATE_PROFILE_HEADER_TITLE= "Update Profile";
    public static final String DIALOG_UPDATE_PROFILE_TITLE ="Profile Updated Successfully";
    public static final String DIALOG_UPDATE_PROFILE_CONTENT="Your Tastyvale Profile has been successfully updated.";

    // Dialog cancel order successful
    public static final String DIALOG_CANCEL_ORDER_SUCC_HEADER_TITLE="Cancel Order";
    public static final String DIALOG_CANCEL_ORDER_SUCC_TITLE="Order Cancelled";
    public static final String DIALOG_CANCEL_ORDER_SUCC_CONTENT="Your order has been cancelled Successfully.";

    // Dialog cancel order unsuccessful
    public static final String DIALOG_CANCEL_ORDER_UN_SUCC_HEADER_TITLE="Cancel Order";
    /**
     * The cancel dialogs also share one header title, "Cancel Order", and differ only in title and
     * content.
     */
    public static final String DIALOG_CANCEL_ORDER_UN_SUCC_TITLE="Order Not Cancelled";
    public static final String DIALOG_CANCEL_ORDER_UN_SUCC_CONTENT="Your order not cancelled due to some reason.";

    // Dialog contact us
    public static final String CONTACT_US_DIALOG_TITLE ="Problem Submitted";
    /**
     * The two literals joined with + are folded by the compiler into one constant string.
     */
    public static final String CONTACT_US_DIALOG_CONTENT="Thank you for contacting us.your problem " +
            "has been sent successfully and will be dealt with as soon as possible. ";
    public static final String CONTACT_US_DIALOG_TITLE_HEADER ="Contact Us";

    // Cart page title
    public static final String CART_PAGE_TITLE="Selected Services";

    // Saving str
    public static final String SAVINGS = "Savings ";

    // Network Responses
    public static final String CATEGORY_RESPONSE = "CATEGORY_RESPONSE";
    /**
     * The values are response labels and need not match the field names:
     * PRODUCT_FROM_MAIN_CAT_RESPONSE holds "MAIN_PRODUCT" and CHANGE_PASS holds "CHANGE_PASSWORD".
     * Code that compares labels should therefore use the constant rather than retype its name.
     */
    public static final String PRODUCT_FROM_MAIN_CAT_RESPONSE = "MAIN_PRODUCT";
    public static final String PRODUCT_FROM_SUB_CAT = "SUB_CAT_PRODUCT";
    public static final String LOGIN = "LOGIN";
    public static final String REGISTER = "REGISTER";
    public static final String CHANGE_PASS = "CHANGE_PASSWORD";
    public static final String FORGET_PASSWORD = "FORGET_PASSWORD";
    public static final String OFFLINE_MENU = "OFFLINE_MENU";
}
