/*
 * Stores a list of strings as one text value by appending "><" after each element, and splits that
 * text back into a list; null stays null in both directions.
 */
package cn.calnolor.memory.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringConverter {
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        } else if (databaseValue.isEmpty()) {
            // An empty list was stored as "", which split would read back as one blank element.
            return new ArrayList<>();
        } else {
            List<String> list = Arrays.asList(databaseValue.split("><"));
            // Arrays.asList gives a fixed-size list, so it is copied so that callers can add or
            // remove elements.
            return new ArrayList<>(list);
        }
    }

    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for(String link : entityProperty) {
                builder.append(link);
                // ["a", "b"] becomes "a><b><", and split drops the trailing empty piece, so it
                // reads back as a, b. An element that contains "><" reads back as two elements.
                builder.append("><");
            }
            return builder.toString();
        }
    }
}
