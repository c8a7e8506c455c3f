package com.lorsavex.entities;

import java.util.ArrayList;

/**
 * The GetCountryCodes reply: every country with its id (the value stored in a user's cc_* fields)
 * and its calling code, digits only.
 */
public class Countries {

    private ArrayList<Result> Result;

    public ArrayList<Result> getResult() {
        return Result;
    }

    public static class Result {

        private String id;
        private String name;
        private String callingCode;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCallingCode() {
            return callingCode;
        }

        /** The text of a row in the open list, e.g. "United States (+1)". */
        @Override
        public String toString() {
            return name + " (+" + callingCode + ")";
        }

        /** The text the closed spinner shows, e.g. "+1". */
        public String toSpinnerText() {
            return "+" + callingCode;
        }
    }
}
