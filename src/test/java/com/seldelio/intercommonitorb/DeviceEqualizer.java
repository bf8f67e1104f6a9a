/*
 * Answers Equalizer default-parameter queries under Robolectric for the level range, band level
 * and band center frequency, and passes every other parameter to ShadowEqualizer. Keys are read
 * and values written in native byte order.
 */
package com.seldelio.intercommonitorb;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The device's equalizer (the host's part): five bands from 60 Hz to 14 kHz, levels from -15 dB
 * to +15 dB, all at 0 dB until set.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    static final short LOW = -1500, HIGH = 1500;
    /**
     * Center frequencies in millihertz, indexed by band.
     */
    static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // The key starts with the parameter id as an int; for the center frequency, a band index
        // follows at offset 4.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int param = key.getInt(0);
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        if (param == Equalizer.PARAM_LEVEL_RANGE)
            return Optional.of((ByteBuffer) value.putShort(LOW).putShort(HIGH).flip());
        if (param == Equalizer.PARAM_BAND_LEVEL)
            return Optional.of((ByteBuffer) value.putShort((short) 0).flip());
        if (param == Equalizer.PARAM_CENTER_FREQ)
            return Optional.of((ByteBuffer) value.putInt(CENTER_MILLIHERTZ[key.getInt(4)]).flip());
        return super.getDefaultParameter(parameter);
    }
}
