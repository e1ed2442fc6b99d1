/*
 * Matches log lines against an ordered list of regular expressions and extracts column values from
 * their capture groups. Patterns and their ParsePosition mappings are registered first, then
 * init() copies them into arrays that every matching method reads, so init() must run before
 * matching. A matching call such as matches() stores the Matcher and the matched pattern's index
 * in fields, and the value getters read groups from that stored Matcher, so calls must follow that
 * order. Because of that shared state, one instance must not serve several threads;
 * getLogParserClone yields a separate instance with its own matcher state.
 */
package com.linkedin.performance.loganalysis2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogParser implements com.linkedin.performance.loganalysis2.Parser {

    /**
     * Keyed by registration order starting at 0; positions uses the same keys, so pattern i pairs
     * with position i.
     */
    protected Map<Integer, Pattern> patterns = new HashMap<Integer, Pattern>();

    protected Map<Integer, ParsePosition> positions = new HashMap<Integer, ParsePosition>();

    protected int numberOfDataColumns = -1;

    /**
     * Per-call state: set by each matching method and read by the getParsedValue methods.
     */
    protected Matcher matcher = null;

    protected Pattern[] patternArray = null;

    protected ParsePosition[] parsePositions = null;

    protected int patternNumber = 0;

    protected int counter = 0;

    /**
     * Static, so each lock is shared by every LogParser instance; _synObj1 guards adding patterns
     * and _synObj2 guards cloning.
     */
    protected static final Object _synObj1 = new Object();

    protected static final Object _synObj2 = new Object();

    @Override
    public String toString() {
        // Lists one pattern per line and needs init() to have been called first.
        String result = "";
        for (Pattern pattern : patternArray) {
            result = result + pattern + "\n";
        }
        return result;
    }

    /**
     * Copies the registered patterns and parse positions into arrays indexed by
     * their registration order.
     */
    public void init() {
        patternArray = new Pattern[patterns.size()];
        for (int i = 0; i < patternArray.length; i++) {
            patternArray[i] = patterns.get(new Integer(i));
        }

        parsePositions = new ParsePosition[patterns.size()];
        for (int i = 0; i < parsePositions.length; i++) {
            parsePositions[i] = positions.get(new Integer(i));
        }
    }

    /**
     * A null pattern is skipped without using up an index, so the next non-null pattern takes that
     * index. Patterns added after init() are not seen by matching until init() runs again.
     */
    public void addPatternAndParsePosition(Pattern pattern, ParsePosition parsePosition) {
        synchronized (LogParser._synObj1) {
            if (pattern != null) {
                this.patterns.put(new Integer(counter), pattern);
                this.positions.put(new Integer(counter), parsePosition);
                counter++;
            }
        }
    }

    /**
     * Returns true only if every pattern finds a match somewhere in the string, stopping at the
     * first failure; with no patterns it returns true.
     */
    public boolean matchesAllPattern(String stringToMatch) {
        boolean result = true;

        for (int i = 0; i < patternArray.length; i++) {
            matcher = patternArray[i].matcher(stringToMatch);
            if (!matcher.find()) {
                return false;
            }
        }

        return result;
    }

    /**
     * The first matching pattern in registration order wins, and its index is kept in
     * patternNumber for later value lookups. With no patterns it returns true without touching the
     * matcher or patternNumber. If nothing matches, patternNumber keeps its previous value.
     */
    public boolean matches(String stringToMatch) {
        boolean result = false;

        if (patternArray.length == 0) {
            return true;
        }

        for (int i = 0; i < patternArray.length; i++) {
            matcher = patternArray[i].matcher(stringToMatch);
            result = matcher.find();
            if (result) {
                this.patternNumber = i;
                return result;
            }
        }

        return result;
    }

    /**
     * Returns freshly compiled copies of each matching pattern, in order, without updating
     * patternNumber; the stored matcher is left on the last pattern tried.
     */
    public List<Pattern> getAllMatchingPattern(String stringToMatch) {

        List<Pattern> result = new ArrayList<Pattern>();

        for (int i = 0; i < patternArray.length; i++) {
            matcher = patternArray[i].matcher(stringToMatch);
            if (matcher.find()) {
                result.add(Pattern.compile(patternArray[i].toString(), patternArray[i].flags()));
            }
        }

        return result;

    }

    /**
     * Recompiles the pattern chosen by the last successful match, so the caller gets a new Pattern
     * object.
     */
    public Pattern getMatchingPattern() {
        return Pattern.compile(patternArray[this.patternNumber].toString(), patternArray[this.patternNumber].flags());
    }

    public int getPatternNumber() {
        return this.patternNumber;
    }

    /**
     * Joins the capture groups listed for this column, putting the additional string between them:
     * positions {1, 2} with additional "-" and groups "12" and "34" give "12-34". Relies on the
     * matcher from the last successful matching call.
     */
    public String getParsedValue(int columnNumber) {
        ParsePosition pp = parsePositions[this.patternNumber];
        int[] pos = pp.getPosition(new Integer(columnNumber));
        StringBuffer result = new StringBuffer("");
        String add = pp.getAdditionalString(new Integer(columnNumber));

        for (int i = 0; i < pos.length; i++) {
            int p = pos[i];
            if (i == 0) {
                result.append(matcher.group(p));
            } else {
                result.append(add).append(matcher.group(p));
            }
        }
        return result.toString();
    }

    /**
     * Same as the public overload but takes the ParsePosition as an argument, so a loop looks it
     * up only once.
     */
    private String getParsedValue(Integer columnNumber, ParsePosition pp) {
        int[] pos = pp.getPosition(columnNumber);
        StringBuffer result = new StringBuffer("");
        String add = pp.getAdditionalString(columnNumber);

        for (int i = 0; i < pos.length; i++) {
            int p = pos[i];
            if (i == 0) {
                result.append(matcher.group(p));
            } else {
                result.append(add).append(matcher.group(p));
            }
        }
        return result.toString();
    }

    /**
     * One value per key of the current pattern's ParsePosition, in the order getAllKeys returns
     * them.
     */
    public List<String> getAllParsedValues() {
        ParsePosition pp = parsePositions[this.patternNumber];

        List<String> list = new ArrayList<String>();
        for (Integer key : pp.getAllKeys()) {
            list.add(this.getParsedValue(key, pp));
        }

        return list;
    }

    /**
     * Finds the first matching pattern, then keeps calling find() on the same matcher to collect
     * one map per further occurrence, so a line with three matches of that pattern yields three
     * maps. Returns an empty list when nothing matches.
     */
    public List<Map<String, String>> getAllParsedValuesWithDescription(String stringToMatch) {

        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        Map<String, String> mp = null;

        boolean hasData = false;

        for (int i = 0; i < patternArray.length; i++) {
            matcher = patternArray[i].matcher(stringToMatch);
            if (matcher.find()) {
                hasData = true;
                this.patternNumber = i;

                mp = this.getAllParsedValuesWithDescription();
                result.add(mp);
            }

            if (hasData) {
                break;
            }
        }

        if (hasData) {
            while (matcher.find()) {
                mp = this.getAllParsedValuesWithDescription();
                result.add(mp);
            }
        }

        return result;

    }

    /**
     * Keys without a description are left out, and when two keys share a description only the
     * later value remains.
     */
    public Map<String, String> getAllParsedValuesWithDescription() {
        ParsePosition pp = parsePositions[this.patternNumber];

        Map<String, String> list = new HashMap<String, String>();
        for (Integer key : pp.getAllKeys()) {
            String val = this.getParsedValue(key, pp);
            String desc = pp.getDescription(key);
            if (desc != null) {
                list.put(desc, val);
            }
        }

        return list;
    }

    /**
     * Reads from the registration map rather than the arrays, so it works before init().
     */
    public ParsePosition getParsePosition(int ind) {
        return positions.get(new Integer(ind));
    }

    /**
     * Returns a clone of the LogParser object. The {@link ParsePosition}
     * objects of the returned instance will refer to the {@link ParsePosition}
     * objects associated with this instance.
     */
    public LogParser getLogParserClone() {
        // Map patterns are recompiled, but the array copies copy references, so the clone's
        // patternArray and parsePositions point to the same Pattern and ParsePosition objects, and
        // positions is the very same map. Pattern objects are immutable, and the clone starts with
        // its own null matcher and patternNumber 0.
        LogParser result = new LogParser();

        synchronized (LogParser._synObj2) {
            if (this.patterns != null) {
                result.patterns = new HashMap<Integer, Pattern>();

                Pattern p;
                Pattern p1;
                for (Integer key : this.patterns.keySet()) {
                    p = this.patterns.get(key);
                    p1 = Pattern.compile(p.pattern(), p.flags());
                    result.patterns.put(key, p1);
                }
            }

            result.positions = this.positions;

            if (this.patternArray != null) {
                result.patternArray = new Pattern[this.patternArray.length];
                System.arraycopy(this.patternArray, 0, result.patternArray, 0, this.patternArray.length);
            }

            if (this.parsePositions != null) {
                result.parsePositions = new ParsePosition[this.parsePositions.length];
                System.arraycopy(this.parsePositions, 0, result.parsePositions, 0, this.parsePositions.length);
            }

        }

        return result;
    }

}
