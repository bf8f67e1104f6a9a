package android.equalizer;

// The equalizer service's interface: band levels in millibels, centre frequencies in milliherz.
interface EqInterface {
    int getNumberOfBands();
    int getBandLevelLow();
    int getBandLevelHigh();
    int getBandLevel(int band);
    void setBandLevel(int band, int level);
    int getCenterFreq(int band);
    boolean isBassBoostEnabled();
    void setBassBoostEnabled(boolean enabled);
    void setBassBoostStrength(int strength);
}
