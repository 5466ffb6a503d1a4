/*
 * Holds the summary for one window of wearing: start and end times, a score, error totals, and
 * per-direction error counts and times. The value -1 marks an int field as not yet filled, and
 * null marks an unset string. clear differs from the constructor only in wear_time, which it sets
 * to the text for not worn instead of null.
 */
package app.drarorio.posecare.util;

public class   CurrentWindowInfo {
    /**
     * Set by neither the constructor nor clear, so it stays null until assigned and keeps its
     * value across clear.
     */
    public String evaluate;
    public String start_time;
    public String end_time;
    public int score;
    public String wear_time;
    public int error_quantity;
    public int error_time;
    public int error_freq;
    public String error_level;
    public int err_l_quantity;
    public int err_l_time;
    public int err_r_quantity;
    public int err_r_time;
    public int err_f_quantity;
    public int err_f_time;
    public int err_b_quantity;
    public int err_b_time;

    public CurrentWindowInfo(){
        start_time = null;
        end_time = null;
        score = -1;
        wear_time = null;
        error_quantity = -1;
        error_time = -1;
        error_freq = -1;
        error_level = null;
        err_l_quantity = -1;
        err_l_time = -1;
        err_r_quantity = -1;
        err_r_time = -1;
        err_f_quantity = -1;
        err_f_time = -1;
        err_b_quantity = -1;
        err_b_time = -1;
    }
    public void clear(){
        start_time = null;
        end_time = null;
        score = -1;
        wear_time = "未佩戴";
        error_quantity = -1;
        error_time = -1;
        error_freq = -1;
        error_level = null;
        err_l_quantity = -1;
        err_l_time = -1;
        err_r_quantity = -1;
        err_r_time = -1;
        err_f_quantity = -1;
        err_f_time = -1;
        err_b_quantity = -1;
        err_b_time = -1;
    }
}
