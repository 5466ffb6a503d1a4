package app.drarorio.posecare.stubs.sensor;

/**
 * STAND-IN for the posture sensor, its sound part (used by SensorStandIn): whether the sensor
 * takes the sound settings and a sound upload request, judged from their content.
 */
final class SensorSounds {
    private SensorSounds() {
    }

    /**
     * 3 x [(enable << 4) | scene, sound id, random] for scenes 5, 6, 7 in that order; a sound id is
     * a built-in sound (5, 6, 7) or a recorded one (10 and up).
     */
    static boolean validSettings(byte[] s) {
        if (s.length != 9) return false;
        for (int i = 0; i < 3; i++) {
            int scene = s[3 * i] & 0x0F, enable = (s[3 * i] & 0xFF) >> 4, id = s[3 * i + 1] & 0xFF;
            if (scene != 5 + i || enable > 1 || (id < 5 || id == 8 || id == 9)) return false;
        }
        return true;
    }

    /**
     * [scene triple][size, 4 bytes][package count, 2 bytes]: the triple must be the recorded sound
     * the scene is set to, the size whole 16-bit samples, the count the 16-byte packages they fill.
     */
    static boolean validRequest(byte[] r, byte[] settings) {
        if (r.length != 9) return false;
        int at = 3 * ((r[0] & 0x0F) - 5);
        if (at < 0 || at > 6 || (r[1] & 0xFF) < 10) return false;
        long size = ((r[3] & 0xFFL) << 24) | ((r[4] & 0xFF) << 16) | ((r[5] & 0xFF) << 8) | (r[6] & 0xFF);
        int packages = ((r[7] & 0xFF) << 8) | (r[8] & 0xFF);
        return r[0] == settings[at] && r[1] == settings[at + 1] && r[2] == settings[at + 2]
                && size > 0 && size % 2 == 0 && packages == (size + 15) / 16;
    }
}
