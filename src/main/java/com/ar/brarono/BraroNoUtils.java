package com.ar.brarono;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Storing common utility functions for the app.
 */

public class BraroNoUtils {
    public BraroNoUtils() {

    }

    /**
     * Getting number of review questions in a json object.
     * @param jsonObject - input object.
     * @return -Returning number of review questions.
     */

    public int countReviewQuestions(JSONObject jsonObject) {
        int count = 0;
        // Keys are read in the order "review_question", "review_question1" to "review_question9",
        // so at most 10 are counted and counting stops at the first missing key. With keys 0, 1
        // and 3 present, the result is 2.
        for (int i = 0; i < 10; i++) {
            if (i == 0) {
                if (jsonObject.has("review_question")) {
                    count++;
                } else {
                    break;
                }
            } else {
                if (jsonObject.has("review_question" + String.valueOf(i))) {
                    count++;
                } else {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Getting difference between two dates.
     * @param time1 - first date.
     * @param time2 - second date.
     * @return - returning number of days in between two dates.
     */
    public String daysBetween(String time1, String time2) {
        Date today = null;
        Date d1 = null;
        Date d2 = null;
        long days = 0;
        try {
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());
            d1 = dates.parse(time1);
            d2 = dates.parse(time2);
            String currentDateString = dates.format(new Date());
            today = dates.parse(currentDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int startYear;
        int startMonth;
        int startDay;
        // The count starts from the later of time1 and today, so a time1 in the past is replaced
        // by today's date. Only time2 is always used as given.
        if (d1.after(today)) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(d1);
            startYear = startDate.get(Calendar.YEAR);
            startMonth = startDate.get(Calendar.MONTH);
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar startDate = Calendar.getInstance();
            startDate.setTime(today);
            startYear = startDate.get(Calendar.YEAR);
            startMonth = startDate.get(Calendar.MONTH);
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(d2);
        int endYear = endDate.get(Calendar.YEAR);
        int endMonth = endDate.get(Calendar.MONTH);
        int endDay = endDate.get(Calendar.DAY_OF_MONTH);

        Calendar calStartDate = Calendar.getInstance();
        Calendar calEndDate = Calendar.getInstance();

        // Clearing the calendars drops the time of day, so both ends sit at midnight and the
        // difference is in whole days.
        calStartDate.clear();
        calEndDate.clear();

        // ------ set calendar dates ----

        calStartDate.set(startYear, startMonth, startDay);
        calEndDate.set(endYear, endMonth, endDay);

        long milliTime1 = calStartDate.getTimeInMillis();
        long milliTime2 = calEndDate.getTimeInMillis();
        long diff = milliTime2 - milliTime1;
        // A three-day gap is 259200000 ms, which divided by 86400000 gives 3. The quotient is
        // rounded, so a day shortened or lengthened by a daylight-saving switch still counts as
        // one, and an end before the start gives a negative count.
        days = Math.round(diff / (24 * 60 * 60 * 1000F));

        return String.valueOf(days);
    }

    /**
     * Getting the menu items for the side menu.
     * @return - returning array list of menu items.
     */

    public ArrayList<HashMap<String, Object>> getMenuItems() {
        // List order is the order the side menu shows. Each entry gets its own map, so the entries
        // never share state.
        ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", "navigation");
        map.put("name", "NAVIGATION");
        map.put("icon", R.drawable.side_navigation);
        resultList.add(map);
        map = new HashMap<>();
        map.put("id", "action_step_progress");
        map.put("name", "ACTION STEP PROGRESS");
        map.put("icon", R.drawable.side_progress);
        resultList.add(map);
        map = new HashMap<>();
        map.put("id", "view_profile");
        map.put("name", "VIEW PROFILE");
        map.put("icon", R.drawable.side_profile);
        resultList.add(map);
        map = new HashMap<>();
        map.put("id", "view_supporters");
        map.put("name", "VIEW SUPPORTERS");
        map.put("icon", R.drawable.side_supporters);
        resultList.add(map);
        map = new HashMap<>();
        map.put("id", "view_reporters");
        map.put("name", "VIEW REPORTS");
        map.put("icon", R.drawable.side_reports);
        resultList.add(map);
        map = new HashMap<>();
        map.put("id", "logout");
        map.put("name", "LOGOUT");
        map.put("icon", R.drawable.side_logout);
        resultList.add(map);
        return resultList;
    }

    /**
     * To get the next notification that appears first.
     * @param jsonArray - input json array of notifications.
     * @return - returning first notification in a hash map.
     */

    public HashMap<String, Object> getDayNightSchedule(JSONArray jsonArray) {
        HashMap<String, Object> dayNightMap;
        try {
            JSONArray formData = new JSONArray();
            JSONArray reviewData = new JSONArray();
            int minimumTime = 0;
            String dayNight = "false";
            // An item that is due for review and not yet reviewed takes priority, then one due for
            // confirmation and not yet confirmed. Only when neither exists are the remaining items
            // searched for the smallest time.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject singleJson = jsonArray.getJSONObject(i);
                Log.d("single", singleJson.toString());
                if (singleJson.getString("review_time").equals("true")
                        && singleJson.getString("reviewed").equals("false")) {
                    formData.put(singleJson);
                } else if (singleJson.getString("confirm_time").equals("true")
                        && singleJson.getString("confirmed").equals("false")) {
                    reviewData.put(singleJson);
                } else {
                    // dayNight stays "false" until a candidate is taken, so only the first
                    // remaining item seeds minimumTime from confirm_diff and a zero minimum stays.
                    if (dayNight.equals("false")) {
                        dayNight = "night";
                        minimumTime = parseTimeToMinutes(singleJson.getString("confirm_diff"));
                    }
                    if (parseTimeToMinutes(singleJson.getString("confirm_diff")) < minimumTime) {
                        dayNight = "night";
                        minimumTime = parseTimeToMinutes(singleJson.getString("confirm_diff"));
                    }
                    // The strict comparison keeps "night" when review_diff equals the current
                    // minimum.
                    if (parseTimeToMinutes(singleJson.getString("review_diff")) < minimumTime) {
                        dayNight = "day";
                        minimumTime = parseTimeToMinutes(singleJson.getString("review_diff"));
                    }

                }
            }
            if (formData.length() > 0) {
                dayNightMap = new HashMap<>();
                dayNightMap.put("day_night", "day");
                dayNightMap.put("array", formData);
            } else if (reviewData.length() > 0) {
                dayNightMap = new HashMap<>();
                dayNightMap.put("day_night", "night");
                dayNightMap.put("array", reviewData);
            } else {
                dayNightMap = new HashMap<>();
                dayNightMap.put("day_night", dayNight);
                dayNightMap.put("array", new JSONArray());
                dayNightMap.put("min_time", minimumTime);

            }
        } catch (Exception e) {
            dayNightMap = new HashMap<>();
            dayNightMap.put("day_night", "error");
            dayNightMap.put("array", new JSONArray());
        }
        return dayNightMap;
    }

    /**
     * To check whether a string is valid email or not
     * @param emailStr - email string.
     * @return - returns boolean after verification.
     */
    public boolean isValidEmail(String emailStr) {
        // Domain labels allow only letters and digits, and the last label must be at least two
        // letters. matches() requires the whole string to fit.
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern
                .compile(EMAIL_PATTERN);
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.matches();
    }

    /**
     * Converting time to minutes.
     * @param time - input time string.
     * @return - returns minutes for that time.
     */
    public int parseTimeToMinutes(String time) {
        // The hour is read with the 24-hour pattern and seconds are dropped, so "01:30:45" gives
        // 90 minutes and "12:30:00" gives 750.
        SimpleDateFormat dates = new SimpleDateFormat("HH:mm:ss");

        Date d1 = null;
        try {
            d1 = dates.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int minutes = (d1.getHours() * 60);
        minutes += d1.getMinutes();
        return minutes;
    }

    /**
     * To check whether a string is valid password or not.
     * @param passwordStr - string to check.
     * @return - a boolean after checking.
     */
    public boolean isValidPassword(String passwordStr) {
        // matches() needs the whole string to be 6 to 20 characters, with at least one digit, one
        // lowercase letter, one uppercase letter and one of @ # $ %.
        final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%]).{6,20})";
        final Pattern VALID_PASSWORD_REGEX = Pattern
                .compile(PASSWORD_PATTERN);
        Matcher matcher = VALID_PASSWORD_REGEX.matcher(passwordStr);
        return matcher.matches();
    }
}
