/*
 * Tests the message helpers: key lookup with a "###" marker for missing keys, mnemonics, argument
 * formatting, decoding of hex file names, word wrapping and stack-trace text.
 */
package com.ti.et.phoenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageUtilsTest {

    @Test
    void lookupResolvesEmbeddedKeysAndMarksMissingOnes() {
        assertEquals("About the TI-Nspire Player", MessageUtils.lookupMessage("player.about.title"));
        // Both an unknown key and a null key give "###" instead of throwing.
        assertEquals("###", MessageUtils.lookupMessage("no.such.key"));
        assertEquals("###", MessageUtils.lookupMessage(null));
    }

    @Test
    void mnemonicIsTheFirstCharacterOrNone() {
        assertEquals('A', MessageUtils.lookupMnemonic("player.eula.accept.button"));
        // A missing key gives the char 0, meaning no mnemonic.
        assertEquals(0, MessageUtils.lookupMnemonic("no.such.key"));
    }

    @Test
    void formatMessageInsertsTheArguments() {
        assertEquals("a.tns - card 2", MessageUtils.formatMessage("player.document.card", new Object[] {"a.tns", 2}));
        assertTrue(MessageUtils.formatMessage("player.share.copied", "http://x/a.tns").startsWith("The document's"));
    }

    @Test
    void hexFileNamesAreDecodedFourDigitsACharacter() {
        // Every four hex digits form one character, so 0061, 00e9 and 4e2d become the three
        // characters in turn.
        assertEquals("a\u00e9\u4e2d", MessageUtils.decodeHexFilenameString("006100e94e2d"));
        assertNull(MessageUtils.decodeHexFilenameString(null));
    }

    @Test
    void wordWrapBreaksAtAHundredCharactersButNotInsideAWord() {
        // Forty four-letter words with single spaces make 199 characters, enough to force at least
        // one break.
        String words = "word ".repeat(40).trim();
        for (String line : MessageUtils.wordWrap(words).split("\n")) {
            // The limit allows one character past a hundred.
            assertTrue(line.length() <= 101, line);
        }
        String longWord = "x".repeat(150);
        // A 150-character word is left whole and only gains a trailing newline.
        assertEquals(longWord + "\n", MessageUtils.wordWrap(longWord));
        assertNull(MessageUtils.wordWrap(null));
    }

    @Test
    void throwableToStringGivesTheStackTrace() {
        String trace = MessageUtils.throwableToString(new IllegalStateException("broken"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: broken"));
        assertTrue(trace.contains("at com.ti.et.phoenix.utils.MessageUtilsTest"));
        // Null gives an empty string, not null.
        assertEquals("", MessageUtils.throwableToString(null));
    }
}
