package com.duanqu.qupai.utils;

/**
 * Internal consistency checks. A failed check throws AssertionError. fail() is typed to the
 * caller's target so it can stand where a value is expected; it never returns.
 */
public class Assert {

    public static <T> T fail() {
        throw new AssertionError();
    }

    public static <T> T fail(String message) {
        throw new AssertionError(message);
    }

    public static <T> T fail(Throwable cause) {
        throw new AssertionError(cause);
    }

    public static void assertTrue(boolean value) {
        if (!value) {
            fail("expected true");
        }
    }

    public static void assertFalse(boolean value) {
        if (value) {
            fail("expected false");
        }
    }

    public static void assertNull(Object value) {
        if (value != null) {
            fail("expected null: " + value);
        }
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            fail("expected not null");
        }
    }

    public static void assertSame(Object expected, Object actual) {
        if (expected != actual) {
            fail("expected same: " + expected + " got " + actual);
        }
    }

    public static void assertNotSame(Object unexpected, Object actual) {
        if (unexpected == actual) {
            fail("expected not same: " + actual);
        }
    }

    public static void assertEquals(int expected, int actual) {
        if (expected != actual) {
            fail("expected " + expected + " got " + actual);
        }
    }

    public static void assertEquals(Object expected, Object actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            fail("expected " + expected + " got " + actual);
        }
    }

    public static void assertNotEquals(int unexpected, int actual) {
        if (unexpected == actual) {
            fail("expected not " + unexpected);
        }
    }

    public static void assertGreaterThan(int value, int bound) {
        if (value <= bound) {
            fail("expected " + value + " > " + bound);
        }
    }
}
