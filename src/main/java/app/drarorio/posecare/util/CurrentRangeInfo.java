/*
 * Holds aggregated posture figures for one time range: scalar totals plus parallel per-slot
 * arrays, where index i in every array refers to the same slot. Callers build it with the slot
 * count and then fill the arrays. After clear, the arrays it touches are null, so indexing them
 * throws NullPointerException until a new instance is built.
 */
package app.drarorio.posecare.util;

public class CurrentRangeInfo {
        /**
         * Start time of each slot, with the same length as the count arrays.
         */
        public long[] startTime;
        public int currentScore;
        public String durable_Time;
        public int error_Quantity;
        public String error_Time;
        public int error_Frequency;
        public int error_Serious_Level;
        /**
         * Each err_ array counts one kind of error per slot, and index i lines up with
         * startTime[i].
         */
        public int[] err_f_quantity;
        public int[] err_fs_quantity;
        public int[] err_fg_quantity;
        public int[] err_b_quantity;
        public int[] err_bs_quantity;
        public int[] err_bg_quantity;
        public int[] err_l_quantity;
        public int[] err_ls_quantity;
        public int[] err_lg_quantity;
        public int[] err_r_quantity;
        public int[] err_rs_quantity;
        public int[] err_rg_quantity;
        public int[] correct_quantity;

        /**
         * Allocates every array at length size; Java fills them with zeros, so for example size 4
         * gives startTime {0,0,0,0} and four-element count arrays. Zero gives empty arrays, and a
         * negative size throws NegativeArraySizeException.
         */
        public CurrentRangeInfo(int size){
                startTime = new long[size];
                currentScore = 0;
                durable_Time = null;
                error_Quantity = 0;
                error_Time = null;
                error_Frequency = 0;
                error_Serious_Level = 0;
                err_f_quantity = new int[size];
                err_fs_quantity = new int[size];
                err_fg_quantity = new int[size];
                err_b_quantity = new int[size];
                err_bs_quantity = new int[size];
                err_bg_quantity = new int[size];
                err_l_quantity = new int[size];
                err_ls_quantity = new int[size];
                err_lg_quantity = new int[size];
                err_r_quantity = new int[size];
                err_rs_quantity = new int[size];
                err_rg_quantity = new int[size];
                correct_quantity = new int[size];
        }

        /**
         * Resets the scalars to the constructor's values, but sets startTime and the twelve err_
         * arrays to null instead of reallocating them.
         */
        public void clear(){
                startTime = null;
                currentScore = 0;
                durable_Time = null;
                error_Quantity = 0;
                error_Time = null;
                error_Frequency = 0;
                error_Serious_Level = 0;
                err_f_quantity = null;
                err_fs_quantity = null;
                err_fg_quantity = null;
                err_b_quantity = null;
                err_bs_quantity = null;
                err_bg_quantity = null;
                err_l_quantity = null;
                err_ls_quantity = null;
                err_lg_quantity = null;
                err_r_quantity = null;
                err_rs_quantity = null;
                err_rg_quantity = null;
        }
}
