/*
 * Turns reminder text and a reference moment into a ParseResult that holds a future time, the
 * recurrence settings and the leftover description, or returns null. parse makes fixed passes over
 * one shared StringBuilder in this order: recurrence, an "in/after" offset that returns early, a
 * date, a part of day and a clock time. matchStart and matchEnd carry the date phrase span from
 * the date pass to the bare-number time search. Any date or time cue still present afterwards,
 * found by hasDateHint, rejects the whole text. An hour given without am/pm yields an AM primary
 * reading and a PM alternate, and adjustToRecurrence moves both forward.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses typed reminder text into a ParseResult. Handles relative offsets,
 * recurrence, times of day, day/month dates, weekday names and the relative
 * day words today/tomorrow/day after tomorrow/next week. Matched substrings
 * are blanked out of the text buffer so later passes operate on what remains;
 * the leftover text becomes the description. matchStart/matchEnd are -1 while
 * no date phrase has been found.
 */
public final class ReminderParser {

    /**
     * Group 1 captures the whole list of day names, which may be joined by commas, "and" or "&".
     * parse tries this pattern before intervalPattern and recurrencePattern, so even "every
     * monday" becomes a day-list recurrence.
     */
    public static final Pattern weekdayListPattern = Pattern.compile(
            "\\bevery\\s+((?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu"
            + "|friday|fri|saturday|sat|sunday|sun)"
            + "(?:\\s*(?:,\\s*(?:and\\s+)?|and\\s+|&\\s*)"
            + "(?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday"
            + "|fri|saturday|sat|sunday|sun))*)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is an optional count (digits, a number word, "a"/"an" or "other") and group 2 is the
     * unit. The closing \b stops "every weekday" from matching, because "week" is followed
     * directly by "day".
     */
    public static final Pattern intervalPattern = Pattern.compile(
            "\\bevery\\s+(?:((?:(?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)"
            + "(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen"
            + "|fifteen|sixteen|seventeen|eighteen|nineteen)|an?|other))\\s+)?((?:minutes?|mins?|hours?|hrs?|"
            + "days?|weeks?|months?|years?))\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 holds the recurrence word, and parse maps it to a recurrence kind by its prefix or
     * exact spelling.
     */
    public static final Pattern recurrencePattern = Pattern.compile(
            "\\b(?:every\\s+)?(weekdays?|weekends?|daily|hourly|weekly|monthly|yearly)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Consumes only "in" or "after" and the spaces after it. The lookahead requires a count,
     * half/quarter, or "a"/"an" followed by a unit, so "in the morning" is not taken.
     * durationPattern then reads the durations starting at this match's end.
     */
    public static final Pattern relativeOffsetPattern = Pattern.compile(
            "\\b(?:in|after)\\s+(?=(?:(?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen"
            + "|seventeen|eighteen|nineteen)|half|quarter)\\b|an?\\s+(?:(?:minutes?|mins?|hours?|hrs?|days?"
            + "|weeks?|months?|years?)|half|quarter)\\b)", Pattern.CASE_INSENSITIVE);
    /**
     * Either group 1 (count) with group 2 (unit), as in "2 hours" or "an hour", or group 3
     * (half/quarter) with group 4 ("hour"), as in "quarter of an hour".
     */
    public static final Pattern durationPattern = Pattern.compile(
            "((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen"
            + "|seventeen|eighteen|nineteen)|an?)\\s*((?:minutes?|mins?|hours?|hrs?|days?|weeks?|months?|years?))\\b"
            + "|(?:a\\s+)?(half|quarter)(?:\\s+of)?\\s+an?\\s+(hour)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is the day, group 2 the month word and group 3 an optional four-digit year, e.g.
     * "the 3rd of March 2026".
     */
    public static final Pattern dayOfMonthPattern = Pattern.compile(
            "\\b(?:on\\s+)?(?:the\\s+)?(\\d{1,2})(?:st|nd|rd|th)?(?:\\s+of)?\\s+((?:jan(?:uary)?|feb(?:ruary)?"
            + "|mar(?:ch)?|apr(?:il)?|may|jun(?:e)?|jul(?:y)?|aug(?:ust)?|sep(?:tember)?|sept|oct(?:ober)?"
            + "|nov(?:ember)?|dec(?:ember)?))(?:\\s+(\\d{4}))?\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Same fields as dayOfMonthPattern with day and month in swapped groups (1 month, 2 day, 3
     * year); parse picks the group indexes through its dayFirst flag.
     */
    public static final Pattern monthThenDayPattern = Pattern.compile(
            "\\b(?:on\\s+)?((?:jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|jun(?:e)?"
            + "|jul(?:y)?|aug(?:ust)?|sep(?:tember)?|sept|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?))"
            + "(?:\\s+the)?\\s+(\\d{1,2})(?:st|nd|rd|th)?(?:\\s+(\\d{4}))?\\b", Pattern.CASE_INSENSITIVE);

    public static final Pattern relativeDayPattern = Pattern.compile(
            "\\b(day after tomorrow|tomorrow|today|next week)\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the optional qualifier (next/this/on) and group 2 the day name. Only "next"
     * changes how the day is chosen later.
     */
    public static final Pattern weekdayPattern = Pattern.compile(
            "\\b(?:(next|this|on)\\s+)?((?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri"
            + "|saturday|sat|sunday|sun))\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is the part of day. The leading "this"/"in the"/"at" is kept in the whole match
     * because parse checks for "this " there.
     */
    public static final Pattern timeOfDayPattern = Pattern.compile(
            "\\b(?:this\\s+|in the\\s+|at\\s+)?(morning|afternoon|evening|tonight|night)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 is half/quarter, group 2 past/to, group 3 the hour and group 4 an optional meridiem.
     */
    public static final Pattern halfPastPattern = Pattern.compile(
            "\\b(?:at\\s+)?(half|quarter)\\s+(past|to)\\s+"
            + "((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)"
            + "(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen"
            + "|sixteen|seventeen|eighteen|nineteen))(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Reads a spoken time made of two numbers, as in "at seven thirty pm". Group 2 becomes the
     * minute through timeFromMatch.
     */
    public static final Pattern atTimePattern = Pattern.compile(
            "\\bat\\s+((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?+"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen"
            + "|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen))\\s+((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen"
            + "|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen))(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Accepts "at" or "@", an hour, an optional ":" or "." minute, a meridiem and "o'clock". The
     * negative lookahead stops a match that would end before a word character, a colon or
     * ".digit".
     */
    public static final Pattern clockTimePattern = Pattern.compile(
            "(?:\\bat\\s+|@\\s*)((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?|zero|one|two|three|four|five"
            + "|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen"
            + "|eighteen|nineteen))(?:[:.](\\d{1,2}))?(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?(?:\\s+o\\s*['\u2019]?\\s*clock)?(?![\\w:]|\\.\\d)",
            Pattern.CASE_INSENSITIVE);
    /**
     * A colon time such as "17:45" or "5:30 pm". Group 3 is the meridiem, so the groups line up
     * with timeFromMatch.
     */
    public static final Pattern colonTimePattern = Pattern.compile(
            "\\b(\\d{1,2}):(\\d{1,2})(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?(?![\\w:])", Pattern.CASE_INSENSITIVE);
    /**
     * A meridiem is required here, so a bare number such as "5" alone is not treated as a time by
     * this pattern.
     */
    public static final Pattern ampmTimePattern = Pattern.compile(
            "\\b((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|zero|one|two|three|four|five|six|seven|eight|nine"
            + "|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen"
            + "|seventeen|eighteen|nineteen))(?::(\\d{1,2}))?\\s*((?:[ap]\\s*\\.?\\s*m\\.?))(?!\\w)", Pattern.CASE_INSENSITIVE);
    public static final Pattern noonMidnightPattern = Pattern.compile(
            "\\b(?:at\\s+)?(noon|midday|midnight)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Returns null for blank text, for an invalid count or time, for cues that conflict or are
     * left over, and for any result that is not after the reference.
     */
    public static ParseResult parse(String rawText, Calendar reference) {
        if (rawText == null || rawText.trim().isEmpty()) return null;
        ReminderParser parser = new ReminderParser(rawText, reference);

        Matcher intervalMatch;
        Calendar relativeBase = null;
        Matcher dayMatch;
        Matcher durationMatch;
        Matcher separatorMatch;
        Matcher andHalfMatch;
        Matcher nextDurationMatch;
        int position;
        int previousUnit;
        int magnitude;
        int unit;
        // At most one of the three recurrence patterns applies. The first that matches sets
        // recurrenceKind and is blanked.
        Matcher match = weekdayListPattern.matcher(parser.text);
        if (match.find()) {
            // Kind 7 is a chosen set of weekdays. The mask ORs ReminderUtils.dayBit of each listed
            // day's 1–7 index.
            parser.result.recurrenceKind = 7;
            dayMatch = Pattern.compile("(?:monday|mon|tuesday|tue|wednesday|wed|thursday|thu|friday|fri|saturday|sat|sunday|sun)",
                Pattern.CASE_INSENSITIVE).matcher(match.group(1));
            while (dayMatch.find()) parser.result.weekdayMask |=
                ReminderUtils.dayBit(dayOfWeekIndex(dayMatch.group()));
            parser.eraseMatch(match);
        } else {
            intervalMatch = intervalPattern.matcher(parser.text);
            if (intervalMatch.find()) {
                // A missing count means 1. "every other week" gives parseNumber("other") = 2, and
                // "every 1000 days" gives 1000, which fails the range check and marks the text
                // invalid.
                magnitude = intervalMatch.group(1) == null ? 1 : parseNumber(intervalMatch.group(1));
                if (magnitude < 1 || magnitude > 999) parser.invalid = true;
                else {
                    unit = unitType(intervalMatch.group(2));
                    // A count of 1 reuses the codes of the single words, unit + 1: minute→1,
                    // hour→2 (hourly), day→3, week→4, month→5, year→6. Any larger count becomes
                    // kind 10, which keeps its value and unit.
                    parser.result.recurrenceKind = magnitude == 1 ? unit + 1 : 10;
                    parser.result.intervalValue = magnitude;
                    parser.result.intervalUnit = unit;
                    parser.eraseMatch(intervalMatch);
                }
            } else {
                match = recurrencePattern.matcher(parser.text);
                if (match.find()) {
                    // Lowercasing uses a fixed locale, so the word comparisons do not depend on
                    // the device's default locale.
                    String recurrenceWord =
                        match.group(1).toLowerCase(Locale.UK);
                    if (recurrenceWord.startsWith("weekday")) {
                        parser.result.recurrenceKind = 8;
                    } else if (recurrenceWord.startsWith("weekend")) {
                        parser.result.recurrenceKind = 9;
                    } else if (recurrenceWord.equals("hourly")) {
                        parser.result.recurrenceKind = 2;
                    } else if (recurrenceWord.equals("daily")) {
                        parser.result.recurrenceKind = 3;
                    } else if (recurrenceWord.equals("weekly")) {
                        parser.result.recurrenceKind = 4;
                    } else if (recurrenceWord.equals("monthly")) {
                        parser.result.recurrenceKind = 5;
                    } else {
                        parser.result.recurrenceKind = 6;
                    }
                    // For the single-word kinds the mask comes only from the kind, so 0 is passed
                    // as the explicit day set.
                    parser.result.weekdayMask = ReminderUtils.recurrenceDayMask(
                        parser.result.recurrenceKind, 0);
                    parser.eraseMatch(match);
                }
            }
        }

        match = relativeOffsetPattern.matcher(parser.text);
        if (match.find()) {
            // A clone, so adding durations leaves referenceTime untouched. Seconds are kept from
            // the reference here, unlike the date path, which zeroes them.
            relativeBase = (Calendar) parser.referenceTime.clone();
            // Units of consecutive durations must strictly decrease, e.g. "in 2 hours and 5 minutes".
            previousUnit = Integer.MAX_VALUE;
            position = match.end();
            boolean noDuration = true;
            boolean rejected = false;
            while (true) {
                // lookingAt on a region starting at position forces each duration to begin exactly
                // where the previous text ended.
                durationMatch = durationPattern.matcher(parser.text);
                durationMatch.region(position, parser.text.length());
                if (!durationMatch.lookingAt()) break;
                // Half and quarter are always minutes: "in half an hour" gives magnitude 30 and
                // unit 0, and "a quarter of an hour" gives 15.
                magnitude = durationMatch.group(3) != null
                    ? (durationMatch.group(3).equalsIgnoreCase("half") ? 30 : 15)
                    : parseNumber(durationMatch.group(1));
                unit = durationMatch.group(3) != null ? 0
                    : unitType(durationMatch.group(2));
                // Each duration must be 1 to 999 and use a strictly smaller unit than the one
                // before. previousUnit starts at MAX_VALUE, so the first unit is always accepted.
                if (magnitude < 1 || magnitude > 999 || unit >= previousUnit) {
                    rejected = true;
                    break;
                }
                int calendarField;
                // Unit 2 (day) falls to the default case and adds DAY_OF_YEAR, so a month or year
                // rollover is handled by Calendar.
                switch (unit) {
                    case 0: calendarField = Calendar.MINUTE; break;
                    case 1: calendarField = Calendar.HOUR_OF_DAY; break;
                    case 3: calendarField = Calendar.WEEK_OF_YEAR; break;
                    case 4: calendarField = Calendar.MONTH; break;
                    case 5: calendarField = Calendar.YEAR; break;
                    default: calendarField = Calendar.DAY_OF_YEAR; break;
                }
                relativeBase.add(calendarField, magnitude);
                previousUnit = unit;
                noDuration = false;
                position = durationMatch.end();
                // "and a half" is accepted only after hours: "in 2 hours and a half" adds 2h30m
                // and ends the phrase. The lookahead leaves "and half an hour" to the separator
                // path, where it is read as its own 30-minute duration.
                andHalfMatch = Pattern.compile(
                    "\\s+and\\s+(?:a\\s+)?half\\b"
                    + "(?!\\s+an?\\s+hour\\b)", Pattern.CASE_INSENSITIVE
                ).matcher(parser.text);
                andHalfMatch.region(position, parser.text.length());
                if (andHalfMatch.lookingAt()) {
                    if (unit != 1) { rejected = true; break; }
                    relativeBase.add(Calendar.MINUTE, 30);
                    position = andHalfMatch.end();
                    break;
                }
                // A separator is whitespace with an optional "and", and it counts only if another
                // count, half or quarter follows.
                separatorMatch = Pattern.compile("\\s+(?:and\\s+)?"
                    + "(?=(?:(?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
                    + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen"
                    + "|seventeen|eighteen|nineteen)|half|quarter)\\b)",
                    Pattern.CASE_INSENSITIVE).matcher(parser.text);
                separatorMatch.region(position, parser.text.length());
                if (!separatorMatch.lookingAt()) break;
                nextDurationMatch = durationPattern.matcher(parser.text);
                nextDurationMatch.region(separatorMatch.end(), parser.text.length());
                // A separator followed by something that is not a duration, as in "in 2 hours 5
                // apples", rejects the text rather than silently dropping the number.
                if (!nextDurationMatch.lookingAt()) { rejected = true; break; }
                // position moves past the separator only after the next duration is confirmed,
                // so a trailing "and" with nothing after it is not erased.
                position = separatorMatch.end();
            }
            // noDuration still true means "in"/"after" was followed by a number but no duration
            // parsed. That makes the whole text invalid, not just the phrase.
            if (noDuration) rejected = true;
            if (rejected) {
                parser.invalid = true;
                relativeBase = null;
            } else {
                // Blanks from "in"/"after" through the last accepted duration, so the words are
                // removed from the description.
                for (int i = match.start(); i < position; i++) parser.text.setCharAt(i, ' ');
            }
        }
        if (parser.invalid) return null;
        if (relativeBase != null) {
            // With an offset, any remaining date or time cue, as in "in 2 hours tomorrow", makes
            // the text ambiguous, so it is rejected.
            if (parser.hasDateHint()) return null;
            int mask = ReminderUtils.recurrenceDayMask(parser.result.recurrenceKind, parser.result.weekdayMask);
            // With a non-zero recurrence day mask, the offset must land on an allowed day. For
            // example, a weekend recurrence whose offset falls on a Tuesday gives null.
            if (mask != 0 && (mask & ReminderUtils.dayBit(
                        relativeBase.get(Calendar.DAY_OF_WEEK))) == 0) return null;
            return parser.toResult(relativeBase);
        }

        int resolvedYear;
        int resolvedMonth;
        int resolvedDay;
        // The date path starts from the reference date with seconds and milliseconds cleared, so
        // resolved times fall on whole minutes.
        Calendar baseCalendar = (Calendar) parser.referenceTime.clone();
        baseCalendar.set(Calendar.SECOND, 0);
        baseCalendar.set(Calendar.MILLISECOND, 0);
        resolvedDay = baseCalendar.get(Calendar.DATE);
        resolvedMonth = baseCalendar.get(Calendar.MONTH);
        resolvedYear = baseCalendar.get(Calendar.YEAR);

        boolean datePinned = false;
        boolean yearFree = false;
        int weekday = 0;
        boolean explicitNext = false;

        // Date sources are tried in order: day-month, month-day, relative day word, weekday. Only
        // the first one found is used, and its span is recorded in matchStart/matchEnd.
        match = dayOfMonthPattern.matcher(parser.text);
        boolean dayFirst = match.find();
        if (!dayFirst) match = monthThenDayPattern.matcher(parser.text);
        if (dayFirst || match.find()) {
            resolvedDay = parseNumber(match.group(dayFirst ? 1 : 2));
            String monthWord = match.group(dayFirst ? 2 : 1);
            String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
            resolvedMonth = -1;
            // Prefix matching on the month word maps both "sept" and "september" to index 8,
            // Calendar's zero-based September.
            for (int i = 0; i < 12; i++) {
                if (monthWord.toLowerCase(Locale.UK).startsWith(months[i])) {
                    resolvedMonth = i;
                    break;
                }
            }
            // Without a year, a date that has already passed this year may later roll into a
            // following year in adjustToRecurrence.
            yearFree = match.group(3) == null;
            if (!yearFree) resolvedYear = parseNumber(match.group(3));
            parser.matchStart = match.start();
            parser.matchEnd = match.end();
            parser.eraseMatch(match);
            datePinned = true;
        } else {
            match = relativeDayPattern.matcher(parser.text);
            if (match.find()) {
                String dayWord = match.group(1).toLowerCase(Locale.UK);
                int deltaDays = dayWord.equals("today") ? 0 : dayWord.equals("tomorrow") ? 1 : dayWord.equals("day after tomorrow") ? 2 : 7;
                // Adding to baseCalendar lets Calendar carry across month and year ends, e.g.
                // "tomorrow" on 31 December yields 1 January of the next year.
                baseCalendar.add(Calendar.DAY_OF_YEAR, deltaDays);
                resolvedDay = baseCalendar.get(Calendar.DATE);
                resolvedMonth = baseCalendar.get(Calendar.MONTH);
                resolvedYear = baseCalendar.get(Calendar.YEAR);
                parser.matchStart = match.start();
                parser.matchEnd = match.end();
                parser.eraseMatch(match);
                datePinned = true;
            } else {
                match = weekdayPattern.matcher(parser.text);
                if (match.find()) {
                    // A weekday does not set datePinned. adjustToRecurrence moves the reading onto
                    // that weekday later, and explicitNext only matters when the weekday is the
                    // reference day itself.
                    weekday = dayOfWeekIndex(match.group(2));
                    explicitNext = "next".equalsIgnoreCase(match.group(1));
                    parser.matchStart = match.start();
                    parser.matchEnd = match.end();
                    parser.eraseMatch(match);
                }
            }
        }

        match = timeOfDayPattern.matcher(parser.text);
        String partOfDay = null;
        if (match.find()) {
            partOfDay = match.group(1).toLowerCase(Locale.UK);
            // "this …" and "tonight" fix the date to today. "in the morning" and the like leave it
            // free, so a past time can roll to the next day.
            if (!datePinned && (match.group().toLowerCase(Locale.UK).startsWith("this ") || partOfDay.equals("tonight")))
                datePinned = true;
            // When there is no date phrase, the part-of-day span becomes the anchor, so "tonight
            // 9" can still find its bare number.
            if (parser.matchStart < 0) {
                parser.matchStart = match.start();
                parser.matchEnd = match.end();
            }
            parser.eraseMatch(match);
        }

        ParsedTime clockTime = null;
        match = halfPastPattern.matcher(parser.text);
        if (match.find()) {
            // "quarter to 5" has hour 5 and minute 15 here. The "to" branch below turns it into
            // 4:45.
            int hour = parseNumber(match.group(3));
            boolean toForm = match.group(2).equalsIgnoreCase("to");
            int minute = match.group(1).equalsIgnoreCase("half") ? 30 : 15;
            clockTime = parser.makeTime(hour, 0, match.group(4));
            if (clockTime == null) return null;
            if (toForm) {
                // Steps back one hour with wraparound: 5 becomes 4, and a resolved 0 becomes 23.
                clockTime.hour = (clockTime.hour + 23) % 24;
                minute = 60 - minute;
                // "quarter to 1" without am/pm wraps to 0, which is reset to 12 so that the later
                // AM/PM split yields 0:45 and 12:45.
                if (!clockTime.resolved && clockTime.hour == 0) clockTime.hour = 12;
            }
            clockTime.minute = minute;
            parser.eraseMatch(match);
        } else {
            match = noonMidnightPattern.matcher(parser.text);
            if (match.find()) {
                clockTime = new ParsedTime(
                    match.group(1).equalsIgnoreCase("midnight") ? 0 : 12, 0, true);
                parser.eraseMatch(match);
            } else {
                // Order matters: clockTimePattern would accept "at seven" alone from "at seven
                // thirty", so the two-number atTimePattern runs first.
                Pattern[] clockPatterns = {atTimePattern, clockTimePattern, colonTimePattern, ampmTimePattern};
                boolean foundPattern = false;
                for (Pattern pattern : clockPatterns) {
                    match = pattern.matcher(parser.text);
                    if (match.find()) {
                        clockTime = parser.timeFromMatch(match);
                        foundPattern = true;
                        break;
                    }
                }
                // This is reached only when a date or part-of-day phrase exists to anchor the
                // search.
                if (!foundPattern && parser.matchStart >= 0) {
                    // A bare number right after or right before the date phrase is read as the time.
                    match = Pattern.compile("\\s+((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?"
                        + "|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven"
                        + "|twelve|thirteen|fourteen|fifteen|sixteen|seventeen"
                        + "|eighteen|nineteen))(?:[:.](\\d{1,2}))?(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?(?:\\s+o\\s*['\u2019]?\\s*clock)?(?![\\w:])",
                        Pattern.CASE_INSENSITIVE).matcher(parser.text);
                    // The pattern begins with \s+, so the number must be the next word after the
                    // date phrase, as in "tomorrow 9".
                    match.region(parser.matchEnd, parser.text.length());
                    if (match.lookingAt()) clockTime = parser.timeFromMatch(match);
                    else {
                        // The substring starts at 0, so match indexes equal text indexes and
                        // timeFromMatch erases the right characters. The number must end the text
                        // before the phrase, as in "9 tomorrow".
                        match = Pattern.compile("\\b((?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?|zero|one|two|three|four|five"
                            + "|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen"
                            + "|fifteen|sixteen|seventeen|eighteen|nineteen))(?:[:.](\\d{1,2}))?(?:\\s*((?:[ap]\\s*\\.?\\s*m\\.?)))?(?:\\s+o\\s*['\u2019]?\\s*clock)?\\s*$",
                            Pattern.CASE_INSENSITIVE).matcher(parser.text.substring(0, parser.matchStart));
                        if (match.find()) clockTime = parser.timeFromMatch(match);
                    }
                }
            }
        }
        // makeTime sets invalid for out-of-range hours or minutes, such as "13pm" or "5:75".
        if (parser.invalid) return null;

        if (clockTime == null) {
            if (partOfDay == null) {
                // With no time, date, weekday or recurrence there is nothing to schedule.
                if (!datePinned && weekday == 0) {
                    if (parser.result.recurrenceKind == 0) return null;
                }
            }
            // Minute, hourly and custom-interval reminders without any date cue fire one interval
            // from now. For example, "every 3 days" steps 3 days ahead using intervalValue and
            // intervalUnit.
            if (partOfDay == null && !datePinned && weekday == 0 && (parser.result.recurrenceKind == 1
                      || parser.result.recurrenceKind == 2 || parser.result.recurrenceKind == 10)) {
                Calendar stepped = (Calendar) parser.referenceTime.clone();
                stepped.add(parser.result.recurrenceKind == 1
                    ? Calendar.MINUTE
                    : (parser.result.recurrenceKind == 2
                        ? Calendar.HOUR_OF_DAY : (parser.result.intervalUnit == 0
                        ? Calendar.MINUTE : (parser.result.intervalUnit == 1
                        ? Calendar.HOUR_OF_DAY : (parser.result.intervalUnit == 3
                        ? Calendar.WEEK_OF_YEAR : (parser.result.intervalUnit == 4
                        ? Calendar.MONTH : (parser.result.intervalUnit == 5
                        ? Calendar.YEAR : Calendar.DAY_OF_YEAR)))))),
                    parser.result.intervalValue);
                if (parser.hasDateHint()) return null;
                return parser.toResult(stepped);
            }
            // Default hours: 9 with no part of day or for morning, 13 for afternoon, 18 for
            // evening and 19 for tonight or night. These are marked resolved so no PM alternate is
            // made.
            clockTime = new ParsedTime(
                partOfDay == null ? 9
                : (partOfDay.equals("morning") ? 9
                      : (partOfDay.equals("afternoon") ? 13 : (partOfDay.equals("evening") ? 18 : 19))), 0, true);
            parser.result.timeIsDefault = true;
        } else if (partOfDay != null && !clockTime.resolved) {
            if (partOfDay.equals("morning")) {
                if (clockTime.hour > 12) return null;
                if (clockTime.hour == 12) clockTime.hour = 0;
            } else if (partOfDay.equals("afternoon") || partOfDay.equals("evening")) {
                if (clockTime.hour >= 1 && clockTime.hour < 12) clockTime.hour += 12;
            } else {
                // For night, 12 becomes 0, 5–11 gain 12, and 1–4 stay as early-morning hours;
                // "tonight at 2" is 2:00.
                if (clockTime.hour == 12) clockTime.hour = 0;
                else if (clockTime.hour >= 5 && clockTime.hour < 12) clockTime.hour += 12;
            }
            clockTime.resolved = true;
        } else if (partOfDay != null && ((partOfDay.equals("morning") && clockTime.hour >= 12) || ((partOfDay.equals("afternoon") || partOfDay.equals("evening")) && clockTime.hour < 12)))
        {
            // An explicit time that contradicts the part of day, such as "5am in the evening" or
            // "3pm in the morning", rejects the text.
            return null;
        }

        // All recognised pieces have been blanked by this point, so any cue still present is one
        // the passes could not place.
        if (parser.hasDateHint()) return null;
        Calendar candidate = parser.makeCalendar(resolvedYear, resolvedMonth, resolvedDay, clockTime.hour, clockTime.minute);
        // A yearless 29 February is invalid in a non-leap year, so the following years are tried.
        // Up to 8 are tried because a century year may skip a leap day.
        if (candidate == null && yearFree && resolvedMonth == 1 && resolvedDay == 29) {
            for (int y = 1; y <= 8 && candidate == null; y++) candidate = parser.makeCalendar(resolvedYear + y, resolvedMonth, resolvedDay, clockTime.hour, clockTime.minute);
        }

        if (candidate == null) return null;
        // Tonight's hours after midnight, as in "midnight tonight", fall on the next day once
        // today's have passed.
        if ("tonight".equals(partOfDay) && clockTime.hour < 5
                && !candidate.after(parser.referenceTime)) candidate.add(Calendar.DAY_OF_YEAR, 1);
        // An ambiguous hour gets two readings, e.g. 9 gives 9:00 as the candidate and 21:00 as
        // pmReading, on the same date.
        Calendar pmReading = null;
        if (!clockTime.resolved && clockTime.hour >= 1 && clockTime.hour <= 12) {
            // 12 maps to 0 for the AM reading, so "12" without am/pm gives 0:00 and the PM reading
            // 12:00.
            int amHour = clockTime.hour == 12 ? 0 : clockTime.hour;
            candidate.set(Calendar.HOUR_OF_DAY, amHour);
            pmReading = (Calendar) candidate.clone();
            pmReading.set(Calendar.HOUR_OF_DAY, amHour + 12);
        }
        // Both readings are moved independently, so one can survive while the other is rejected,
        // for instance when only one falls on an allowed day.
        candidate = parser.adjustToRecurrence(candidate, datePinned, yearFree, weekday, explicitNext);
        if (pmReading != null) pmReading = parser.adjustToRecurrence(pmReading, datePinned, yearFree, weekday, explicitNext);
        if (candidate == null && pmReading == null) return null;
        // The AM reading wins whenever it survives. Example with no day mask: at 10:00, "at 9"
        // gives tomorrow 9:00 as primary and today 21:00 as alternate.
        Calendar primaryReading = candidate != null ? candidate : pmReading;
        // The PM time is recorded as the alternate only when both readings exist and differ.
        if (pmReading != null && candidate != null
            && pmReading.getTimeInMillis() != candidate.getTimeInMillis())
            parser.result.alternateTimeMillis = pmReading.getTimeInMillis();
        return parser.toResult(primaryReading);
    }

    // Unit codes: 0 minute, 1 hour, 2 day, 3 week, 4 month, 5 year.
    public static int unitType(String word) {
        String w = word.toLowerCase(Locale.UK);
        if (w.startsWith("min")) return 0;
        if (w.startsWith("hour") || w.startsWith("hr")) return 1;
        if (w.startsWith("week")) return 3;
        if (w.startsWith("month")) return 4;
        if (w.startsWith("year")) return 5;
        // Anything not matched above, including "day" and "days", is code 2.
        return 2;
    }

    /**
     * Returns 1 for Sunday through 7 for Saturday, matching Calendar.DAY_OF_WEEK values, and 0 for
     * a word with no known prefix.
     */
    public static int dayOfWeekIndex(String word) {
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        for (int i = 0; i < 7; i++) if (word.toLowerCase(Locale.UK).startsWith(days[i])) return i + 1;
        return 0;
    }

    /**
     * Returns -1 for null or an unrecognised word. Callers treat -1 as out of range, so such input
     * is rejected.
     */
    public static int parseNumber(String word) {
        if (word == null) return -1;
        // Hyphens become spaces, so "twenty-one" and "twenty one" are read the same way.
        String w = word.toLowerCase(Locale.UK).replace('-', ' ');
        if (w.equals("a") || w.equals("an")) return 1;
        if (w.equals("other")) return 2;
        String[] units = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
        for (int i = 0; i < 20; i++) if (w.equals(units[i])) return i;
        String[] tens = {"twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
        for (int i = 0; i < 8; i++) {
            if (w.equals(tens[i])) return (i + 2) * 10;
            // Compound words recurse on the remainder: "forty five" gives 40 + parseNumber("five")
            // = 45.
            if (w.startsWith(tens[i] + " ")) return (i + 2) * 10 + parseNumber(w.substring(tens[i].length() + 1));
        }
        // Digit strings go through parseInt, so "09" is 9.
        try {
            return Integer.parseInt(w);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The working copy of the input. Erasing replaces characters with spaces, so the length and
     * every index stay the same for the whole parse.
     */
    public final StringBuilder text;
    /**
     * A private clone, so later arithmetic on readings never changes the caller's Calendar.
     */
    public final Calendar referenceTime;
    /**
     * Filled in step by step during parse and returned by toResult.
     */
    public final ParseResult result = new ParseResult();
    /**
     * Span of the date phrase, or of the part-of-day phrase when there is no date. Both stay -1
     * when neither is found, which disables the bare-number time search.
     */
    public int matchStart = -1;
    public int matchEnd = -1;
    /**
     * Set when a count, duration or time is out of range. parse checks it at fixed points and
     * returns null.
     */
    public boolean invalid;

    /**
     * Defaults to an interval of 1 day, so the interval fields are set even when no interval is
     * parsed.
     */
    public ReminderParser(String rawText, Calendar reference) {
        text = new StringBuilder(rawText);
        referenceTime = (Calendar) reference.clone();
        result.intervalValue = 1;
        result.intervalUnit = 2;
    }

    /**
     * Returns a strictly checked Calendar in the reference's zone, or null for an impossible date
     * or time such as 30 February or hour 24. month is zero-based and seconds are 0.
     */
    public final Calendar makeCalendar(int year, int month, int day, int hour, int minute) {
        Calendar calendar = (Calendar) referenceTime.clone();
        calendar.clear();
        // Non-lenient mode makes getTimeInMillis throw IllegalArgumentException for out-of-range
        // fields instead of rolling them over.
        calendar.setLenient(false);
        calendar.set(year, month, day, hour, minute, 0);
        try {
            calendar.getTimeInMillis();
            // Leniency is restored, so later set calls on the returned Calendar are not validated
            // against field ranges.
            calendar.setLenient(true);
            return calendar;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Spaces replace the match in place of deleting it, so stored spans and later match positions
     * stay valid and words on either side stay apart.
     */
    public final void eraseMatch(Matcher matcher) {
        for (int i = matcher.start(); i < matcher.end(); i++) text.setCharAt(i, ' ');
    }

    /**
     * Expects group 1 to be the hour, group 2 an optional minute and group 3 an optional meridiem,
     * as in every clock pattern passed to it. The match is erased even when makeTime rejects it.
     */
    public final ParsedTime timeFromMatch(Matcher matcher) {
        ParsedTime time = makeTime(parseNumber(matcher.group(1)), matcher.group(2) == null ? 0 : parseNumber(matcher.group(2)), matcher.group(3));
        eraseMatch(matcher);
        return time;
    }

    /**
     * Returns null if the reading is not strictly after the reference. Otherwise it stores the
     * time and derives the description from whatever text was not erased.
     */
    public final ParseResult toResult(Calendar reading) {
        if (reading.getTimeInMillis() <= referenceTime.getTimeInMillis()) return null;
        result.timeMillis = reading.getTimeInMillis();
        // Removes one leading request phrase such as "please remind me to" or "set a reminder
        // for", so only the task remains.
        String phrase = text.toString().replaceFirst("(?i)^\\s*(?:please\\s+)?(?:can\\s+you\\s+)?(?:remind\\s+me\\s+(?:to\\s+|about\\s+)?|remember\\s+to\\s+|(?:add|set|schedule)\\s+(?:a\\s+)?reminder\\s+(?:to\\s+|for\\s+)?)", "");
        phrase = phrase.replaceAll("[ \\t]+", " ").trim();
        phrase = phrase.replaceAll("^[,.;:!\\-\\s]+|[,.;:!\\-\\s]+$", "");
        // Drops a trailing preposition left behind by an erased time, e.g. "call mum at" becomes
        // "call mum".
        result.description = phrase.replaceAll("(?i)\\s+(?:at|on|by|for)$",
            "").trim();
        return result;
    }

    /**
     * True if the text still contains any date or time cue, including numeric dates such as "3/4"
     * or "2026-05-01", which no pass ever reads.
     */
    public final boolean hasDateHint() {
        Pattern hint = Pattern.compile("\\b(?:every|today|tomorrow|tonight|noon|"
            + "midday|midnight)\\b|\\bat\\s+(?:(?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|four|five|six|seven|eight|nine))?|zero|one|two|three|"
            + "four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|"
            + "eighteen|nineteen)|half|quarter)\\b|\\b\\d{1,2}:\\d+|\\b(?:(?:\\d{1,4}|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?:[ -](?:one|two|three|"
            + "four|five|six|seven|eight|nine))?|zero|one|two|three|four|five|six|seven|eight|nine|ten|eleven|"
            + "twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen))"
            + "\\s*(?:(?:[ap]\\s*\\.?\\s*m\\.?))\\b", Pattern.CASE_INSENSITIVE);
        return hint.matcher(text).find() || relativeOffsetPattern.matcher(text).find()
                || dayOfMonthPattern.matcher(text).find()
                || monthThenDayPattern.matcher(text).find()
                || weekdayPattern.matcher(text).find()
                || relativeDayPattern.matcher(text).find()
                || timeOfDayPattern.matcher(text).find()
                || recurrencePattern.matcher(text).find()
                || Pattern.compile("\\b\\d{1,4}[/\\-]\\d{1,2}(?:[/\\-]\\d{1,4})?\\b",
                Pattern.CASE_INSENSITIVE).matcher(text).find();
    }

    /**
     * Places a reading on the right day and returns it, or null if no valid future reading fits.
     * The weekday, day mask, pinned date and yearless date rules are applied in that order.
     */
    public final Calendar adjustToRecurrence(Calendar reading, boolean datePinned, boolean yearFree, int weekday, boolean explicitNext) {
        // The hour and minute are captured first and used again when the final Calendar is rebuilt
        // through makeCalendar.
        int hour = reading.get(Calendar.HOUR_OF_DAY);
        int minute = reading.get(Calendar.MINUTE);
        int mask = ReminderUtils.recurrenceDayMask(result.recurrenceKind, result.weekdayMask);
        if (weekday != 0) {
            if (mask != 0 && (mask & ReminderUtils.dayBit(weekday)) == 0) return null;
            // Days ahead to the target weekday: for a Friday target (6) from a Wednesday (4), (6 -
            // 4 + 7) % 7 = 2.
            int delta = (weekday - reading.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            // A zero delta keeps today only if the time is still ahead and the text did not say
            // "next". Otherwise it jumps a full week.
            delta = delta != 0 || (!explicitNext && reading.getTimeInMillis() > referenceTime.getTimeInMillis()) ? delta : 7;
            reading.add(Calendar.DAY_OF_YEAR, delta);
        } else if (mask != 0) {
            if (datePinned) {
                if ((mask & ReminderUtils.dayBit(reading.get(Calendar.DAY_OF_WEEK))) == 0) return null;
            } else {
                // Steps up to 8 days until the day is in the mask and the reading is after the
                // reference; 7 covers a full week plus one for today's time having passed.
                for (int i = 0; i < 8 && ((ReminderUtils.dayBit(reading.get(Calendar.DAY_OF_WEEK)) & mask) == 0 || reading.getTimeInMillis() <= referenceTime.getTimeInMillis()); i++) reading.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        // A reading still not in the future is handled by its kind: a yearless date moves to a
        // following year, a pinned date is rejected and anything else moves one day ahead.
        if (reading.getTimeInMillis() <= referenceTime.getTimeInMillis()) {
            if (yearFree) {
                int month = reading.get(Calendar.MONTH);
                int day = reading.get(Calendar.DATE);
                int year = reading.get(Calendar.YEAR);
                Calendar yearForward = null;
                // Same month and day in the next years, up to 8, so a yearless 29 February can
                // reach the next leap year.
                for (int y = 1; y <= 8 && yearForward == null; y++) yearForward = makeCalendar(year + y, month, day, reading.get(Calendar.HOUR_OF_DAY), reading.get(Calendar.MINUTE));
                return yearForward;
            }
            if (datePinned) return null;
            reading.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Rebuilds the reading with the captured hour and minute and zero seconds, validated by
        // makeCalendar.
        return makeCalendar(reading.get(Calendar.YEAR), reading.get(Calendar.MONTH), reading.get(Calendar.DATE), hour, minute);
    }

    /**
     * Validates and converts to a 24-hour ParsedTime. With a meridiem the hour must be 1–12,
     * without one it must be 0–23, and the minute must be 0–59. Failure sets invalid and returns
     * null.
     */
    public final ParsedTime makeTime(int hour, int minute, String meridiem) {
        boolean twelveHourForm = meridiem != null;
        if (hour < 0 || hour > (twelveHourForm ? 12 : 23) || (twelveHourForm && hour == 0) || minute < 0 || minute > 59) {
            invalid = true;
            return null;
        }
        // 12am gives 0, 12pm stays 12, and 3pm gives 3 % 12 + 12 = 15.
        if (twelveHourForm) hour = hour % 12 + (meridiem.toLowerCase(Locale.UK).startsWith("p") ? 12 : 0);
        // Resolved when a meridiem was given or when the hour can only be 24-hour (0 or 13–23).
        // Hours 1–12 without a meridiem stay ambiguous.
        return new ParsedTime(hour, minute, twelveHourForm || hour == 0 || hour > 12);
    }

}
