/*
 * Keeps a pending dead-key accent across calls: an accent code point is stored, or merged with the
 * one already pending, and the next plain code point is combined with it through the key character
 * map.
 */
package unnamed;

import android.view.KeyCharacterMap;

/** Combines a dead key's accent with the character typed after it. */
public final class CodePointCombiner {
    public int combiningCharacter;

    public Character combine(int codePoint) {
        char character = (char) codePoint;
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int accent = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
            combiningCharacter = combiningCharacter != 0 ? KeyCharacterMap.getDeadChar(combiningCharacter, accent) : accent;
        } else if (combiningCharacter != 0) {
            int combined = KeyCharacterMap.getDeadChar(combiningCharacter, codePoint);
            if (combined > 0) {
                character = (char) combined;
            }
            // The pending accent is cleared whether or not it combined, so it affects one
            // following character only.
            combiningCharacter = 0;
        }
        return character;
    }
}
