package timeParse;

/**
 * Told when the part of the day changes; partOfDay is one of TimeParse.PART_OF_DAY_*.
 */
public interface TimeParsePartOfDayListener {
    void onPartOfDayChanged(int partOfDay);
}
