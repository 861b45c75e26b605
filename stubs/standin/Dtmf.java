/*
 * Part of the speech stand-ins (SpeechServer, the mt_scylla and local_ivw engine stand-ins): the
 * one "voice" they know is touch tones. Audio is heard as the DTMF digits it holds, and text is
 * spoken as tones, so that every result is worked out from what was sent.
 */
package standin;

public class Dtmf {
    private static final int[] LOW = {697, 770, 852, 941};
    private static final int[] HIGH = {1209, 1336, 1477, 1633};
    private static final String KEYS = "123A456B789C*0#D";

    /** The digits heard in 16-bit little-endian mono PCM: one per tone of at least 40 ms. */
    public static String decode(byte[] pcm, int length, int sampleRate) {
        int block = sampleRate / 50;
        StringBuilder digits = new StringBuilder();
        char last = 0;
        char previous = 0;
        for (int start = 0; start + block <= length / 2; start += block) {
            char key = key(pcm, start, block, sampleRate);
            if (key != 0 && key == previous && key != last) {
                digits.append(key);
            }
            if (key == 0) {
                last = 0;
            } else if (key == previous) {
                last = key;
            }
            previous = key;
        }
        return digits.toString();
    }

    private static char key(byte[] pcm, int start, int n, int sampleRate) {
        double[] x = new double[n];
        double energy = 0;
        for (int i = 0; i < n; i++) {
            int p = 2 * (start + i);
            x[i] = (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
            energy += x[i] * x[i];
        }
        if (energy / n < 10000) {
            return 0;
        }
        int low = strongest(x, LOW, sampleRate, energy);
        int high = strongest(x, HIGH, sampleRate, energy);
        return low < 0 || high < 0 ? 0 : KEYS.charAt(low * 4 + high);
    }

    /** Index of the group's frequency holding over a fifth of the energy, or -1. */
    private static int strongest(double[] x, int[] freqs, int sampleRate, double energy) {
        int best = -1;
        double bestShare = 0.2;
        for (int f = 0; f < freqs.length; f++) {
            double w = 2 * Math.PI * freqs[f] / sampleRate;
            double s1 = 0;
            double s2 = 0;
            for (double v : x) {
                double s = v + 2 * Math.cos(w) * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - 2 * Math.cos(w) * s1 * s2;
            double share = power * 2 / (x.length * energy);
            if (share > bestShare) {
                bestShare = share;
                best = f;
            }
        }
        return best;
    }

    /**
     * 16-bit PCM speaking text: a digit or key as its touch tone, any other character as a
     * single tone of baseHz + (code point % 40) * 25 Hz, each followed by a third as much silence.
     */
    public static byte[] speak(String text, int sampleRate, int toneMs, int amplitude, double pitch, int baseHz) {
        int tone = sampleRate * toneMs / 1000;
        int gap = tone / 3;
        int count = text.codePointCount(0, text.length());
        byte[] pcm = new byte[2 * count * (tone + gap)];
        int at = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int c = text.codePointAt(i);
            int k = c < 0x10000 ? KEYS.indexOf(c) : -1;
            double f1 = k >= 0 ? LOW[k / 4] : baseHz + (c % 40) * 25;
            double f2 = k >= 0 ? HIGH[k % 4] : 0;
            for (int s = 0; s < tone; s++, at += 2) {
                double t = (double) s / sampleRate;
                double v = Math.sin(2 * Math.PI * f1 * pitch * t) + (f2 > 0 ? Math.sin(2 * Math.PI * f2 * pitch * t) : 0);
                short sample = (short) (v * amplitude / (f2 > 0 ? 2 : 1));
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
            at += 2 * gap;
        }
        return pcm;
    }
}
