/*
 * Returns the whole text of a regex match in the input, or null when nothing matches.
 */
package com.ixveren.myav.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatcher {

    public String findMatch(String regex, String inputText) {
        String matched = null;

        // In "--bwd" mode every match is scanned and the last one kept. MULTILINE replaces DOTALL
        // here, so '.' stops at line breaks while ^ and $ match at each line.
        if (regex != null && regex.endsWith("--bwd")) {
            // "--bwd" suffix: return the last match instead of the first
            regex = regex.replace("--bwd", "");
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            if (pattern != null) {
                Matcher matcher = pattern.matcher(inputText);
                if (matcher != null) {
                    while (matcher.find()) {
                        matched = matcher.group(0);
                    }
                }
            }
        } else {
            // DOTALL lets '.' cross line breaks, and only the first match is returned. Matching is
            // case-insensitive in both modes.
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputText);
            if (matcher.find()) {
                matched = matcher.group(0);
            }
        }
        return matched;
    }
}
